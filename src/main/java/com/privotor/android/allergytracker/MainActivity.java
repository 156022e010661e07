package com.privotor.android.allergytracker;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * The app's activity: hosts the screens in R.id.container, starting with the home screen, and
 * handles the trial and the purchase of the full version.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * True until the full version is bought. While it holds, DataCenter.addMeal shows the trial
     * dialog past 20 stored meals.
     */
    static boolean adsEnabled = true;

    static final String FULL_VERSION_PRODUCT_ID = "full_version";
    static final int PURCHASE_REQUEST = 1001;

    /** The running activity, on which showTrialEndedDialog shows its dialog. */
    private static MainActivity running;

    IInAppBillingService billingService;
    private final BillingServiceConnection billingConnection = new BillingServiceConnection(this);
    private boolean billingBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
        DataCenter.getInstance().setActivity(this);
        setContentView(R.layout.activity_main);

        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        billingBound = bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SelectorFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (billingBound) {
            unbindService(billingConnection);
        }
        DataCenter.getInstance().close();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Tells the user that the trial has ended and offers the full version, unless it was bought
     * earlier.
     */
    static void showTrialEndedDialog() {
        MainActivity activity = running;
        if (activity == null || activity.ownsFullVersion()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.trial_ended_title)
                .setMessage(R.string.trial_ended_message)
                .setPositiveButton(R.string.buy, new DismissAndRefreshListener(activity))
                .setNegativeButton(R.string.close, new DismissDialogListener(activity))
                .show();
    }

    /**
     * Asks the billing service for the products bought earlier and clears adsEnabled when the full
     * version is among them.
     */
    private boolean ownsFullVersion() {
        if (billingService != null) {
            try {
                Bundle purchases = billingService.getPurchases(3, getPackageName(), "inapp", null);
                ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (items != null && items.contains(FULL_VERSION_PRODUCT_ID)) {
                    adsEnabled = false;
                }
            } catch (RemoteException e) {
                Log.d("MainActivity", "getPurchases", e);
            }
        }
        return !adsEnabled;
    }

    /**
     * Starts the store's purchase flow for the full version; onActivityResult receives its end.
     */
    void makePurchase() {
        if (billingService != null) {
            try {
                PendingIntent buyIntent = billingService.getBuyIntent(3, getPackageName(),
                        FULL_VERSION_PRODUCT_ID, "inapp", new RandomString(32).nextString())
                        .getParcelable("BUY_INTENT");
                if (buyIntent != null) {
                    startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST,
                            new Intent(), 0, 0, 0);
                    return;
                }
            } catch (RemoteException | IntentSender.SendIntentException e) {
                Log.d("MainActivity", "makePurchase", e);
            }
        }
        Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST && resultCode == RESULT_OK && data != null
                && data.getIntExtra("RESPONSE_CODE", -1) == 0) {
            adsEnabled = false;
        }
    }
}
