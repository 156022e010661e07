package com.privotor.android.allergytracker;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Class to show the details of the meal and the associated reactions held in the search list
 */
class ResultClickListener implements AdapterView.OnItemClickListener
{
    final SearchFragment fragment;

    ResultClickListener(SearchFragment searchFragment)
    {
        fragment = searchFragment;
    }

    /**
     * Opens details for the tapped row, using -1 for a missing id. Unboxing relies on the stored
     * values being Integer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
        int mealId = itemMap.containsKey("mealID") ? (Integer) itemMap.get("mealID") : -1;
        int reactionId = itemMap.containsKey("reactionID") ? (Integer) itemMap.get("reactionID") : -1;
        fragment.showDetails(mealId, reactionId);
    }

}
