/*
 * Contact form screen that checks its fields, then emails them and the message through GMailSender
 * on a background thread while a spinner is shown. The worker posts the outcome back to the UI
 * thread, which clears the spinner and shows an alert. Ok after success, the Back button and the
 * system back key each start SignIn. Dialog id 1 ties showDialog, onCreateDialog and removeDialog
 * to the same spinner.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendMail extends Activity {

	protected EditText user_name, lastname, email, phone, city, state, zipcode,
			body;

	protected String FirstName, LastName, Email, Phone, City, State, Zip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmail);

		user_name = (EditText) findViewById(R.id.user_name);
		lastname = (EditText) findViewById(R.id.lastname);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		city = (EditText) findViewById(R.id.city);
		state = (EditText) findViewById(R.id.state);
		zipcode = (EditText) findViewById(R.id.zipcode);
		body = (EditText) findViewById(R.id.emailbody);

		Button submit = (Button) findViewById(R.id.submit);

		submit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// validate shows its own alert for the first problem, so a failed check needs
				// nothing more here.
				if (validate() == true) {

					// Id 1 makes onCreateDialog build the spinner; removeDialog(1) in the result
					// callback clears it.
					showDialog(1);

					// send the mail off the UI thread
					new Thread(new Runnable() {
						public void run() {
							String myemail = email.getText().toString();
							String myusername = user_name.getText().toString();
							String mylastname = lastname.getText().toString();
							String myphone = phone.getText().toString();
							String mycity = city.getText().toString();
							String mystate = state.getText().toString();
							String myzipcode = zipcode.getText().toString();
							String mybody = body.getText().toString();
							// The message comes first, indented by spaces, then a blank line and
							// one "Label : value" line per field, for example "City     : Austin".
							String emailbody = "           " + mybody
									+ "\n\nEmail    : " + myemail
									+ "\nUsername : " + myusername
									+ "\nLastname : " + mylastname
									+ "\nPhone    : " + myphone
									+ "\nCity     : " + mycity
									+ "\nState    : " + mystate
									+ "\nZipcode  : " + myzipcode + "\n";
							// Stays true only if both the sender's constructor and sendMail return
							// without throwing.
							boolean ok = true;
							try {
								GMailSender sender = new GMailSender(
										"sender@mail.example",
										"YOUR_PASSWORD");
								sender.sendMail(
										"ShannaMD",
										emailbody,
										"sender@mail.example",
										"support@clinic.example");
							} catch (Exception e) {
								// A failed send is logged and reported in the alert below.
								ok = false;
								Log.e("SendMail", e.getMessage(), e);
							}
							// Copied into a final local so the anonymous Runnable below can
							// capture it.
							final boolean sent = ok;

							// Dialogs must be created and removed on the UI thread, so the result
							// is posted there.
							runOnUiThread(new Runnable() {
								public void run() {

									// Removed before the finishing check, so the spinner is
									// cleared even when no alert follows.
									removeDialog(1);
									// The user may have left the screen while the mail was sent.
									if (isFinishing()) {
										return;
									}

									AlertDialog.Builder alertDialog;

									alertDialog = new AlertDialog.Builder(
											SendMail.this);

									alertDialog.setTitle("Alert");

									alertDialog
											.setMessage(sent ? "Email has been sent successfully." : "Email could not be sent.");
									// After a failure Ok leaves the form as it is, so it can be sent again.
									alertDialog
											.setNegativeButton(
													"Ok",
													!sent ? null : new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															startActivity(new Intent(
																	SendMail.this,
																	SignIn.class));
														}
													});

									alertDialog.show();
								}
							});
						}
					}).start();

				}

			}
		});

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				startActivity(new Intent(SendMail.this, SignIn.class));

			}
		});

	}

	/**
	 * The default back handling finishes this screen; SignIn is started after it.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		startActivity(new Intent(SendMail.this, SignIn.class));

	}

	private Pattern pattern;
	private Matcher matcher;

	/**
	 * Checks the fields in a fixed order (first name, last name, message, city, state, zip, email,
	 * phone, then email format) and alerts only the first problem. Returns true only when every
	 * field is non-empty and the email matches the pattern.
	 */
	protected boolean validate() {

		pattern = Pattern.compile(".+@.+\\.[a-z]+");
		matcher = pattern.matcher(email.getText().toString());

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setNeutralButton("OK", null);

		// Only exactly empty text fails, so a field holding just spaces passes.
		if (user_name.getText().toString().equals("")) {
			alert.setMessage("Please enter first name.");
			alert.create().show();
		} else if (lastname.getText().toString().equals("")) {
			alert.setMessage("Please enter last name.");
			alert.create().show();
		} else if (body.getText().toString().equals("")) {
			alert.setMessage("Please enter email message.");
			alert.create().show();
		} else if (city.getText().toString().equals("")) {
			alert.setMessage("Please enter city name.");
			alert.create().show();
		} else if (state.getText().toString().equals("")) {
			alert.setMessage("Please enter state name.");
			alert.create().show();
		} else if (zipcode.getText().toString().equals("")) {
			alert.setMessage("Please enter zipcode.");
			alert.create().show();
		} else if (email.getText().toString().equals("")) {
			alert.setMessage("Please enter email address.");
			alert.create().show();
		} else if (phone.getText().toString().equals("")) {
			alert.setMessage("Please enter phone number.");
			alert.create().show();
		} else if (!matcher.matches()) {
			alert.setMessage("Please enter valide email address.");
			alert.create().show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setIndeterminate(true);
		// Cancelling only hides the spinner; the send thread keeps running and still shows its
		// alert, unless the screen has been left by then.
		loadingDialog.setCancelable(true);
		return loadingDialog;

	}
}
