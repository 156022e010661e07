/*
 * Handles OK in the add-ingredient dialog. It reads the trimmed text from the view MealFragment
 * stored in addIngredientView and appends it to the fragment's ingredient list unless it is empty,
 * already listed or the list is full, then refreshes the adapter so the list view shows it.
 */
package com.privotor.android.allergytracker;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AddIngredientClickListener implements DialogInterface.OnClickListener {
	final MealFragment fragment;

	AddIngredientClickListener(MealFragment f) {
		fragment = f;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String ingredient = ((EditText)fragment.addIngredientView.findViewById(R.id.editTextAddIngredient)).getText().toString().trim();
		
		// Duplicates are found by exact string equality, so entries that differ only in case count
		// as different ingredients; an empty or duplicate entry is dropped without a message.
		if (!ingredient.isEmpty() && !fragment.ingredients.contains(ingredient)) {
			
			// The cap checked and the number in the message both come from
			// R.integer.max_ingredients.
			if (fragment.ingredients.size() >= fragment.getResources().getInteger(R.integer.max_ingredients)) {
				Toast.makeText(
						fragment.getActivity(),
						fragment.getString(R.string.no_more_than) + " " + (fragment.getResources().getInteger(R.integer.max_ingredients)) + " " + fragment.getString(R.string.ingredients),
						Toast.LENGTH_SHORT).show();
			} else {
				fragment.ingredients.add(ingredient);
				fragment.ingredientAdapter.notifyDataSetChanged();	
			}
		}
	}
}
