/*
 * Long-press handler for search result rows. It reads the meal and reaction ids from the row's
 * map, using -1 for a missing key, and asks the fragment to confirm deleting that record.
 */
package com.privotor.android.allergytracker;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Listening to the result list long click.
 */
class ResultLongClickListener implements AdapterView.OnItemLongClickListener
{
    final SearchFragment fragment;

    ResultLongClickListener(SearchFragment searchFragment)
    {
        fragment = searchFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, Object> itemHashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
            int mealID = itemHashMap.containsKey("mealID") ? (Integer) itemHashMap.get("mealID") : -1;
            int reactionID = itemHashMap.containsKey("reactionID") ? (Integer) itemHashMap.get("reactionID") : -1;

            // Show deletion dialog;
            fragment.confirmDelete(mealID, reactionID);
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }
}
