package com.fentevo.shannamd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {
	SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();

	/** Clicks the view in the activity and starts the activity that it asks for. */
	static Activity open(Activity from, int view) throws Exception {
		from.findViewById(view).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	static String next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next.getComponent() == null ? next.getAction() + " " + next.getDataString() : next.getComponent().getClassName();
	}

	@Test
	public void consultationIsRequestedByPhone() throws Exception {
		Activity consult = open(signIn, R.id.phonecontact);
		consult.findViewById(R.id.make_call).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:5555550100", next(consult));
		consult.findViewById(R.id.btnSignin).performClick();
		assertEquals(SignIn.class.getName(), next(consult));
	}

	@Test
	public void aboutShowsTheTextWithThePicture() throws Exception {
		Activity about = open(signIn, R.id.ImageView01);
		String page = shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<img src=\"file:///android_res/drawable/shanna.png\""));
		assertTrue(page.contains("stay in contact with their doctor"));
		about.findViewById(R.id.btnBack).performClick();
		assertEquals(SignIn.class.getName(), next(about));
		about.onBackPressed();
		assertEquals(SignIn.class.getName(), next(about));
	}

	@Test
	public void hideSoftKeyboardHidesIt() {
		EditText field = (EditText) signIn.findViewById(R.id.editEmail);
		InputMethodManager keyboard = (InputMethodManager) signIn.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(field, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		Util.hideSoftKeyboard(field);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
