/*
 * Loads a meal and its reaction off the UI thread, then builds and shows a details dialog for them
 * on the UI thread. execute takes the meal id first and the reaction id second. doInBackground
 * returns both as a Pair that onPostExecute unpacks, and the reaction side may be null for a meal
 * without a reaction. The dialog's button gets a listener that dismisses it.
 */
package com.privotor.android.allergytracker;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Task to prepare data and show a dialog with meal and reaction (optional) details.
 */
class DetailsTask extends AsyncTask<Integer, Void, Pair>
{
    final SearchFragment fragment;

    DetailsTask(SearchFragment searchFragment)
    {
        super();
        fragment = searchFragment;
    }

    /*
     * Loads the meal and the reaction for the given ids.
     */
    @Override
    protected Pair doInBackground(Integer... params)
    {
        // params[0] is the meal id and params[1] is the reaction id.
        Meal meal = DataCenter.getInstance().getMeal(params[0]);
        // A null reaction is handled in onPostExecute: the title falls back to "Meal" and the
        // reaction text is collapsed.
        Reaction reaction = DataCenter.getInstance().getReaction(params[1]);
        return new Pair(meal, reaction);
    }

    /*
     * Shows the details dialog for the loaded meal and reaction.
     */
    @Override
    protected void onPostExecute(Pair result)
    {

        String dialogTitle = result.second != null ? ((Reaction) result.second).force : "Meal";
        
        ArrayList<String> ingredients = new ArrayList<String>();
        
        fragment.ingredientAdapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.dialog_item, ingredients);

        final Dialog detailDialog = new Dialog(fragment.getActivity());

        detailDialog.setTitle(dialogTitle);
        detailDialog.setContentView(R.layout.dialog_item);

        TextView textView;
        textView = (TextView)detailDialog.findViewById(R.id.reactionDetails);
        textView.setText(result.second != null ? ((Reaction) result.second).details : "");
        
        // The reaction text view is set to zero height when there is no reaction or its details
        // are empty, so no blank gap is left above the meal fields.
        if (result.second == null)
            textView.setHeight(0);
        else if (((Reaction) result.second).details.length() <= 0)
            textView.setHeight(0);
       
        textView = (TextView)detailDialog.findViewById(R.id.meal);
        textView.setText(((Meal) result.first).name);

        textView = (TextView)detailDialog.findViewById(R.id.restaraunt);
        textView.setText(((Meal) result.first).restaurant);

        textView = (TextView)detailDialog.findViewById(R.id.mealDetails);
        textView.setText(((Meal) result.first).details);

        String ingredientString =  ((Meal) result.first).ingredients; // list of ingredients
        ingredientString = ingredientString.trim(); // need to remove trailing spaces e.g. from " (space)"
        String value;
        if (ingredientString.length() >= 2)
        {
            // Ingredients are separated by ';' with a trailing ';' expected. When any ';' is
            // present the last character is dropped and each ';' starts a new bulleted line, so
            // "egg;milk;" becomes "  - egg\n  - milk".
            value = "  - " + (ingredientString.contains(";") ? ingredientString.substring(0, ingredientString.length() - 1) : ingredientString).replaceAll(";", "\n  - ");
            
            value = "Ingredients: \n" + value;
            
            textView = (TextView)detailDialog.findViewById(R.id.ingredients);
            textView.setText(value);

        }
        Button button = (Button)detailDialog.findViewById(R.id.dialogButton);
        
        button.setOnClickListener(new DetailsDialogDismissListener(this, detailDialog));
        
        detailDialog.show();
    }
}
