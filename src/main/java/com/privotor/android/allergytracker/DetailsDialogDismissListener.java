/*
 * Click handler for the details dialog's button: a click dismisses the dialog passed in when the
 * listener was created.
 */
package com.privotor.android.allergytracker;

import android.app.Dialog;
import android.view.View;

/**
 * Dismiss listener for the meal/reaction details dialog.
 *
 */
class DetailsDialogDismissListener implements View.OnClickListener
{
    final DetailsTask task;
    private final Dialog dialog;

    DetailsDialogDismissListener(DetailsTask detailsTask, Dialog detailDialog)
    {
        task = detailsTask;
        dialog = detailDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
