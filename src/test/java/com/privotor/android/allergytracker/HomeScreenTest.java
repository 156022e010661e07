/*
 * Robolectric tests of the home screen, plus the launch, idle, click and lookup helpers that the
 * other test classes import statically. launch builds a fresh MainActivity and drains the main
 * looper, and click idles again afterwards, so fragment transactions and posted results have
 * landed before an assertion reads the screen. screen returns whichever fragment fills
 * R.id.container, which is how every test tells which screen is showing.
 */
package com.privotor.android.allergytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static MainActivity launch() {
        // AsyncTasks run at once, and their results reach the screen when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume with no saved state, so
        // onCreate adds the SelectorFragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView in child order, or null
     * when the subtree holds none.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String daysSince(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.days_since_text)).getText().toString();
    }

    @Test
    public void launch_showsHomeScreenAndEachButtonOpensItsScreen() {
        MainActivity activity = launch();
        assertTrue(screen(activity) instanceof SelectorFragment);
        assertEquals("0", daysSince(activity));
        // The circle is square, so once it is laid out the text takes the full size.
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        // The integer resource is in sp while getTextSize is in pixels, so it is scaled by
        // scaledDensity, with half a pixel of tolerance for rounding.
        assertEquals(activity.getResources().getInteger(R.integer.days_since_text_size) * sp,
                ((TextView) activity.findViewById(R.id.days_since_text)).getTextSize(), 0.5f);
        System.out.println("Home screen: " + daysSince(activity) + " days since the last reaction");

        int[] buttons = { R.id.buttonRecordMeal, R.id.buttonReaction, R.id.buttonSearch };
        Class<?>[] screens = { MealFragment.class, ReactionFragment.class, SearchFragment.class };
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(screens[i], screen(activity).getClass());
            // Each opened screen must return to the home screen on Back, so every pass of the loop
            // starts from the same state.
            activity.onBackPressed();
            idle();
            assertTrue(screen(activity) instanceof SelectorFragment);
        }
        click(activity, R.id.buttonHelp);
        assertEquals(activity.getString(R.string.help_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void daysSince_countsFromTheNewestReaction() {
        launch();
        // Three days plus one extra minute back: 3 × 24 × 3600 × 1000 = 259,200,000 ms, then
        // 60,000 ms more, so a count of whole days gives 3; 1000L makes the product long.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000;
        DataCenter.getInstance().addReaction(new Reaction(new ArrayList(), threeDaysAgo, "Mild", ""));
        // A second launch builds a new activity, so the home screen counts again from the stored
        // reaction rather than showing the earlier 0.
        assertEquals("3", daysSince(launch()));
    }

    @Test
    public void homeSearchBar_opensSearchWithTheSubmittedQuery() {
        MainActivity activity = launch();
        // The second argument true submits the query, as pressing search on the keyboard would.
        searchView(activity.getWindow().getDecorView()).setQuery("pizza", true);
        idle();
        Fragment search = screen(activity);
        assertTrue(search instanceof SearchFragment);
        assertEquals("pizza", search.getArguments().getString("search"));
    }
}
