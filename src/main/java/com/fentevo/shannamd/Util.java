package com.fentevo.shannamd;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {
	

	
	 /**
	  * Any view in the window works, since only its window token is used.
	  */
	 public static void hideSoftKeyboard(View activity) {
	        InputMethodManager inputMethodManager = 
	            (InputMethodManager) activity.getContext().getSystemService(
	                Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(
	            activity.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }

}
