/*
 * Screen for recording a meal: a required name, optional restaurant and details fields with
 * autocomplete, and an ingredient list filled through a dialog. onStart wires the buttons and
 * builds adapters over the fragment's own lists, so the ingredients field and its adapter are what
 * AddIngredientClickListener changes after showAddIngredientDialog has set addIngredientView.
 * Saving writes a Meal through DataCenter and pushes the entered texts onto per-field histories in
 * shared preferences, which onStart reads back to feed the autocomplete fields. Save pops the back
 * stack only when the meal was stored; cancel always pops.
 */
package com.privotor.android.allergytracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MealFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Kept as a field, so it survives view rebuilds; each onStart wraps it in a new adapter, and
	 * saveMeal serializes it into the meal.
	 */
	ArrayList ingredients = new ArrayList<>();
	private ListView ingredientListView;
	ArrayAdapter ingredientAdapter;
	
	/**
	 * Set each time the dialog opens. AddIngredientClickListener reads the text box from it, so it
	 * must be set before OK can be pressed.
	 */
	View addIngredientView;
	
	/**
	 * Autocomplete histories, reloaded from preferences in each onStart and written back by
	 * saveMeal.
	 */
	private ArrayList restaurantHistory;
	private AutoCompleteTextView restaurantInput;
	
	private ArrayList mealHistory;
	private AutoCompleteTextView mealInput;
	
	private ArrayList mealDetailsHistory;
	private AutoCompleteTextView mealDetailsInput;
	
	/**
	 * Every history shares this one private preferences file, each under its own key.
	 */
	private SharedPreferences prefs ()
	{
		return getActivity().getSharedPreferences("allergytracker", Context.MODE_PRIVATE);
	}
	
	private void showAddIngredientDialog ()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		dialogBuilder.setTitle(getString(R.string.add_ingredient));
		dialogBuilder.setIcon(android.R.drawable.ic_input_add);

		addIngredientView = getActivity().getLayoutInflater().inflate(R.layout.item_add_ingredient, null);

		dialogBuilder.setView(addIngredientView)
			.setPositiveButton(android.R.string.ok,
					new AddIngredientClickListener(this))
			.setNegativeButton(android.R.string.cancel, null).show();
	}
	
	/**
	 * The meal name is required; restaurant and details may be empty. A saved meal gets the
	 * current time and the ingredient list as serialized by DataCenter. Returns false when the name
	 * is missing, and the caller then stays on the screen.
	 */
	public boolean saveMeal()
	{		
		String mealName = ((AutoCompleteTextView)getView().findViewById(R.id.textViewMeal)).getText().toString().trim();

		if (mealName.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.meal_required), Toast.LENGTH_LONG).show();
		} else {
			String restaurantName = ((AutoCompleteTextView)getView().findViewById(R.id.textViewRestaurant)).getText().toString().trim();
			String mealDetails = ((AutoCompleteTextView)getView().findViewById(R.id.textViewMealDetails)).getText().toString().trim();

			// The timestamp is taken at save time, and ReactionFragment relies on it when it looks
			// up meals saved in the last few seconds.
			DataCenter.getInstance().addMeal(new Meal(null,
					System.currentTimeMillis(),
					mealName,
					restaurantName,
					mealDetails,
					DataCenter.serializeList(ingredients)));
			
			// Update input history (most recent first, at most 10 entries)
			if (!restaurantHistory.contains(restaurantName)) {
				// Each field adds at most one entry per save, so a single removal at index 10
				// keeps the cap: a full list of 10 grows to 11 and loses its last, oldest entry.
				restaurantHistory.add(0, restaurantName);
				if (restaurantHistory.size() > 10) {
					restaurantHistory.remove(10);
				}
				// commit writes synchronously, so the history is stored before the screen is left.
				prefs().edit().putString("textViewRestaurant", DataCenter.serializeList(restaurantHistory)).commit();
			}
			if (!mealHistory.contains(mealName)) {
				mealHistory.add(0, mealName);
				if (mealHistory.size() > 10) {
					mealHistory.remove(10);
				}
				prefs().edit().putString("textViewMeal", DataCenter.serializeList(mealHistory)).commit();
			}
			if (!mealDetailsHistory.contains(mealDetails)) {
				mealDetailsHistory.add(0, mealDetails);
				if (mealDetailsHistory.size() > 10) {
					mealDetailsHistory.remove(10);
				}
				prefs().edit().putString("textViewMealDetails", DataCenter.serializeList(mealDetailsHistory)).commit();
			}
		}
		// Recomputed from the name, since a non-empty name is the only condition for saving.
		return !mealName.isEmpty();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("FragmentMeal", "onCreateView");
		
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar(); 
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar_simple));
		actionBar.setTitle(getString(R.string.title_record_meal));
		actionBar.setIcon(R.drawable.home);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(R.layout.actionbar_layout_simple);

		View v = inflater.inflate(R.layout.fragment_meal, null); 
		
		Drawable backBlur = getResources().getDrawable(R.drawable.back_blur);
		// 51 of 255 gives the background image about 20% opacity.
		backBlur.setAlpha(51);
		v.setBackgroundDrawable(backBlur);

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d("FragmentMeal", "onStart");
		super.onStart();
		
		// Set click listeners
		getView().findViewById(R.id.imageButtonAddIngredient).setOnClickListener(this);
		getView().findViewById(R.id.buttonCancel).setOnClickListener(this);
		getView().findViewById(R.id.buttonSave).setOnClickListener(this);
		
		ingredientListView = ((ListView)getView().findViewById(R.id.listViewIngredients));
		
		// Adapters for the ingredient list.
		ingredientAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, ingredients);
		ingredientListView.setAdapter(ingredientAdapter);
		
		
		// Autocomplete
		restaurantHistory = new ArrayList<>(DataCenter.deserializeList(prefs().getString("textViewRestaurant", "")));
		mealHistory = new ArrayList<>(DataCenter.deserializeList(prefs().getString("textViewMeal", "")));
		mealDetailsHistory = new ArrayList<>(DataCenter.deserializeList(prefs().getString("textViewMealDetails", "")));
		
		restaurantInput = (AutoCompleteTextView)getView().findViewById(R.id.textViewRestaurant);
		// Suggestions appear from the first typed character.
		restaurantInput.setThreshold(1);
		restaurantInput.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, restaurantHistory));
		
		mealInput = (AutoCompleteTextView)getView().findViewById(R.id.textViewMeal);
		mealInput.setThreshold(1);
		mealInput.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, mealHistory));
		
		mealDetailsInput = (AutoCompleteTextView)getView().findViewById(R.id.textViewMealDetails);
		mealDetailsInput.setThreshold(1);
		mealDetailsInput.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, mealDetailsHistory));
		
		// Update title
		((TextView) getActivity().findViewById(R.id.titleText)).setText(getString(R.string.title_record_meal));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonAddIngredient:
			showAddIngredientDialog();
			break;
		
		case R.id.buttonCancel:
			// Cancel discards the entered meal without writing anything.
			getActivity().getSupportFragmentManager().popBackStack();
			KeyboardUtils.hideKeyboard(v.getContext(), getActivity());
			break;

		case R.id.buttonSave:
			// Saving comes before leaving, so the meal already exists when ReactionFragment
			// returns and queries the last few seconds. Without a name, its toast shows and the
			// user stays here with what was entered.
			if (saveMeal()) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			KeyboardUtils.hideKeyboard(v.getContext(), getActivity());
			break;
		}
		
	}
}
