/*
 * Drives SendMail under Robolectric against a GreenMail SMTP server with authentication turned
 * off. The mail.smtp.host and mail.smtp.port system properties point the sender at that server, or
 * at a closed port. The tests cover the complete message, the order of the checks on the form, and
 * what a failed send does while the form is open and after leaving it.
 */
package com.fentevo.shannamd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {
	@Rule
	public GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	/**
	 * JUnit creates a new test object for each test, so each test gets a fresh activity.
	 */
	SendMail send = Robolectric.buildActivity(SendMail.class).setup().get();

	void fill(int id, String text) {
		((EditText) send.findViewById(id)).setText(text);
	}

	/**
	 * Fills every input that the form checks, with a valid address, and submits once.
	 */
	void submitAll() {
		fill(R.id.user_name, "Pat");
		fill(R.id.lastname, "Lee");
		fill(R.id.email, "pat@mail.example");
		fill(R.id.phone, "5551234");
		fill(R.id.city, "Springfield");
		fill(R.id.state, "IL");
		fill(R.id.zipcode, "62701");
		fill(R.id.emailbody, "Please call me.");
		send.findViewById(R.id.submit).performClick();
	}

	@Test
	public void sendsTheMessageToSupport() throws Exception {
		// The host and port must be set before submitting, because the sender reads them when it
		// is created.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		submitAll();
		Backend.awaitAlert("Email has been sent successfully.");

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("support@clinic.example", received[0].getAllRecipients()[0].toString());
		assertEquals("ShannaMD", received[0].getSubject());
		String body = GreenMailUtil.getBody(received[0]);
		// The body begins with the message, indented, followed by labelled lines separated by
		// CRLF.
		assertTrue(body, body.startsWith("           Please call me.\r\n\r\nEmail    : pat@mail.example\r\nUsername : Pat"));
		assertTrue(body, body.contains("Zipcode  : 62701"));

		// On the success alert, the negative button leads to SignIn.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.await(() -> shadowOf(send).peekNextStartedActivity() != null);
		assertEquals(SignIn.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachMissingFieldThenABadAddressIsReportedInOrder() throws Exception {
		// The arrays follow the order in which the form reports missing inputs, which differs from
		// the order used in submitAll.
		int[] fields = { R.id.user_name, R.id.lastname, R.id.emailbody, R.id.city, R.id.state, R.id.zipcode, R.id.email, R.id.phone };
		String[] messages = { "first name", "last name", "email message", "city name", "state name", "zipcode",
				"email address", "phone number" };
		for (int i = 0; i < fields.length; i++) {
			send.findViewById(R.id.submit).performClick();
			assertEquals("Please enter " + messages[i] + ".", Backend.alert());
			// The text filled into each field passes the emptiness check, but as an address it
			// fails the final format check.
			fill(fields[i], "pat@mail");
		}
		send.findViewById(R.id.submit).performClick();
		assertEquals("Please enter valide email address.", Backend.alert());
		Thread.sleep(500);
		// After the wait, no message may have reached the server.
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void aFailedSendIsReportedOnTheFormAndNotAfterLeavingIt() throws Exception {
		System.setProperty("mail.smtp.host", "localhost");
		// Nothing listens on port 1, so the send fails and the failure alert appears.
		System.setProperty("mail.smtp.port", "1");
		submitAll();
		Backend.awaitAlert("Email could not be sent.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// On the failure alert the same button stays on the form.
		assertNull(shadowOf(send).getNextStartedActivity());

		// Second round: the progress dialog is cancelled and the screen is left while the send is
		// still running.
		send.findViewById(R.id.submit).performClick();
		ShadowDialog.getLatestDialog().cancel();
		send.onBackPressed();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the late failure returns, no alert may be showing for the screen that was left.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
