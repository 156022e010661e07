/*
 * Positive-button handler for the delete confirmation. It keeps the meal and reaction ids captured
 * when the dialog was built and passes them to the fragment's deleteRecord on click.
 */
package com.privotor.android.allergytracker;

import android.content.DialogInterface;

/**
 * User has confirmed the delete dialog.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SearchFragment fragment;
    private final int mealID;
    private final int reactionID;

    DeleteConfirmListener(SearchFragment fragment, int mealId, int reactionId) {
        this.fragment = fragment;
        mealID = mealId;
        reactionID = reactionId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteRecord(mealID, reactionID);
    }
}
