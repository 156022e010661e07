/*
 * Robolectric tests of the search screen: its result rows, the detail dialog opened by tapping a
 * row, and deleting a row by long press. launchWithMeals stores two meals and one reaction
 * straight through DataCenter, and each test then reaches the search screen either by its button,
 * which lists every record, or from the home search bar with a query. The delete helper polls
 * because the list refreshes some time after the deletion, so assertions only read the list once
 * its row count has changed.
 */
package com.privotor.android.allergytracker;

import static com.privotor.android.allergytracker.HomeScreenTest.click;
import static com.privotor.android.allergytracker.HomeScreenTest.idle;
import static com.privotor.android.allergytracker.HomeScreenTest.launch;
import static com.privotor.android.allergytracker.HomeScreenTest.searchView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Pad Thai (meal 1) with a reaction of the second force, and Burger (meal 2) without one. */
    static MainActivity launchWithMeals() {
        MainActivity activity = launch();
        long now = System.currentTimeMillis();
        DataCenter data = DataCenter.getInstance();
        // Pad Thai is two hours old and Burger one hour old; the ids 1 and 2 named above are what
        // addReaction and the later getMeal(1) rely on.
        data.addMeal(new Meal(null, now - 7200000, "Pad Thai", "Thai House", "spicy", "peanut;egg;"));
        data.addMeal(new Meal(null, now - 3600000, "Burger", "Diner", "", ""));
        // Index 1 of the reaction_force array, which the rows show as Moderate, linked to meal 1.
        addReaction(activity.getResources().getStringArray(R.array.reaction_force)[1], "hives", 1);
        return activity;
    }

    static void addReaction(String force, String details, int mealId) {
        // A reaction with id 0 and a single linked meal id.
        DataCenter.getInstance().addReaction(new Reaction(0, System.currentTimeMillis(), force, details,
                new ArrayList<>(Arrays.asList(mealId))));
    }

    static ListView results(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listViewFindResult);
    }

    static int rowCount(MainActivity activity) {
        ListAdapter adapter = results(activity).getAdapter();
        // Before any search the list has no adapter, which counts as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    static String cell(MainActivity activity, int row, int id) {
        // Builds a new row view on each call instead of reading an on-screen child, so a row need
        // not be visible to be checked.
        View view = results(activity).getAdapter().getView(row, null, results(activity));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void searchFromHome(MainActivity activity, String query) {
        searchView(activity.getWindow().getDecorView()).setQuery(query, true);
        idle();
    }

    /** Long-presses the row, answers Yes and waits for the list to refresh itself. */
    static void delete(MainActivity activity, int row) throws InterruptedException {
        ListView list = results(activity);
        // Calls the long-click listener directly, passing the row as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete?", shadowOf(confirm).getTitle().toString());
        int before = rowCount(activity);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 500 × 10 ms = 5 s, idling on each pass so posted updates run, and stops as
        // soon as the count changes.
        for (int i = 0; i < 500 && rowCount(activity) == before; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void search_listsMatchingMealsWithTheirReactions() {
        MainActivity activity = launchWithMeals();
        click(activity, R.id.buttonSearch);
        // The Search button lists every record: one row per meal, paired with its reaction if it
        // has one.
        assertEquals(2, rowCount(activity));
        assertEquals("Thai House", cell(activity, 0, R.id.textViewItemRestaurantName));
        assertEquals("Moderate", cell(activity, 0, R.id.textViewItemForceName));
        assertEquals("Pad Thai", cell(activity, 0, R.id.textViewItemMealName));
        assertEquals("hives", cell(activity, 0, R.id.textViewItemDetails));
        assertFalse(cell(activity, 0, R.id.textViewItemDate).isEmpty());
        // A meal without a reaction shows No Reaction and empty details.
        assertEquals("No Reaction", cell(activity, 1, R.id.textViewItemForceName));
        assertEquals("", cell(activity, 1, R.id.textViewItemDetails));

        int[] colours = new int[2];
        for (int row = 0; row < 2; row++) {
            View view = results(activity).getAdapter().getView(row, null, results(activity));
            colours[row] = ((ColorDrawable) view.findViewById(R.id.textViewItemForceName).getBackground()).getColor();
        }
        // Index 1 of reaction_force is shown on reaction_2, and a meal without a reaction on
        // reaction_0.
        assertEquals(activity.getResources().getColor(R.color.reaction_2), colours[0]);
        assertEquals(activity.getResources().getColor(R.color.reaction_0), colours[1]);

        activity.onBackPressed();
        idle();
        // The lowercase query still matches Pad Thai and Thai House, while Burger is left out.
        searchFromHome(activity, "thai");
        assertEquals(1, rowCount(activity));
        assertEquals("Thai House", cell(activity, 0, R.id.textViewItemRestaurantName));

        // The search screen's own search view refines the list; the first clear restores "thai".
        SearchView searchView = searchView(activity.getWindow().getDecorView());
        // false changes the text without submitting, and the list follows the text as it changes.
        searchView.setQuery("burger", false);
        assertEquals("Burger", cell(activity, 0, R.id.textViewItemMealName));
        searchView.setQuery("", false);
        assertEquals("thai", searchView.getQuery().toString());
        assertEquals("Pad Thai", cell(activity, 0, R.id.textViewItemMealName));
        // A query that matches nothing leaves an empty list rather than going back to all rows.
        searchView.setQuery("nothing", false);
        assertEquals(0, rowCount(activity));
    }

    @Test
    public void details_showTheMealAndItsReaction() {
        MainActivity activity = launchWithMeals();
        click(activity, R.id.buttonSearch);
        // Tapping row 0 opens a dialog titled with the reaction's force and filled from both the
        // meal and its reaction.
        results(activity).performItemClick(null, 0, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Moderate", shadowOf(dialog).getTitle().toString());
        assertEquals("hives", ((TextView) dialog.findViewById(R.id.reactionDetails)).getText().toString());
        assertEquals("Pad Thai", ((TextView) dialog.findViewById(R.id.meal)).getText().toString());
        assertEquals("Thai House", ((TextView) dialog.findViewById(R.id.restaraunt)).getText().toString());
        assertEquals("spicy", ((TextView) dialog.findViewById(R.id.mealDetails)).getText().toString());
        // Ingredients stored as "peanut;egg;" are shown under a heading, one indented line each.
        assertEquals("Ingredients: \n  - peanut\n  - egg",
                ((TextView) dialog.findViewById(R.id.ingredients)).getText().toString());
        dialog.findViewById(R.id.dialogButton).performClick();
        assertFalse(dialog.isShowing());

        results(activity).performItemClick(null, 1, 1);
        idle();
        // A meal without a reaction gets a dialog titled Meal instead of a force.
        assertEquals("Meal", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void delete_removesTheRecordAndRefreshesTheList() throws InterruptedException {
        MainActivity activity = launchWithMeals();
        click(activity, R.id.buttonSearch);
        // Deleting the Burger row, which has no reaction, removes its meal.
        delete(activity, 1);
        assertEquals(1, rowCount(activity));
        assertEquals(1, DataCenter.getInstance().searchMeals("").size());

        delete(activity, 0);
        assertEquals(0, rowCount(activity));
        assertEquals(0, DataCenter.getInstance().searchMeals("").size());
        // Deleting the Pad Thai row removes both the meal and its reaction, so reaction 1 is gone.
        assertEquals(null, DataCenter.getInstance().getReaction(1));
    }

    @Test
    public void delete_keepsAMealThatAnotherReactionRefersTo() throws InterruptedException {
        MainActivity activity = launchWithMeals();
        // A second reaction also names meal 1, so the thai search shows two rows for Pad Thai.
        addReaction("Mild", "rash", 1);
        searchFromHome(activity, "thai");
        assertEquals(2, rowCount(activity));
        delete(activity, 0);
        assertEquals(1, rowCount(activity));
        // Deleting one of the two reactions must keep meal 1, because the other reaction still
        // refers to it.
        assertEquals("Pad Thai", DataCenter.getInstance().getMeal(1).name);
    }
}
