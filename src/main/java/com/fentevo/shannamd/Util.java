/*
 * Helper that hides the on-screen keyboard for the window a given view belongs to.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {
	

	
	 public static void hideSoftKeyboard(View view) {
	        InputMethodManager inputMethodManager = 
	            (InputMethodManager) view.getContext().getSystemService(
	                Activity.INPUT_METHOD_SERVICE);
	        // HIDE_NOT_ALWAYS leaves the keyboard showing if it was forced open with SHOW_FORCED.
	        inputMethodManager.hideSoftInputFromWindow(
	            view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }

}
