/*
 * Runs AskQuestion under Robolectric against the local server from the Backend rule. Before each
 * test one user is registered and the preference keys that threadAsk reads are written. A pick is
 * simulated by answering the chooser intent with a file: URI. After the upload, each test reads
 * the stored post back through detail.php to check what the server kept.
 */
package com.fentevo.shannamd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {
	@Rule
	public Backend backend = new Backend();

	AskQuestion ask;

	@Before
	public void signedIn() throws Exception {
		// The user is registered before the activity starts, so the upload has an account to
		// belong to.
		backend.register("pat@mail.example", "Patricia");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_id", "1").putString("name", "Patricia").putString("email", "pat@mail.example").commit();
		// setup() takes the activity through create, start and resume, so the listeners are in
		// place.
		ask = Robolectric.buildActivity(AskQuestion.class).setup().get();
	}

	void fill(int id, String text) {
		((EditText) ask.findViewById(id)).setText(text);
	}

	@Test
	public void asksWithAPictureThatTheServerKeeps() throws Exception {
		// A 7 by 5 PNG is written so that the stored picture can later be recognised by its size.
		File file = new File(System.getProperty("java.io.tmpdir"), "rash.png");
		Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ask.findViewById(R.id.btnAddImage).performClick();
		// The click records the chooser intent, and receiveResult delivers the file URI to
		// onActivityResult as if the user had picked it.
		Intent pick = shadowOf(ask).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		fill(R.id.editTitle, "Rash");
		fill(R.id.editDescription, "On the arm.");
		fill(R.id.editTags, "skin");
		ask.findViewById(R.id.btnSubmit).performClick();
		// The upload runs on threadAsk, so awaitAlert keeps running the main looper until handler
		// shows the success alert.
		Backend.awaitAlert("Your question has been posted successfully.");
		// -1 is BUTTON_POSITIVE, the Ok button that opens Home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		// The new activity is recorded only after the click is handled on the looper, so the test
		// waits for it.
		Backend.await(() -> shadowOf(ask).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

		// The server starts empty for each test, so this question is post 1.
		JSONObject post = new JSONObject(backend.call("detail.php", "post_id", "1"));
		assertEquals("Rash", post.getString("post_title"));
		// The private radio button was never checked, so the question is public; the png type
		// comes from the file name.
		assertEquals("Public", post.getString("category"));
		assertEquals("png", post.getString("filetype"));
		BufferedImage stored = ImageIO.read(new URL(post.getString("post_image")));
		assertEquals(7, stored.getWidth());
		assertEquals(5, stored.getHeight());
	}

	@Test
	public void asksWithAVideoThatTheServerKeeps() throws Exception {
		File clip = new File(System.getProperty("java.io.tmpdir"), "clip.mp4");
		// 3000 bytes counting up and wrapping at 256 give a pattern that the byte-by-byte
		// comparison below can check.
		byte[] video = new byte[3000];
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) i;
		}
		Files.write(clip.toPath(), video);
		ask.findViewById(R.id.btnAddImage).performClick();
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		fill(R.id.editTitle, "Cough");
		fill(R.id.editDescription, "Listen.");
		((RadioButton) ask.findViewById(R.id.radioPrivate)).setChecked(true);
		ask.findViewById(R.id.btnSubmit).performClick();
		Backend.awaitAlert("Your question has been posted successfully.");

		JSONObject post = new JSONObject(backend.call("detail.php", "post_id", "1"));
		assertEquals("Private", post.getString("category"));
		assertTrue(post.getString("post_image").endsWith("videofile.mp4"));
		// The URL stored for the post is downloaded and must match the uploaded bytes exactly.
		assertArrayEquals(video, new URL(post.getString("post_image")).openStream().readAllBytes());
	}

	@Test
	public void emptyFieldsAndNoNetworkSendNothing() throws Exception {
		// Each submit fixes one more missing input, so each check must report its own message in
		// turn.
		ask.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Title is required.", Backend.alert());
		fill(R.id.editTitle, "Rash");
		ask.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Description is required.", Backend.alert());
		fill(R.id.editDescription, "On the arm.");
		ConnectivityManager cm = (ConnectivityManager) ask.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the online check fails, even though the title and description are
		// both filled.
		shadowOf(cm).setActiveNetworkInfo(null);
		ask.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Internet service not available.", Backend.alert());
		// The wait gives any worker thread that was started by mistake time to post, before the
		// test checks that the user's list is still "[]".
		Thread.sleep(500);
		assertTrue(backend.call("posts.php", "ptype", "latest", "user_id", "1").equals("[]"));
	}
}
