/*
 * Adapts a list of meals for a ListView, using the platform's single-line text row and replacing
 * its default text with the meal's name and restaurant.
 */
package com.privotor.android.allergytracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the chosen meals as the meal chooser shows them, "name [restaurant]".
 */
class ItemListAdapter extends ArrayAdapter<Meal> {

	ItemListAdapter(Context context, List<Meal> meals) {
		super(context, android.R.layout.simple_list_item_1, meals);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses a simple_list_item_1 row, whose root is a TextView, so
		// the cast holds.
		TextView view = (TextView) super.getView(position, convertView, parent);
		Meal meal = getItem(position);
		view.setText(meal.name + " [" + meal.restaurant + "]");
		return view;
	}
}
