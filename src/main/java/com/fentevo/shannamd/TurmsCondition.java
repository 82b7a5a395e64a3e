/*
 * Terms screen that fills four text views from string resources and wires a back button to behave
 * like the device back key.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TurmsCondition extends Activity {

	protected Button back;
	TextView first,second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turms);
		TextView first=	((TextView) findViewById(R.id.firsttext));
		first.setText(getResources().getString(R.string.first));
		TextView second=	((TextView) findViewById(R.id.secondtext));
		second.setText(getResources().getString(R.string.second));
		TextView third=	((TextView) findViewById(R.id.thirdtext));
		third.setText(getResources().getString(R.string.third));
		TextView fourth=	((TextView) findViewById(R.id.fourthtext));
		fourth.setText(getResources().getString(R.string.fourth));
		back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The default onBackPressed finishes this activity and returns to the previous
				// screen.
				onBackPressed();
				
			}
		});
	}
}
