/*
 * Produces strings of a fixed length, with each character picked at random from the 36 characters
 * 0-9 and a-z.
 */
package com.privotor.android.allergytracker;

import java.util.Calendar;
import java.util.Random;

/**
 * Generates simple random strings.
 * 
 */
public class RandomString {

	private static final char[] alphabet;

	//Initialization
	static {
		alphabet = new char[10 + 26];
		// numeric 0-9
		for (int i = 0; i < 10; i++)
			alphabet[i] = (char) ('0' + i);
		// Lower alpha
		for (int i = 10; i < (10 + 26); i++)
			alphabet[i] = (char) ('a' + i - 10);
	}

	private final Random random;

	private final char[] buffer;

	public RandomString(int length) {
		// Seeded from the current time in milliseconds. A length below 1 is rejected.
		random = new Random(Calendar.getInstance().getTimeInMillis());
		if (length < 1)
			throw new IllegalArgumentException("length < 1: " + length);
		buffer = new char[length];
	}


	/**
	 * Refills the one buffer owned by this instance and copies it into a new String on each call.
	 */
	public String nextString() {
		for (int i = 0; i < buffer.length; ++i)
			buffer[i] = alphabet[random.nextInt(alphabet.length)];
		return new String(buffer);
	} 
}
