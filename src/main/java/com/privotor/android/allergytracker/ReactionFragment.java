/*
 * Screen for recording an allergic reaction: a list of causing meals, a force chosen from a
 * spinner, and free-text details with autocomplete. Causes are added in one of two ways. Picking
 * from recent meals uses a dialog that LoadRecentMealsTask loads and shows, and its buttons call
 * back into this fragment. The dialog's add-new button opens MealFragment and sets a flag, so that
 * on return onViewStateRestored runs LoadLatestMealTask to append the meal just saved. The causes,
 * the recent meals and the spinner position are fields that outlive the view, while onStart
 * rebuilds the views and adapters each time.
 */
package com.privotor.android.allergytracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ReactionFragment extends Fragment
	implements View.OnClickListener, android.content.DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Shared with LoadLatestMealTask, which appends to it and notifies causesAdapter.
	 */
	ArrayList causes = new ArrayList<>();
	private ListView causesListView;
	ItemListAdapter causesAdapter;

	protected ArrayAdapter chooserAdapter;
	/**
	 * Replaced by LoadRecentMealsTask with the meals shown in the chooser, in the same order as
	 * its rows, so a checked row position indexes straight into it.
	 */
	ArrayList recentMeals = new ArrayList<>();

	private Spinner forceSpinner;

	/**
	 * Spinner position reported by onItemSelected; while it is -1, onStart leaves the spinner at
	 * its default.
	 */
	private int selectedForce = -1;
	/**
	 * Set when MealFragment is opened from the chooser, and cleared once the latest meal has been
	 * requested.
	 */
	private boolean addLatestMealOnRestore = false;

	private ArrayList reactionDetailsHistory;
	private AutoCompleteTextView reactionDetailsInput;
	
	private SharedPreferences prefs ()
	{
		return getActivity().getSharedPreferences("allergytracker", Context.MODE_PRIVATE);
	}
	
	private void openMealChooser ()
	{
		// Sends the period in hours and the list size limit; the task converts hours to
		// milliseconds, so for example 2 hours become 7,200,000 ms.
		new LoadRecentMealsTask(this).execute(new Integer[]{getResources().getInteger(R.integer.period_last_hours),
				getResources().getInteger(R.integer.max_meal_list_size)});
	}

	private void loadLatestMeal ()
	{
		// The 3 is read as seconds, so the lookup covers meals saved within about the last 3000
		// ms, which fits MealFragment saving just before it pops back.
		new LoadLatestMealTask(this).execute(new Integer[]{3,
				getResources().getInteger(R.integer.max_meal_list_size)});
	}
	
	private boolean saveReaction ()
	{
		String reactionDetails = ((AutoCompleteTextView)getView().findViewById(R.id.textViewReactionDetails)).getText().toString().trim();
		boolean saved = false;
		
		if (causes.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.field_required), Toast.LENGTH_LONG).show();
		} else {
			// The Reaction gets the causes list itself, and the spinner's displayed text as the
			// force.
			DataCenter.getInstance().addReaction(new Reaction(causes,
					System.currentTimeMillis(),
					forceSpinner.getSelectedItem().toString(),
					reactionDetails));
			
			// Update input history (most recent first, at most 10 entries)
			if (!reactionDetailsHistory.contains(reactionDetails)) {
				// Uses the same front-insert, trim-at-10 scheme as the meal histories, under its
				// own key.
				reactionDetailsHistory.add(0, reactionDetails);
				if (reactionDetailsHistory.size() > 10) {
					reactionDetailsHistory.remove(10);
				}
				prefs().edit().putString("textViewReactionDetails", DataCenter.serializeList(reactionDetailsHistory)).commit();
			}
			
			saved = true;
		}
		
		return saved;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("FragmentReaction", "onCreateView");
		
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();  
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar_simple));
		actionBar.setTitle(getString(R.string.title_record_reaction));
		actionBar.setIcon(R.drawable.home);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(R.layout.actionbar_layout_simple);

		View v = inflater.inflate(R.layout.fragment_reaction, null);
		
		Drawable backBlur = getResources().getDrawable(R.drawable.back_blur);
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
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		Log.d("FragmentReaction", "onViewStateRestored");
		
		if (addLatestMealOnRestore) {
			// After returning from meal fragment, the last meal should show up in the list view.
			loadLatestMeal();
			// Cleared so that later view restorations do not add the meal again.
			addLatestMealOnRestore = false;
		}
	}

	@Override
	public void onStart() {
		Log.d("FragmentReaction", "onStart");
		
		super.onStart();
		
		// Set up spinner.
		forceSpinner = (Spinner)getView().findViewById(R.id.spinnerReactionForce);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.reaction_force, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		forceSpinner.setAdapter(spinnerAdapter);
		// Restores the earlier choice after a view rebuild.
		if (selectedForce > -1) {
			forceSpinner.setSelection(selectedForce);
		}
		forceSpinner.setOnItemSelectedListener(this);
		
		// Set up list view.
		causesListView = ((ListView)getView().findViewById(R.id.listViewCauses));
		
		// A new adapter over the same causes list, so entries added before the rebuild reappear.
		causesAdapter = new ItemListAdapter(getActivity(), causes);
		causesListView.setAdapter(causesAdapter);
		
		// Set click listeners
		getView().findViewById(R.id.imageButtonAddCause).setOnClickListener(this);
		getView().findViewById(R.id.buttonCancel).setOnClickListener(this);
		getView().findViewById(R.id.buttonSave).setOnClickListener(this);
		
		// Autocomplete
		reactionDetailsHistory = new ArrayList<>(DataCenter.deserializeList(prefs().getString("textViewReactionDetails", "")));
		
		reactionDetailsInput = (AutoCompleteTextView)getView().findViewById(R.id.textViewReactionDetails);
		reactionDetailsInput.setThreshold(1);
		reactionDetailsInput.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, reactionDetailsHistory));

		// Update title
		((TextView) getActivity().findViewById(R.id.titleText)).setText(getString(R.string.title_record_reaction));
	}

	@Override
	public void onDestroyView() {
		// Release the view's resources. causes and recentMeals stay, as they outlive a view
		// rebuild such as the return from MealFragment.
		causesListView = null;
		causesAdapter = null;
		chooserAdapter = null;
		forceSpinner = null;
		
		super.onDestroyView();
	}

	@Override
	public void onClick(DialogInterface alertDialog, int which) {
		Log.d("FragmentReaction", "onClick");
		// This listener is set only on the chooser dialog built by LoadRecentMealsTask, so the
		// cast to AlertDialog holds.
		ListView listView = ((AlertDialog) alertDialog).getListView();
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Log.d("FragmentReaction", "BUTTON_POSITIVE");
			// The checked position is -1 when no row is selected.
			if (recentMeals != null
					&& !recentMeals.isEmpty()
					&& listView.getCheckedItemPosition() >= 0) {
				Meal m = (Meal) recentMeals.get(listView
						.getCheckedItemPosition());

				// contains compares meals with equals, so choosing the same meal again does not
				// add it a second time.
				if (!causes.contains(m)) {
					causes.add(m);
					causesAdapter.notifyDataSetChanged();
				}
			}
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			Log.d("FragmentReaction", "BUTTON_NEGATIVE");
			alertDialog.dismiss();
			break;
			
		case DialogInterface.BUTTON_NEUTRAL:
			Log.d("FragmentReaction", "BUTTON_NEUTRAL");
			alertDialog.dismiss();

			// Switch to meal view.
			FragmentTransaction transaction = getFragmentManager()
	                    .beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.replace(R.id.container, new MealFragment(), null);
			// Added to the back stack, so the pop in MealFragment returns here and rebuilds this
			// fragment's view.
			transaction.addToBackStack(null).commit();
			
			// onViewStateRestored: after returning from meal fragment, the last meal should show up in the list view.
			addLatestMealOnRestore = true;
			
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonAddCause:
			openMealChooser();
			break;

		case R.id.buttonCancel:
			getActivity().getSupportFragmentManager().popBackStack();
			KeyboardUtils.hideKeyboard(v.getContext(), getActivity());
			break;

		case R.id.buttonSave:
			if (saveReaction()) {
				getActivity().getSupportFragmentManager().popBackStack();	
			}
			KeyboardUtils.hideKeyboard(v.getContext(), getActivity());
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Log.d("FragmentReaction", "onSpinnerItemSelected:" + pos);
		
		// Kept so that onStart can restore the spinner after the view is rebuilt.
		selectedForce = pos;
	}

	@Override
	public void onNothingSelected(AdapterView parent) {}

}
