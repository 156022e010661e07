package com.privotor.android.allergytracker;

import android.util.Log;

/**
 * Async thread that is removing data and than refresh the list.
 */
class DeleteThread extends Thread {
    final SearchFragment fragment;

    DeleteThread(SearchFragment fragment, String threadName) {
        super(threadName);
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs off the UI thread. Any exception, including a malformed name, is logged and the
        // list refresh is skipped.
        try {
            String[] ids = getName().split(",");

            Log.d("FragmentSearch", "removeRecord");
            // A negative reaction id, such as -1 for a row without one, deletes only the meal.
            // Note that deleteMealAndReaction takes the reaction id first.
            if (Integer.parseInt(ids[1]) < 0) {
                DataCenter.getInstance().deleteMeal(Integer.parseInt(ids[0]));
            } else {
                DataCenter.getInstance().deleteMealAndReaction(Integer.parseInt(ids[1]), Integer.parseInt(ids[0]));
            }
            // Trigger and update for the search fragment display once the record has been removed
            fragment.getView().post(new SearchRefreshRunnable(this));
        } catch (Exception e) {
            Log.d("FragmentSearch", "getPrice Exception" + e.toString(), e);
        }
    }

}
