/*
 * Shows the search screen: a list of meals matched against a query, each row paired with its
 * reaction, with details and delete actions on the rows. onStart reads the first query from the
 * "search" argument, wires the row click and long-click listeners and runs search. After that, the
 * action-bar SearchView feeds new queries through the text listener callbacks. A row tap opens a
 * DetailsTask dialog; a long press asks for confirmation and then deletes on a DeleteThread, which
 * posts back to rerun search. Each search rebuilds the whole list adapter from DataCenter results.
 */
package com.privotor.android.allergytracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SearchFragment extends Fragment implements DialogInterface.OnClickListener, SearchView.OnQueryTextListener, MenuItem.OnMenuItemClickListener
{
    /**
     * Replaced by DetailsTask each time it builds a details dialog.
     */
    protected ArrayAdapter ingredientAdapter;
    private ArrayList meals;
    private SimpleAdapter resultAdapter;
    private ListView resultList;
    private ProgressDialog progressDialog;
    private SparseArray reactions;
    /**
     * Meals matching the last query; when this is empty no rows are built and the list keeps no
     * adapter.
     */
    private SparseArray selectedMeals;
    private SearchView searchView;
    /**
     * Current query text, stripped by search() down to letters and digits.
     */
    private String query;
    /**
     * Query the screen opened with, kept so that the first time the search box is cleared it can
     * be restored.
     */
    private String previousQuery;
    private boolean hasQuery = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("FragmentSearch", "onCreateView");
    	ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
    	actionBar.setDisplayShowTitleEnabled(true);
    	actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar_simple));
    	actionBar.setTitle(this.getString(R.string.title_search));
    	actionBar.setIcon(R.drawable.home);
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_layout_simple_centred);
        View view = inflater.inflate(R.layout.fragment_search, null); 
       	Drawable background = this.getResources().getDrawable(R.drawable.back_blur);
        background.setAlpha(51); // 255 * 0.20 = 51; meaning 20% opacity
        view.setBackgroundDrawable(background);
    	return view;
    }
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity,attrs,savedInstanceState);
        Log.d("FragmentSearch", "onInflate");

    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) { 
        // Create a search bar at the top
        menuInflater.inflate(R.menu.main_menu,  menu);
        // Kept in a field because onQueryTextChange writes the restored query back into this view.
        searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setQueryHint("Restaurant/Meal");
    	super.onCreateOptionsMenu(menu, menuInflater);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FragmentSearch", "onViewCreated");
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
    	 // Without this call onCreateOptionsMenu is not invoked for the fragment, so the search
    	 // view would not appear.
    	 setHasOptionsMenu(true);
    	 super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        Log.d("FragmentSearch", "onStart");
        super.onStart();
        // getArguments must be non-null here. startSearch supplies a bundle, but the "search"
        // value may be null when the search button opened the screen.
        this.query = this.getArguments().getString("search");
        // The list must be found before search() runs, because search skips all work while
        // resultList is null.
        resultList = (ListView)getView().findViewById(R.id.listViewFindResult);
     ((TextView)getActivity().findViewById(R.id.titleText)).setText(this.getString(R.string.title_search));
        resultList.setOnItemLongClickListener(new ResultLongClickListener(this));
        resultList.setOnItemClickListener(new ResultClickListener(this));
       
        hasQuery = query != null ? query.length() > 0 : false;

        previousQuery = query;
        search();
    }
    
    @Override
    public void onDestroy()
    {

        selectedMeals = null;
        reactions = null;
        meals = null;
        resultAdapter = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
    	  Log.d("FragmentSearch", "onMenuItemClick");
  		return false;
    }
  
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
    
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        this.query = query;
        search();        
        // Returning false leaves the SearchView to carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        this.query = newText;
        if (previousQuery != null && newText.length() == 0 )
        {
            // if it's the empty state, show the last used search query if any
            searchView.setQuery(previousQuery, false);
            query = previousQuery;
            // Clearing previousQuery means the restore happens only once; the next time the box is
            // emptied, the search runs with an empty query.
            previousQuery = null;
        }
        search();        
        return false;
    }

    void showDetails(int mealId, int reactionId)
    {
        // Ids are passed in the order meal, reaction, which is the order doInBackground reads them.
        new DetailsTask(this).execute(new Integer[]{ mealId, reactionId });
    }

    /**
     * Only a Yes button is set, so deletion goes through DeleteConfirmListener alone.
     */
    void confirmDelete(int mealId, int reactionId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you wish to delete this record?").setTitle("Delete?");
        builder.setPositiveButton("Yes", new DeleteConfirmListener(this, mealId, reactionId));
        builder.create().show();
    }

    /**
     * For example, meal 12 with reaction -1 gives the name "12,-1". DeleteThread splits it on the
     * comma and, because the reaction part is negative, deletes only the meal.
     */
    final void deleteRecord(int mealId, int reactionId)
    {
        // the ids are handed to the thread as its name
        new DeleteThread(this, String.format("%d,%d", mealId, reactionId)).start();
    }
    
    /**
     * Runs both lookups on the calling thread and rebuilds the list. It is called from onStart,
     * from both query listeners and from SearchRefreshRunnable after a delete.
     */
    public void search()
    {
        Log.d("FragmentSearch", "onClick");
        if (resultList != null)
        { // potentially, the view isn't ready yet, so don't update just yet.
            
            // clear old result
            resultList.setAdapter(null);
            // A new progress dialog is made for each search and is dismissed on both the empty and
            // the non-empty path below.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Searching...");
            progressDialog.show();
            
            // Null becomes an empty query. Otherwise every run of characters outside a-z, A-Z and
            // 0-9 is removed, so "Joe's Diner" is searched as "JoesDiner".
            if (query == null) { query = ""; }
            else { query = query.replaceAll("[^a-zA-Z0-9]+","");  }
            
            // results supplies the (Meal, Reaction) pairs shown as rows, while selectedMeals only
            // decides whether any rows are built.
            ArrayList results = DataCenter.getInstance().searchMealsAndReactions(query);
            selectedMeals = DataCenter.getInstance().searchMeals(query);
            if (selectedMeals.size() < 1) {
            	Log.d("FragmentSearch", "selectedMeals is empty");
            	progressDialog.dismiss(); }

            if (selectedMeals.size() >= 1)
            {

                // Each row is a map. Its textView keys feed the adapter columns, and its mealID
                // and reactionID keys are read back by the click and long-click listeners.
                ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String,Object>>(results.size());
                for (Object mealAndReaction : results)
                {
                    Pair result = (Pair)mealAndReaction;
                    HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
                    itemHashMap.put("textView1", ((Meal)result.first).restaurant);
                    itemHashMap.put("textView3", ((Meal)result.first).name);
                    itemHashMap.put("textView5", DateFormat.getMediumDateFormat(getActivity()).format(new Date(((Meal)result.first).date)));
                    
                    itemHashMap.put("mealID", ((Meal)result.first).id);
                    // result.second is dereferenced here, so each pair must carry a Reaction. A
                    // reaction whose force is null is shown as "No Reaction" below.
                    itemHashMap.put("reactionID", ((Reaction)result.second).id);
                    
                    if (((Reaction)result.second).force != null)
                    {
                        itemHashMap.put("textView2", ((Reaction)result.second).force);
                        itemHashMap.put("textView4", ((Reaction)result.second).details);
                    }
                    else
                    {
                        itemHashMap.put("textView2", "No Reaction");
                        itemHashMap.put("textView4", "");
                    }

                    itemDataList.add(itemHashMap);
                }
                
                progressDialog.dismiss();
                
                // The keys and the view ids pair up by position: textView1 goes to the restaurant
                // name, textView2 to the force name, textView3 to the meal name, textView4 to the
                // details and textView5 to the date.
                String[] from = {"textView1", "textView2", "textView3", "textView4", "textView5" };
                resultAdapter = new ReactionColorAdapter(getActivity(), itemDataList, R.layout.item_search_result, from,
                        new int[]{ R.id.textViewItemRestaurantName, R.id.textViewItemForceName, R.id.textViewItemMealName, R.id.textViewItemDetails, R.id.textViewItemDate });
                resultList.setAdapter(resultAdapter);
            }
        }
    }

}
