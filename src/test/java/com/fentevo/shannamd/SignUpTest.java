package com.fentevo.shannamd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import store.AppStore;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	@Rule
	public Backend backend = new Backend();

	Register form = Robolectric.buildActivity(Register.class).setup().get();

	@After
	public void notPurchased() {
		AppStore.setPurchased(false);
	}

	void fill(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	void fillAll(String email) {
		int[] ids = { R.id.user_name, R.id.lastname, R.id.address, R.id.city, R.id.state, R.id.zipcode, R.id.phone };
		for (int id : ids) {
			fill(id, "Pat");
		}
		fill(R.id.email, email);
		fill(R.id.pass, "secret");
		fill(R.id.conform, "secret");
		((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
	}

	@Test
	public void signUpOpensTheFormOnlyOncePurchased() {
		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		signIn.findViewById(R.id.btnSignup).performClick();
		Intent started = shadowOf(signIn).getNextStartedActivity();
		ApplicationPurchase purchase = Robolectric.buildActivity(ApplicationPurchase.class, started).setup().get();
		purchase.findViewById(R.id.purchase_app).performClick();
		assertEquals("The application has not been purchased.", Backend.alert());
		assertNull(shadowOf(purchase).getNextStartedActivity());

		AppStore.setPurchased(true);
		purchase.findViewById(R.id.purchase_app).performClick();
		assertEquals(Register.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registeredAccountSignsIn() throws Exception {
		fillAll("pat@mail.example");
		form.findViewById(R.id.submit).performClick();
		Backend.awaitAlert("Your account has been created. Please sign in.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(SignIn.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		((EditText) signIn.findViewById(R.id.editEmail)).setText("pat@mail.example");
		((EditText) signIn.findViewById(R.id.editPassword)).setText("secret");
		signIn.findViewById(R.id.btnSubmit).performClick();
		Backend.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

		form.findViewById(R.id.submit).performClick();
		Backend.awaitAlert("This email is already registered.");
	}

	@Test
	public void eachMistakeIsReportedAndNothingSent() throws Exception {
		int[] ids = { R.id.user_name, R.id.lastname, R.id.address, R.id.city, R.id.state, R.id.zipcode, R.id.phone,
				R.id.email, R.id.pass, R.id.conform };
		String[] names = { "first name", "last name", "address", "city name", "state name", "zipcode", "phone number",
				"email address", "password", "password again" };
		for (int i = 0; i < ids.length; i++) {
			form.findViewById(R.id.submit).performClick();
			assertEquals("Please enter " + names[i] + ".", Backend.alert());
			fill(ids[i], "x");
		}
		fill(R.id.conform, "y");
		form.findViewById(R.id.submit).performClick();
		assertEquals("Passwords do not match.", Backend.alert());
		fill(R.id.conform, "x");
		form.findViewById(R.id.submit).performClick();
		assertEquals("Please agree to the terms and conditions.", Backend.alert());
		Thread.sleep(500);
		assertTrue(backend.register("x", "Pat").contains("\"userid\":\"1\""));
	}

	@Test
	public void termsShowTheFourTextsAndGoBack() {
		form.findViewById(R.id.terms).performClick();
		Intent started = shadowOf(form).getNextStartedActivity();
		TurmsCondition terms = Robolectric.buildActivity(TurmsCondition.class, started).setup().get();
		int[] ids = { R.id.firsttext, R.id.secondtext, R.id.thirdtext, R.id.fourthtext };
		int[] texts = { R.string.first, R.string.second, R.string.third, R.string.fourth };
		for (int i = 0; i < ids.length; i++) {
			String shown = ((TextView) terms.findViewById(ids[i])).getText().toString();
			assertEquals(terms.getString(texts[i]), shown);
			assertTrue(shown.startsWith((i + 1) + ". "));
		}
		terms.findViewById(R.id.btnBack).performClick();
		assertTrue(terms.isFinishing());
	}
}
