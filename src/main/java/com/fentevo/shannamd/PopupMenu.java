/*
 * Shows a dropdown menu of navigation choices under a given button and opens or closes it on
 * alternate calls, tracked by the "temp" boolean in the default shared preferences. The
 * constructor inflates the menu layout into a window held in a static field. showPopup wires the
 * four menu items and then toggles that window. Each item clears "temp", stores its choices,
 * closes the window and starts the next screen.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupMenu {

	Activity activity;
	Button button;
	/**
	 * Every write through this editor is followed by commit, which stores the values synchronously
	 * before the next screen starts.
	 */
	SharedPreferences.Editor sha;

	LayoutInflater layoutInflater;
	/**
	 * Static, so each new PopupMenu replaces the window that every instance's showPopup shows or
	 * dismisses.
	 */
	public static PopupWindow popupWindow;
	View popupView;

	public PopupMenu(Activity acti, Button button) {
		activity = acti;
		this.button = button;
		sha = PreferenceManager.getDefaultSharedPreferences(acti).edit();
		layoutInflater = (LayoutInflater) activity
				.getBaseContext()
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.popup, null);
		popupWindow = new PopupWindow(popupView,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Meant to run on each button tap; setting the listeners again replaces the earlier ones
	 * rather than adding more.
	 */
	public void showPopup() {
		TextView recent = (TextView) popupView.findViewById(R.id.text1);
		recent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("Click :", "Recent");
				// Clearing "temp" before leaving makes the first showPopup call on the next screen
				// show the menu instead of dismissing it.
				sha.putBoolean("temp", false);
				sha.commit();
				popupWindow.dismiss();
				activity.startActivity(new Intent(activity, Home.class));
			}
		});

		TextView unanswered = (TextView) popupView.findViewById(R.id.text3);
		unanswered.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sha.putBoolean("temp", false);
				// Only the MoreQuestion items write "type" and "Heding"; Recent leaves both as
				// they were.
				sha.putString("type", "unanswered");
				sha.putString("Heding", "Unanswered");
				sha.commit();
				popupWindow.dismiss();
				activity.startActivity(new Intent(activity, MoreQuestion.class));
			}
		});

		TextView recently = (TextView) popupView.findViewById(R.id.text4);
		recently.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("Click :", "recent replies");
				sha.putBoolean("temp", false);
				sha.putString("type", "answers");
				sha.putString("Heding", "Recent Replies");
				sha.commit();
				popupWindow.dismiss();
				activity.startActivity(new Intent(activity, MoreQuestion.class));
			}
		});

		TextView myQuestion = (TextView) popupView.findViewById(R.id.text5);
		myQuestion.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("Click :", "my questions");
				sha.putBoolean("temp", false);
				sha.putString("type", "myquestions");
				sha.putString("Heding", "My Questions");
				sha.commit();
				popupWindow.dismiss();
				activity.startActivity(new Intent(activity, MoreQuestion.class));
			}
		});

		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// "temp" toggles between showing and hiding the popup; a popup that went with its screen is
		// shown again.
		if (shared.getBoolean("temp", false) && popupWindow.isShowing()) {
			// Trace: first tap, "temp" false, goes to the else branch, stores true and shows the
			// menu; second tap, "temp" true and the menu showing, stores false and dismisses it.
			sha.putBoolean("temp", false);
			sha.commit();
			Log.v("temp", "true");
			popupWindow.dismiss();
		}

		else {
			sha.putBoolean("temp", true);
			sha.commit();
			Log.v("temp", "false");
			// Placed 30 pixels right of and 3 pixels below the button's bottom-left corner.
			popupWindow.showAsDropDown(button, 30, 3);
		}
	}

}
