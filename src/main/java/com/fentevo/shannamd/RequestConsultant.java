/*
 * Offers two actions: one button phones the consultation number and the other opens SignIn.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Asks for a consultation by phone: its button calls the same number as SignIn's call icon.
 */
public class RequestConsultant extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_consultant);

		((Button) findViewById(R.id.make_call)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL starts the call directly, without showing the dialer first, and
				// needs the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:5555550100"));
				startActivity(callIntent);
			}
		});

		((Button) findViewById(R.id.btnSignin)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(RequestConsultant.this, SignIn.class));
				// finish() removes this screen, so pressing back from SignIn does not return here.
				finish();
			}
		});
	}
}
