/*
 * Encrypts a string into Base64 text with AES under a raw key given by the caller, and reverses
 * that. Both methods build the key and cipher anew on each call and share no state, so decrypt
 * only recovers text made by encrypt with the same key bytes. Checked crypto failures are logged
 * and give a null result instead of an exception.
 */
package com.privotor.android.allergytracker;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	
	/**
	 * The key must be 16, 24 or 32 bytes for AES. Any other length makes init throw
	 * InvalidKeyException, which is logged, and null is returned. The text becomes bytes in the
	 * platform default charset.
	 */
	public static String encrypt(String text,byte[] raw){


		SecretKeySpec skeySpec;
		String encryptedString = null;
		try {
			skeySpec = new SecretKeySpec(raw, "AES");

			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(text.getBytes());
			encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalBlockSizeException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (BadPaddingException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InvalidKeyException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchPaddingException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		}

		return encryptedString;
	}

	/**
	 * Base64-decodes the input, then decrypts it and rebuilds the string in the default charset,
	 * which must match the one encrypt used. A wrong key or damaged ciphertext that fails in the
	 * cipher yields null. Input that is not valid Base64 is not caught here.
	 */
	public static String decrypt(byte[] raw,String encryptedText) {

		SecretKeySpec skeySpec;
		try {
			skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] originalText = Base64.decode(encryptedText, Base64.DEFAULT);
			byte[] original = cipher.doFinal(originalText);
			return new String(original);
		} catch (IllegalBlockSizeException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (BadPaddingException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InvalidKeyException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchAlgorithmException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchPaddingException ex) {
			Logger.getLogger(AesCrypto.class.getName()).log(Level.SEVERE, null, ex);
		} 

		return null;

	}

}
