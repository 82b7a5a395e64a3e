package com.fentevo.shannamd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public Backend backend = new Backend();

	SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();

	void submit(String email, String password) {
		((EditText) signIn.findViewById(R.id.editEmail)).setText(email);
		((EditText) signIn.findViewById(R.id.editPassword)).setText(password);
		signIn.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void registeredAccountSignsInAndOpensHome() throws Exception {
		backend.register("doctor@clinic.example", "Doctor");
		backend.register("pat@mail.example", "Pat");
		submit("pat@mail.example ", "secret");
		Backend.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);

		assertEquals(Home.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(signIn);
		assertEquals("2", prefs.getString("user_id", null));
		assertEquals("Pat", prefs.getString("name", null));
		assertEquals("pat@mail.example", prefs.getString("email", null));
		assertEquals("pat@mail.example", prefs.getString("userName", null));
	}

	@Test
	public void eachFailureIsShownAsItsAlert() throws Exception {
		submit(" ", "secret");
		assertEquals("Email address is required.", Backend.alert());
		submit("pat@mail.example", "");
		assertEquals("Password is required.", Backend.alert());

		backend.register("pat@mail.example", "Pat");
		submit("pat@mail.example", "wrong");
		Backend.awaitAlert("Invalid email or password.");

		ConnectivityManager cm = (ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		submit("pat@mail.example", "secret");
		assertEquals("Internet service not available.", Backend.alert());
	}

	@Test
	public void callIconCallsForHelp() {
		signIn.findViewById(R.id.callbtn).performClick();
		Intent call = shadowOf(signIn).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5555550100", call.getDataString());
	}
}
