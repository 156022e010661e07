/*
 * Hides the soft keyboard by asking the input method service to hide input for the window of the
 * activity's focused view. It does nothing when the service is unavailable or no view has focus.
 */
package com.privotor.android.allergytracker;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of the focused view.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context, Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }         
    }   
}
