package com.fentevo.shannamd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewQuestionTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void aQuestion() throws Exception {
		backend.register("doctor@clinic.example", "Doctor");
		backend.register("pat@mail.example", "Patricia");
		backend.call("askquestion.php", "title", "Headache", "tags", "head pain", "description", "<p>Since Monday.</p>",
				"user_id", "2", "status", "Public");
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("device-1");
	}

	ViewQuestion open(String userId, String postId) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user_id", userId)
				.putString("postid", postId).putString("Home", "Home").commit();
		ViewQuestion view = Robolectric.buildActivity(ViewQuestion.class).setup().get();
		Backend.await(() -> view.title.getText().length() > 0);
		return view;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Question 2, asked through the app's own upload with a 7 by 5 picture. */
	static void askWithAPicture() {
		AskQuestion.bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		AskQuestion.image = true;
		AskQuestion.video = false;
		new ServerConnection(RuntimeEnvironment.getApplication()).askQuestion("2", "Patricia", "pat@mail.example", "Rash",
				"Public", "On the arm.", "rash.png", "skin", "png");
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsQuestionWithItsPictureAndAnswers() throws Exception {
		askWithAPicture();
		backend.call("comment.php", "post_id", "2", "user_id", "1", "comments", "Use the cream.");

		ViewQuestion view = open("2", "2");
		ImageView picture = (ImageView) view.findViewById(R.id.show_this_image);
		Backend.await(() -> picture.getVisibility() == View.VISIBLE);
		assertEquals(7, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals("Rash", text(view.findViewById(android.R.id.content), R.id.txtPostTitle));
		assertEquals("Patricia", text(view.findViewById(android.R.id.content), R.id.txtAskedBy));
		assertEquals("skin...", text(view.findViewById(android.R.id.content), R.id.txtTags));
		assertEquals("1", text(view.findViewById(android.R.id.content), R.id.txtViews));
		assertEquals("", text(view.findViewById(android.R.id.content), R.id.txtAnswer));
		assertEquals("Public", text(view.findViewById(android.R.id.content), R.id.txtCategory));
		assertEquals("On the arm.", text(view.findViewById(android.R.id.content), R.id.txtContent));

		ViewGroup rows = (ViewGroup) view.findViewById(R.id.comment_row);
		assertEquals(1, rows.getChildCount());
		View row = rows.getChildAt(0);
		assertEquals("Doctor", text(row, R.id.txtTitle));
		assertEquals("Use the cream.", text(row, R.id.txtContent));
		assertEquals("0 votes", text(row, R.id.txtVotes));
		assertNotNull(((ImageView) row.findViewById(R.id.imgUserThumb)).getDrawable());

		view.findViewById(R.id.btnBack).performClick();
		assertEquals(Home.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDeviceVotesOnceOnAnAnswer() throws Exception {
		backend.call("comment.php", "post_id", "1", "user_id", "1", "comments", "Drink water.");
		ViewQuestion view = open("2", "1");
		LinearLayout buttons = (LinearLayout) view.findViewById(R.id.buttons_);
		backend.stall(3000);
		long start = System.currentTimeMillis();
		buttons.getChildAt(buttons.getChildCount() - 2).performClick();
		assertTrue(System.currentTimeMillis() - start < 2000);
		Backend.awaitAlert("Your vote saved successfully.");
		ok();
		ViewGroup rows = (ViewGroup) view.findViewById(R.id.comment_row);
		Backend.await(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.txtVotes).equals("1 votes"));

		buttons = (LinearLayout) rows.getChildAt(0).findViewById(R.id.buttons_);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		Backend.awaitAlert("You've already voted on this answer.");
		backend.after();
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		Backend.awaitAlert("Your vote could not be saved.");
	}

	@Test
	public void picturesThatCannotBeFetchedAreLeftOut() throws Exception {
		askWithAPicture();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("postid", "2").commit();
		backend.signal("STOP");
		ViewQuestion view = Robolectric.buildActivity(ViewQuestion.class).setup().get();
		backend.signal("CONT");
		Backend.awaitEnd(ViewQuestion.threadView.class);
		backend.after();
		Backend.awaitAlert("File is not supported.");
		assertNull(view.getBitmap(""));
	}

	@Test
	public void theDoctorAndTheAnsweredAskerReply() throws Exception {
		assertFalse(open("2", "1").post_submit.isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ViewQuestion view = open("1", "1");
		assertEquals(View.VISIBLE, view.post_submit.getVisibility());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view.findViewById(R.id.add_comment).performClick();
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		((EditText) view.findViewById(R.id.comment_text)).setText("Rest today. Отдыхайте.");
		view.findViewById(R.id.add_comment).performClick();
		Backend.awaitAlert("Comment posted successfully.");
		ok();
		ViewGroup rows = (ViewGroup) view.findViewById(R.id.comment_row);
		Backend.await(() -> rows.getChildCount() == 1);
		assertEquals("Rest today. Отдыхайте.", text(rows.getChildAt(0), R.id.txtContent));
		assertEquals("Doctor", text(rows.getChildAt(0), R.id.txtTitle));

		assertEquals(View.VISIBLE, open("2", "1").post_submit.getVisibility());
	}

	@Test
	public void answerAdapterSendsVotesAndReportsTheServersAnswer() throws Exception {
		backend.call("comment.php", "post_id", "1", "user_id", "1", "comments", "Sleep.");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> points = new ArrayList<>(Arrays.asList("0"));
		AdapterAnswerView adapter = new AdapterAnswerView(activity, new ArrayList<>(Arrays.asList("Doctor")),
				new ArrayList<>(Arrays.asList("today")), new ArrayList<>(Arrays.asList("Sleep.")), points,
				new ArrayList<Bitmap>(Arrays.asList((Bitmap) null)), new ArrayList<>(Arrays.asList(1)));
		View row = adapter.getView(0, null, null);
		assertEquals("Sleep.", text(row, R.id.txtContent));
		backend.stall(3000);
		long start = System.currentTimeMillis();
		row.findViewById(R.id.btnDislike).performClick();
		assertTrue(System.currentTimeMillis() - start < 2000);
		Backend.awaitAlert("Your vote saved successfully.");
		assertEquals("-1", points.get(0));
		row.findViewById(R.id.btnLike).performClick();
		Backend.awaitAlert("You have already voted this answer.");
		backend.after();
		row.findViewById(R.id.btnLike).performClick();
		Backend.awaitAlert("Your vote could not be saved.");
	}
}
