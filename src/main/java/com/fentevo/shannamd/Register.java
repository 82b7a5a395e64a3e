/*
 * Creates an account from the registration form. The submit listener first runs validate, which
 * shows only the first problem it finds. When the form is valid, it shows progress dialog 1 and
 * calls ServerConnection.SignUp on a new thread. The thread sends the device id, the form values
 * and a birth date built from the picker. runOnUiThread then hands the reply back to the main
 * thread, where showResult reads its "error" field. The terms link opens TurmsCondition.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;

/**
 * The registration form: it checks the fields, then registers the account on a worker thread.
 */
public class Register extends Activity {

	/**
	 * Each field here is listed again in the same position inside validate's arrays.
	 */
	protected EditText user_name, lastname, address, city, state, zipcode, phone, email, pass, conform;
	protected RadioButton male;
	protected DatePicker datepicker;
	protected CheckBox agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		user_name = (EditText) findViewById(R.id.user_name);
		lastname = (EditText) findViewById(R.id.lastname);
		address = (EditText) findViewById(R.id.address);
		city = (EditText) findViewById(R.id.city);
		state = (EditText) findViewById(R.id.state);
		zipcode = (EditText) findViewById(R.id.zipcode);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		pass = (EditText) findViewById(R.id.pass);
		conform = (EditText) findViewById(R.id.conform);
		male = (RadioButton) findViewById(R.id.male);
		datepicker = (DatePicker) findViewById(R.id.datepicker);
		agree = (CheckBox) findViewById(R.id.checkBox1);

		findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Register.this, TurmsCondition.class));
			}
		});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validate()) {
					showDialog(1);
					new Thread(new Runnable() {
						public void run() {
							TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							// DatePicker months count from zero, so 1 is added: year 1990, month
							// 0, day 5 gives "1990-01-05".
							String birthdate = String.format("%04d-%02d-%02d", datepicker.getYear(),
									datepicker.getMonth() + 1, datepicker.getDayOfMonth());
							String first = user_name.getText().toString();
							// The first-name text is passed as both the fourth and the fifth
							// argument of SignUp.
							final String response = new ServerConnection(Register.this).SignUp(
									telephonyManager.getDeviceId(), email.getText().toString(),
									pass.getText().toString(), first, first, lastname.getText().toString(),
									phone.getText().toString(), male.isChecked() ? "male" : "female", birthdate,
									address.getText().toString(), city.getText().toString(),
									state.getText().toString(), zipcode.getText().toString());
							// Dialogs may only be touched on the main thread, so the reply is
							// posted there; response is final so that the inner Runnable can
							// capture it.
							runOnUiThread(new Runnable() {
								public void run() {
									removeDialog(1);
									showResult(response);
								}
							});
						}
					}).start();
				}
			}
		});
	}

	/** An empty "error" is success, which opens SignIn; any other error is shown as is. */
	void showResult(String response) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		try {
			// A reply that is not JSON, or that has no "error" key, throws here and ends in the
			// catch below, which reports that the server could not be reached.
			String error = new JSONObject(response).getString("error");
			if (error.equals("")) {
				alert.setMessage("Your account has been created. Please sign in.");
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Register.this, SignIn.class));
						// finish() removes the form, so pressing back from SignIn does not return
						// to it.
						finish();
					}
				});
			} else {
				alert.setMessage(error);
				alert.setPositiveButton("Ok", null);
			}
		} catch (Exception e) {
			alert.setMessage("The server could not be reached.");
			alert.setPositiveButton("Ok", null);
		}
		alert.create().show();
	}

	/** Reports only the first mistake, in the order of the form. */
	protected boolean validate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// One builder serves every message, and its neutral button only closes the alert.
		alert.setNeutralButton("OK", null);

		// fields and names are matched by index, so a new field needs an entry at the same
		// position in both arrays; a field with only spaces is not empty and passes.
		EditText[] fields = { user_name, lastname, address, city, state, zipcode, phone, email, pass, conform };
		String[] names = { "first name", "last name", "address", "city name", "state name", "zipcode", "phone number",
				"email address", "password", "password again" };
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getText().toString().equals("")) {
				alert.setMessage("Please enter " + names[i] + ".");
				alert.create().show();
				return false;
			}
		}
		// The passwords are compared only after every field is filled, and the terms box is
		// checked only after they match.
		if (!pass.getText().toString().equals(conform.getText().toString())) {
			alert.setMessage("Passwords do not match.");
			alert.create().show();
		} else if (!agree.isChecked()) {
			alert.setMessage("Please agree to the terms and conditions.");
			alert.create().show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored. The dialog can be cancelled, but the sign-up thread keeps running,
		// and showResult still shows the reply.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Registering...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
}
