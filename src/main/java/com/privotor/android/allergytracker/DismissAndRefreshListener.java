/*
 * Dialog button handler that dismisses the dialog first and then starts the activity's purchase
 * flow through makePurchase.
 */
package com.privotor.android.allergytracker;

import android.content.DialogInterface;

/**
 * Confirmation dialog dismiss.
 */
class DismissAndRefreshListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissAndRefreshListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.makePurchase();
    }
}
