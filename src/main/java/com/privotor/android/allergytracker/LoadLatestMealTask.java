/*
 * Fetches meals from a recent period through DataCenter on a background thread, then on the UI
 * thread appends the first meal returned to ReactionFragment's causes and refreshes its adapter.
 */
package com.privotor.android.allergytracker;

import android.os.AsyncTask;

import java.util.List;

/* package */ class LoadLatestMealTask extends AsyncTask<Integer, Void, Meal> {
	final ReactionFragment fragment;

	LoadLatestMealTask(ReactionFragment f) {
		fragment = f;
	}
	
	// params[0] is the period in seconds.
	@Override
	protected Meal doInBackground(Integer... params)
	{
		// Seconds become milliseconds here, so the 3 sent by ReactionFragment gives a 3000 ms
		// window.
		List latest = DataCenter.getInstance().getLastMeals(params[0] * 1000L, -1);
		
		return latest.size() > 0 ? (Meal) latest.get(0) : null;
	}
	
	@Override
	protected void onPostExecute(Meal latestMeal)
	{
		if (latestMeal != null) {
			fragment.causes.add(latestMeal);
			fragment.causesAdapter.notifyDataSetChanged();	
		}
		
		super.onPostExecute(latestMeal);
	}
}
