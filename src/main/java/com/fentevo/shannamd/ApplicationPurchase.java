package com.fentevo.shannamd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import store.AppStore;

/**
 * Signing up needs the application purchased: the purchase button asks the app store, and only a
 * purchase opens the registration form.
 */
public class ApplicationPurchase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_application);

		((Button) findViewById(R.id.purchase_app)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppStore.isPurchased(getPackageName())) {
					startActivity(new Intent(ApplicationPurchase.this, Register.class));
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(ApplicationPurchase.this);
					alert.setMessage("The application has not been purchased.");
					alert.setPositiveButton("Ok", null);
					alert.create().show();
				}
			}
		});
	}
}
