package com.privotor.android.allergytracker;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// Show a dialog to choose one of the meals found in the specified period.
/* package */ class LoadRecentMealsTask extends AsyncTask<Integer, Void, ArrayList> {
	final ReactionFragment fragment;

	LoadRecentMealsTask(ReactionFragment f) {
		fragment = f;
	}

	// params[0] is the period in hours, params[1] the maximum number of meals.
	@Override
	protected ArrayList doInBackground(Integer... params) {
		// Hours become milliseconds in long arithmetic, so 24 gives 86,400,000 without int
		// overflow.
		return DataCenter.getInstance().getLastMeals(params[0] * 3600L * 1000L, params[1]);
	}

	@Override
	protected void onPostExecute(ArrayList result)
	{
		// Stored so the fragment's positive-button handler indexes the same list the rows are
		// built from.
		fragment.recentMeals = result;

		ArrayList options = new ArrayList<>();
		
		for (Object m : fragment.recentMeals) {
			options.add(((Meal) m).name + " [" + ((Meal) m).restaurant + "]");
		}

		// Rows read "name [restaurant]" in recentMeals order.
		fragment.chooserAdapter = new ArrayAdapter(fragment.getActivity(),
				android.R.layout.select_dialog_singlechoice, options);
		
		// No row starts checked, and row clicks have no listener. The fragment reads the checked
		// row only when a button is pressed.
		new AlertDialog.Builder(fragment.getActivity())
				.setTitle(fragment.getString(R.string.title_select_meal))
				.setIcon(android.R.drawable.ic_input_add)
				.setSingleChoiceItems(fragment.chooserAdapter, -1, null)
				.setPositiveButton(android.R.string.yes, fragment)
				.setNegativeButton(android.R.string.no, fragment)
				.setNeutralButton(R.string.add_new, fragment).show();
		
		super.onPostExecute(result);
	}
}
