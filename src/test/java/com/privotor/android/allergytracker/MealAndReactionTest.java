/*
 * Robolectric tests of recording meals and reactions through the screens, checking both what the
 * screens show and what DataCenter stores. Small helpers type into fields, press dialog buttons
 * and walk multi-step flows such as adding an ingredient or choosing a cause, and each click or
 * press idles the looper so the next step sees the updated screen. Each test calls launch first,
 * so it starts on the home screen of a new activity.
 */
package com.privotor.android.allergytracker;

import static com.privotor.android.allergytracker.HomeScreenTest.click;
import static com.privotor.android.allergytracker.HomeScreenTest.daysSince;
import static com.privotor.android.allergytracker.HomeScreenTest.idle;
import static com.privotor.android.allergytracker.HomeScreenTest.launch;
import static com.privotor.android.allergytracker.HomeScreenTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MealAndReactionTest {

    /**
     * Sets the text without idling; the value is only read when a later click runs, and that click
     * idles.
     */
    static void type(MainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Always the most recently shown AlertDialog, so it must be called after the click that opens
     * the dialog meant.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void addIngredient(MainActivity activity, String ingredient) {
        click(activity, R.id.imageButtonAddIngredient);
        ((EditText) dialog().findViewById(R.id.editTextAddIngredient)).setText(ingredient);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static void recordMeal(MainActivity activity, String name, String restaurant) {
        click(activity, R.id.buttonRecordMeal);
        type(activity, R.id.textViewMeal, name);
        type(activity, R.id.textViewRestaurant, restaurant);
        click(activity, R.id.buttonSave);
    }

    /**
     * The tests rely on the empty query matching every stored meal, so size() counts all meals.
     */
    static SparseArray meals() {
        return DataCenter.getInstance().searchMeals("");
    }

    /** Opens the chooser of recent meals, picks the row and presses OK. */
    static void chooseCause(MainActivity activity, int row) {
        click(activity, R.id.imageButtonAddCause);
        // setItemChecked marks the row as chosen without firing a click on it.
        dialog().getListView().setItemChecked(row, true);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static ListView causes(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listViewCauses);
    }

    @Test
    public void recordMeal_storesTheMealAndRemembersTheRestaurant() {
        MainActivity activity = launch();
        click(activity, R.id.buttonRecordMeal);
        type(activity, R.id.textViewMeal, "Pad Thai");
        type(activity, R.id.textViewRestaurant, "Thai House");
        type(activity, R.id.textViewMealDetails, "spicy");
        addIngredient(activity, "peanut");
        addIngredient(activity, "egg");
        click(activity, R.id.buttonSave);

        assertTrue(screen(activity) instanceof SelectorFragment);
        SparseArray meals = meals();
        assertEquals(1, meals.size());
        Meal meal = (Meal) meals.valueAt(0);
        assertEquals("Pad Thai", meal.name);
        assertEquals("Thai House", meal.restaurant);
        assertEquals("spicy", meal.details);
        // Ingredients are stored as one string, each followed by a semicolon, in the order they
        // were added.
        assertEquals("peanut;egg;", meal.ingredients);

        click(activity, R.id.buttonRecordMeal);
        AutoCompleteTextView restaurant = (AutoCompleteTextView) activity.findViewById(R.id.textViewRestaurant);
        // The restaurant field now suggests the restaurant just saved, and only it, since only one
        // has been stored.
        assertEquals(1, restaurant.getAdapter().getCount());
        assertEquals("Thai House", restaurant.getAdapter().getItem(0));
    }

    @Test
    public void recordMeal_rules() {
        MainActivity activity = launch();
        click(activity, R.id.buttonRecordMeal);
        MealFragment fragment = (MealFragment) screen(activity);
        addIngredient(activity, "peanut");
        // A blank entry and a repeated peanut are both turned away, so only the first peanut
        // remains.
        addIngredient(activity, "  ");
        addIngredient(activity, "peanut");
        assertEquals(1, fragment.ingredients.size());

        // Fills the list straight to 50 entries, peanut plus item1 to item49, to reach the cap
        // without opening 49 dialogs.
        for (int i = 1; i < 50; i++) {
            fragment.ingredients.add("item" + i);
        }
        // A 51st ingredient is refused with a toast and the count stays at 50.
        addIngredient(activity, "egg");
        assertEquals(50, fragment.ingredients.size());
        assertEquals("No more than 50 ingredients", ShadowToast.getTextOfLatestToast());

        // Saving with a restaurant but no meal name must fail, stay on the same fragment and keep
        // what was typed.
        type(activity, R.id.textViewRestaurant, "Diner");
        click(activity, R.id.buttonSave);
        assertEquals(activity.getString(R.string.meal_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, meals().size());
        assertSame(fragment, screen(activity));
        assertEquals("Diner", ((TextView) activity.findViewById(R.id.textViewRestaurant)).getText().toString());

        type(activity, R.id.textViewMeal, "Soup");
        // Cancel drops the typed meal name: back on the home screen nothing has been stored.
        click(activity, R.id.buttonCancel);
        assertTrue(screen(activity) instanceof SelectorFragment);
        assertEquals(0, meals().size());
    }

    @Test
    public void recordReaction_storesItWithItsCauses() {
        MainActivity activity = launch();
        recordMeal(activity, "Pad Thai", "Thai House");
        click(activity, R.id.buttonReaction);
        chooseCause(activity, 0);
        // The chooser's adapter holds display strings, so getItem(0) equals the formatted "name
        // [restaurant]" text.
        assertEquals("Pad Thai [Thai House]", dialog().getListView().getAdapter().getItem(0));
        // Choosing the same meal a second time must not add a duplicate cause.
        chooseCause(activity, 0);
        assertEquals(1, causes(activity).getAdapter().getCount());
        // The causes adapter holds Meal objects (the last test casts its item to Meal), so the
        // label is read from getView rather than getItem.
        assertEquals("Pad Thai [Thai House]",
                ((TextView) causes(activity).getAdapter().getView(0, null, causes(activity))).getText().toString());
        type(activity, R.id.textViewReactionDetails, "hives");
        click(activity, R.id.buttonSave);

        assertTrue(screen(activity) instanceof SelectorFragment);
        // The new reaction is dated now, so the home counter reads 0.
        assertEquals("0", daysSince(activity));
        ArrayList rows = DataCenter.getInstance().searchMealsAndReactions("");
        assertEquals(1, rows.size());
        // Each row is a Pair whose second element is the reaction; one meal with one reaction
        // gives exactly one row.
        Reaction reaction = (Reaction) ((Pair) rows.get(0)).second;
        assertEquals("hives", reaction.details);
        // No force was picked on the screen, so the stored force is the default, Mild.
        assertEquals("Mild", reaction.force);

        click(activity, R.id.buttonReaction);
        AutoCompleteTextView details = (AutoCompleteTextView) activity.findViewById(R.id.textViewReactionDetails);
        // Reaction details saved before are offered as suggestions on the next reaction.
        assertEquals("hives", details.getAdapter().getItem(0));
    }

    @Test
    public void recordReaction_needsACauseAndCancelStoresNothing() {
        MainActivity activity = launch();
        // i runs from 0 to 10, storing 11 meals, so the chooser must cut its list to
        // max_meal_list_size entries.
        for (int i = 0; i <= 10; i++) {
            DataCenter.getInstance().addMeal(new Meal(null, System.currentTimeMillis(), "Meal " + i, "Diner", "", ""));
        }
        click(activity, R.id.buttonReaction);
        // Saving with no cause is refused with the field_required toast, and the reaction screen
        // stays.
        click(activity, R.id.buttonSave);
        assertEquals(activity.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof ReactionFragment);

        click(activity, R.id.imageButtonAddCause);
        assertEquals(activity.getResources().getInteger(R.integer.max_meal_list_size),
                dialog().getListView().getAdapter().getCount());
        // The negative button closes the chooser without choosing; the next line then picks a
        // cause before Cancel.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        chooseCause(activity, 0);
        click(activity, R.id.buttonCancel);
        assertTrue(screen(activity) instanceof SelectorFragment);
        // After Cancel no reaction is stored, so the newest meal comes back paired with a reaction
        // whose id is -1.
        assertEquals(-1, ((Reaction) ((Pair) DataCenter.getInstance().searchMealsAndReactions("").get(0)).second).id.intValue());
    }

    @Test
    public void recordReaction_addNewMealReturnsWithItAsACause() {
        MainActivity activity = launch();
        DataCenter.getInstance().addMeal(new Meal(null, System.currentTimeMillis() - 3600000, "Burger", "Diner", "", ""));
        click(activity, R.id.buttonReaction);
        click(activity, R.id.imageButtonAddCause);
        // The neutral button leaves the chooser for the meal screen to create a new meal.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen(activity) instanceof MealFragment);
        type(activity, R.id.textViewMeal, "Pad Thai");
        type(activity, R.id.textViewRestaurant, "Thai House");
        type(activity, R.id.textViewMealDetails, "spicy");
        addIngredient(activity, "peanut");
        click(activity, R.id.buttonSave);

        // A meal saved from this path returns to the reaction screen, not home, with the new meal
        // already chosen as the only cause.
        assertTrue(screen(activity) instanceof ReactionFragment);
        assertEquals(1, causes(activity).getAdapter().getCount());
        Meal cause = (Meal) causes(activity).getAdapter().getItem(0);
        assertEquals("Pad Thai", cause.name);
        assertEquals("spicy", cause.details);
        assertEquals("peanut;", cause.ingredients);
        click(activity, R.id.buttonSave);
        assertTrue(screen(activity) instanceof SelectorFragment);
        ArrayList rows = DataCenter.getInstance().searchMealsAndReactions("thai");
        // An id above 0 shows the reaction was stored and linked to the Pad Thai meal that the
        // thai query finds.
        assertTrue(((Reaction) ((Pair) rows.get(0)).second).id > 0);
    }
}
