/*
 * Robolectric tests of the trial limit and of buying the full version. store registers a billing
 * service under the bind intent that MainActivity uses, so launch connects to it; a test that
 * skips store has no billing service. reachTrialEnd stores meals until recording the 21st shows
 * the trial-ended dialog, and the tests then press its buttons or call onActivityResult with
 * chosen response codes to see whether MainActivity.adsEnabled is cleared.
 */
package com.privotor.android.allergytracker;

import static com.privotor.android.allergytracker.HomeScreenTest.launch;
import static com.privotor.android.allergytracker.MealAndReactionTest.press;
import static com.privotor.android.allergytracker.MealAndReactionTest.recordMeal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Before
    public void unpaid() {
        // adsEnabled is static and a test may clear it, so it is set back to true before each
        // test.
        MainActivity.adsEnabled = true;
    }

    /** Registers the store's stand-in for the billing bind intent, as a device's store answers it. */
    static StandInBillingService store() {
        StandInBillingService store = new StandInBillingService(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Must run before launch, because onCreate binds as soon as the activity is created;
        // Robolectric hands back this service only for a matching intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /** Stores 20 meals, then records the 21st through the meal screen and returns the dialog shown. */
    static AlertDialog reachTrialEnd(MainActivity activity) {
        // Meals 1 to 19 are stored directly; recording meal 20 through the screen must still show
        // no dialog, since only a count past 20 triggers it.
        for (int i = 1; i < 20; i++) {
            DataCenter.getInstance().addMeal(new Meal(null, System.currentTimeMillis(), "Meal " + i, "Diner", "", ""));
        }
        recordMeal(activity, "Meal 20", "Diner");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The 21st meal is still saved, and the trial-ended dialog is then the latest dialog.
        recordMeal(activity, "Meal 21", "Diner");
        assertEquals(21, DataCenter.getInstance().searchMeals("").size());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static Intent purchaseResult(int responseCode) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode);
    }

    @Test
    public void trialEnds_andBuyingTheFullVersionLiftsIt() {
        store();
        MainActivity activity = launch();
        AlertDialog dialog = reachTrialEnd(activity);
        assertEquals(activity.getString(R.string.trial_ended_title), shadowOf(dialog).getTitle().toString());

        // Buy closes the dialog and starts the purchase flow, which Robolectric records as an
        // intent-sender request.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(activity).getLastIntentSenderRequest() != null);
        // RESULT_OK with RESPONSE_CODE 0 is the only answer that clears adsEnabled.
        activity.onActivityResult(MainActivity.PURCHASE_REQUEST, Activity.RESULT_OK, purchaseResult(0));
        assertFalse(MainActivity.adsEnabled);

        recordMeal(activity, "Meal 22", "Diner");
        // No new dialog follows meal 22, so the latest dialog is still the first one.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void closeAndCancelledOrFailedPurchasesKeepTheTrial() {
        store();
        MainActivity activity = launch();
        AlertDialog dialog = reachTrialEnd(activity);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        activity.makePurchase();
        // A cancelled result, and an OK result with code 1, both leave the trial in place.
        activity.onActivityResult(MainActivity.PURCHASE_REQUEST, Activity.RESULT_CANCELED, purchaseResult(0));
        activity.onActivityResult(MainActivity.PURCHASE_REQUEST, Activity.RESULT_OK, purchaseResult(1));
        assertTrue(MainActivity.adsEnabled);
    }

    @Test
    public void buyWithoutABillingService_saysSoAndKeepsTheTrial() {
        MainActivity activity = launch();
        // Without store() no billing service is connected, so Buy falls back to the
        // billing_unavailable toast.
        press(reachTrialEnd(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(MainActivity.adsEnabled);
    }

    @Test
    public void aPurchaseMadeEarlierHoldsAfterARestart() {
        store().markOwned(MainActivity.FULL_VERSION_PRODUCT_ID);
        MainActivity activity = launch();
        // ownsFullVersion finds the earlier purchase, so no dialog is shown and adsEnabled is
        // cleared.
        assertNull(reachTrialEnd(activity));
        assertFalse(MainActivity.adsEnabled);
    }

    @Test
    public void helpers_aesRoundTripAndRandomStrings() {
        byte[] key = "0123456789abcdef".getBytes();
        // The encrypted text must differ from the plain text, the same key must restore it, and a
        // different key must give null.
        String secret = AesCrypto.encrypt("full version", key);
        assertNotEquals("full version", secret);
        assertEquals("full version", AesCrypto.decrypt(key, secret));
        assertNull(AesCrypto.decrypt("fedcba9876543210".getBytes(), secret));

        RandomString random = new RandomString(12);
        String first = random.nextString();
        // Twelve characters drawn only from digits and lowercase letters; a second call must give
        // a different string.
        assertTrue(first.matches("[0-9a-z]{12}"));
        assertNotEquals(first, random.nextString());
    }
}
