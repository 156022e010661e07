/*
 * Dialog button handler that only closes the dialog it was clicked in and takes no other action.
 */
package com.privotor.android.allergytracker;

import android.content.DialogInterface;

/**
 * Confirmation dialog dismiss.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
