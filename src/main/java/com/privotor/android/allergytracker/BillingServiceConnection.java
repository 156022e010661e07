/*
 * Keeps the activity's billingService field in step with the billing service binding. The field is
 * set from the binder proxy when the service connects and reset to null when it disconnects, so
 * any code using it must allow for null.
 */
package com.privotor.android.allergytracker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * BillService connection Listener.
 */
class BillingServiceConnection implements ServiceConnection {
    final MainActivity activity;

    BillingServiceConnection(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        Log.d("MainActivity", "onServiceConnected");
        activity.billingService = IInAppBillingService.Stub.asInterface(arg1);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Log.d("MainActivity", "onServiceDisconnected");
        activity.billingService = null;
    }
}
