/*
 * Shows the home screen with help, record-meal, reaction and search buttons and a circle showing
 * the days since the last reaction. onStart wires all four buttons to this fragment's onClick,
 * fills in the day count and registers a DaysSinceSizeListener that scales the count's text once
 * the circle has a size. A button press either shows the help dialog or replaces the container
 * with another fragment on the back stack. A submitted action-bar query and the search button both
 * go through startSearch, which hands the query to SearchFragment as its "search" argument.
 */
package com.privotor.android.allergytracker;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class SelectorFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener
{
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("FragmentSelector", "onCreateView");
    	ActionBar actionBar = ((ActionBarActivity)this.getActivity()).getSupportActionBar();
    	actionBar.setDisplayShowTitleEnabled(false); // remove all text
    	actionBar.setIcon(R.drawable.ic_launcher);
    	actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar_simple));
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_layout);
        View view = inflater.inflate(R.layout.fragment_selector, null); 
    
    	return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {    
        // Create a search bar at the top
        menuInflater.inflate(R.menu.main_menu,  menu);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Restaurant/Meal");
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) { // needs to be set in order for the Search icon menu to work
    	 setHasOptionsMenu(true);
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        Log.d("FragmentSelector", "onStart");
        super.onStart();
        ImageButton helpButton = (ImageButton)getActivity().findViewById(R.id.buttonHelp);
        ImageButton recordMealButton = (ImageButton)getActivity().findViewById(R.id.buttonRecordMeal);
        ImageButton reactionButton = (ImageButton)getActivity().findViewById(R.id.buttonReaction);
        ImageButton searchButton = (ImageButton)getActivity().findViewById(R.id.buttonSearch);
        helpButton.setOnClickListener(this);
        recordMealButton.setOnClickListener(this);
        reactionButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Resize the text to fit the circle once the circle has been rendered
       final SizeableImageView circle = (SizeableImageView)getActivity().findViewById(R.id.days_since_image);
        
        // The listener sets the text size on the first non-zero size and then unregisters itself,
        // so the scaling happens only once.
        circle.setOnImageViewSizeChanged(new DaysSinceSizeListener(this));
        final TextView daysSinceText = (TextView)getActivity().findViewById(R.id.days_since_text);
        int numberOfDays = DataCenter.getInstance().getDaysSinceLastReaction();

        // Converts 45 dp to pixels with rounding: at density 2.0 this gives 45 * 2.0 + 0.5 = 90.5,
        // truncated to 90.
        int topPadding = (int) (45 * this.getResources().getDisplayMetrics().density + 0.5f);
        daysSinceText.setText(String.valueOf(numberOfDays));
        daysSinceText.setPadding(0, topPadding, 0, 0);
        daysSinceText.setGravity(Gravity.CENTER);
          }
    
  
    
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // A submitted query leaves this screen for SearchFragment; typing alone does nothing,
        // since onQueryTextChange only returns false.
        startSearch(query);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; a view with no matching case falls through the switch with no
        // effect.
        switch (v.getId()) {
        case R.id.buttonHelp:
            new AlertDialog.Builder(getActivity()).setTitle(R.string.help).setMessage(R.string.help_text)
                    .setPositiveButton(android.R.string.ok, null).show();
            break;
        case R.id.buttonRecordMeal:
            showScreen(new MealFragment());
            break;
        case R.id.buttonReaction:
            showScreen(new ReactionFragment());
            break;
        case R.id.buttonSearch:
            // With no query the search screen lists every meal.
            startSearch(null);
            break;
        }
    }

    private void showScreen(Fragment screen)
    {
        // Adding the transaction to the back stack lets the Back key return to this screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit();
    }
    
    private void startSearch(String query)
    {
    	 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Bundle arguments = new Bundle();
        // A null query is stored as it is; SearchFragment turns it into an empty query before
        // searching.
        arguments.putString("search", query);
        // Let's go to the search screen
        SearchFragment fragment = new SearchFragment();      
        fragment.setArguments(arguments); 
        
        
        // The "search" tag lets the fragment manager find this SearchFragment by tag.
        fragmentManager.beginTransaction().replace(R.id.container, fragment, "search").addToBackStack(null).commit();
        
        
    }
 
}
