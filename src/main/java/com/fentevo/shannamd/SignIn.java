/*
 * Sign-in screen: it checks that email and password are filled in and that a network is active,
 * then shows a progress dialog and runs the login request on a background thread. The thread
 * stores the bracketed reply and the parsed user fields in this activity's fields, then posts to
 * the handler. On the main thread, the handler parses the reply again. On success it saves the
 * user to the default shared preferences and opens Home; otherwise it shows the server's error.
 * Image buttons open mail, the consultant request, the about screen and a phone call.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in thread writes response, userId, name and email, and the handler reads them once its
 * message arrives; username and password are looked up on each submit click before the thread
 * starts.
 */
public class SignIn extends Activity {
	Button btnHome, btnMore, btnAskQue, btnSign, btnSubmit;
	TextView btnSignUp;
	EditText username, password;
	AlertDialog.Builder alert;
	String response, userId, name, email;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(submit_onClick);

		btnSignUp = (TextView) findViewById(R.id.btnSignup);
		btnSignUp.setOnClickListener(signUp_onClick);
		
		//mail
				((ImageView) findViewById(R.id.mail))
						.setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings("unused")
							public void onClick(View v) {
								Intent mailIntent = new Intent(SignIn.this,
										SendMail.class);
								startActivity(mailIntent);

							}
						});
				// phone contact
				((ImageView) findViewById(R.id.phonecontact))
						.setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings("unused")
							public void onClick(View v) {
								Intent contactIntent = new Intent(SignIn.this,
										RequestConsultant.class);
								startActivity(contactIntent);

							}
						});
				// about image
				((ImageView) findViewById(R.id.ImageView01))
						.setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings("unused")
							public void onClick(View v) {
								Intent infotechIntent = new Intent(SignIn.this,
										AboutShannaMD.class);
								startActivity(infotechIntent);
							}
						});

				// callbtn for help
				((ImageView) findViewById(R.id.callbtn))
				.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("unused")
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which on Android requires the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:5555550100"));
						startActivity(callIntent);

					}
				});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks run in order and only the first failure is shown: blank email, then blank password,
	 * then no network; trim makes whitespace-only input count as blank.
	 */
	View.OnClickListener submit_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			username = (EditText) findViewById(R.id.editEmail);
			password = (EditText) findViewById(R.id.editPassword);

			if (username.getText().toString().trim().equals("")) {
				alert = new AlertDialog.Builder(SignIn.this);
				alert.setMessage("Email address is required.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			} else if (password.getText().toString().trim().equals("")) {
				alert = new AlertDialog.Builder(SignIn.this);
				alert.setMessage("Password is required.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			} else if (!isOnline()) {
				alert = new AlertDialog.Builder(SignIn.this);
				alert.setMessage("Internet service not available.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			} else {
				// Id 1 makes onCreateDialog build the progress dialog, and the handler removes it
				// by the same id when the thread reports back.
				showDialog(1);
				threadSignin signinThread = new threadSignin();
				signinThread.start();
			}
		}

	};

	/**
	 * Runs the network call off the main thread; the outcome reaches the handler only through the
	 * shared fields, since the posted message carries no data.
	 */
	class threadSignin extends Thread {
		public void run() {
			ServerConnection server = new ServerConnection(SignIn.this);
			
			response = server.getSignIn(username.getText().toString(), password.getText().toString());

			// Wrapping lets a single JSON object parse as a one-element array, so {"error":""}
			// becomes [{"error":""}]; response keeps this wrapped form, which the handler parses
			// again.
			response = "[" + response + "]";
			Log.v("response initial", response);
			try {
				JSONArray jar = new JSONArray(response);
				JSONObject jobject = jar.getJSONObject(0);				
				// The "userdata" value is expected to hold an object, which is wrapped and parsed
				// the same way to read userid, username and useremail.
				String userdata = "[" + jobject.getString("userdata") + "]";
				JSONArray jar1 = new JSONArray(userdata); 
				JSONObject jobject1 = jar1.getJSONObject(0);
				Log.v("email", jobject1.getString("useremail"));
				userId = jobject1.getString("userid");
				name = jobject1.getString("username");
				email = jobject1.getString("useremail");
				} catch (Exception e) {
					e.printStackTrace();
				}
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and its callback may touch views and dialogs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			removeDialog(1);

			try {
				JSONArray arr = new JSONArray(response);
				JSONObject jobject = arr.getJSONObject(0);
				// An empty "error" string means success; a missing "error" key or an unparsable
				// reply throws and falls to the "Server not available." branch.
				if (jobject.getString("error").equals("")) {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(SignIn.this).edit();
					// The stored user name is the trimmed email text.
					editor.putString("userName", username.getText().toString()
							.trim());
					Log.v("user Id", userId);
					editor.putString("user_id", userId);
					editor.putString("name", name);
					editor.putString("email", email);
					editor.commit();
					Intent i = new Intent(SignIn.this, Home.class);
					startActivity(i);
					// Finishing removes the sign-in screen, so going back from Home does not
					// return here.
					finish();
				} else {
					alert = new AlertDialog.Builder(SignIn.this);
					alert.setMessage(jobject.getString("error"));
					alert.setPositiveButton("Ok", null);
					alert.create().show();

				}
			} catch (Exception e) {
				// No reply, or one that is not JSON.
				e.printStackTrace();
				alert = new AlertDialog.Builder(SignIn.this);
				alert.setMessage("Server not available.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			}
		}
	};

	View.OnClickListener signUp_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The sign-up link opens ApplicationPurchase.
			Intent i = new Intent(SignIn.this, ApplicationPurchase.class);
			startActivity(i);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Logging in...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * True only when an active network exists and is connected or connecting; getActiveNetworkInfo
	 * returns null when there is none.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// super finishes this activity, and the intent then brings the device home screen to the
		// front.
		super.onBackPressed();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
