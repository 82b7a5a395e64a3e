/*
 * Lets a signed-in user post a question, optionally with one picture or video picked from a
 * content chooser. onActivityResult records the pick in fileName, fileType and the statics, and
 * the submit listener checks the title, the description and the network, in that order, before
 * anything is sent. The upload runs on a threadAsk worker while progress dialog 1 shows. The
 * worker leaves the reply in response, and handler shows the result on the main thread. A reply of
 * exactly "success" leads to Home; any other reply keeps the user on the form.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.net.URLConnection;

/**
 * Screen for asking a question, public or private, with an optional picture or video. The picked
 * file is kept in the statics that ServerConnection.askQuestion reads.
 */
public class AskQuestion extends Activity {
	/** The picture that askQuestion uploads. */
	public static Bitmap bitmap;
	/** The video that askQuestion uploads. */
	public static Uri videoUri;
	/**
	 * Set only by onActivityResult, where exactly one of the two becomes true; onCreate clears
	 * both, so until a file is picked neither is set.
	 */
	public static boolean image, video;

	EditText editTitle, editDescription, editTags;
	RadioButton radioPrivate;
	AlertDialog.Builder alert;
	/**
	 * fileName and fileType start empty, so a question without a file sends empty strings for
	 * both; response is written by the worker thread and read only by handler.
	 */
	String fileName = "", fileType = "", response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		bitmap = null;
		image = false;
		video = false;

		editTitle = (EditText) findViewById(R.id.editTitle);
		editDescription = (EditText) findViewById(R.id.editDescription);
		editTags = (EditText) findViewById(R.id.editTags);
		radioPrivate = (RadioButton) findViewById(R.id.radioPrivate);

		((Button) findViewById(R.id.btnAddImage)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("*/*");
				pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
				startActivityForResult(pick, 1);
			}
		});
		((Button) findViewById(R.id.btnSubmit)).setOnClickListener(submit_onClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI returns early, so any earlier pick stays in
		// place.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// The last path segment is the fallback name for when the provider has no display name; a
		// file URI ending in /rash.png gives "rash.png".
		fileName = uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				fileName = cursor.getString(0);
			}
			cursor.close();
		}
		String type = getContentResolver().getType(uri);
		// When the resolver reports no type, the type is guessed from the name; String.valueOf
		// turns a failed guess into the text "null", so the startsWith check below cannot throw.
		if (type == null) {
			type = String.valueOf(URLConnection.guessContentTypeFromName(fileName));
		}
		// Takes the text after the last dot: "rash.png" gives "png" and "a.tar.gz" gives "gz"; a
		// name without a dot gives "".
		fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
		video = type.startsWith("video/");
		// Anything that is not video/, including an unknown type, is treated as a picture.
		image = !video;
		try {
			if (video) {
				videoUri = uri;
			} else {
				// decodeStream returns null for data it cannot decode, and bitmap then stays null.
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			}
		} catch (Exception e) {
			// A read failure is only logged; the flags, fileName and fileType set above stay as
			// they are.
			Log.e("AskQuestion", "file not read", e);
		}
	}

	View.OnClickListener submit_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimming makes a title of only spaces count as empty; only the first failed check is
			// shown.
			if (editTitle.getText().toString().trim().equals("")) {
				alert = new AlertDialog.Builder(AskQuestion.this);
				alert.setMessage("Title is required.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			} else if (editDescription.getText().toString().trim().equals("")) {
				alert = new AlertDialog.Builder(AskQuestion.this);
				alert.setMessage("Description is required.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			} else if (!new ServerConnection(AskQuestion.this).isOnline()) {
				alert = new AlertDialog.Builder(AskQuestion.this);
				alert.setMessage("Internet service not available.");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			} else {
				// Dialog 1 is built by onCreateDialog and is removed again by handler once the
				// reply arrives.
				showDialog(1);
				new threadAsk().start();
			}
		}
	};

	class threadAsk extends Thread {
		public void run() {
			// Missing preference keys are sent as empty strings.
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(AskQuestion.this);
			ServerConnection server = new ServerConnection(AskQuestion.this);
			// The form fields are read on the worker thread; the status is "Private" only when
			// radioPrivate is checked, and "Public" otherwise.
			response = server.askQuestion(sh.getString("user_id", ""), sh.getString("name", ""),
					sh.getString("email", ""), editTitle.getText().toString(),
					radioPrivate.isChecked() ? "Private" : "Public", editDescription.getText().toString(),
					fileName, editTags.getText().toString(), fileType);
			// handler is created on the main thread together with the activity, so handleMessage
			// runs there; the message carries nothing, and handleMessage reads response instead.
			handler.sendMessage(handler.obtainMessage());
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			removeDialog(1);
			alert = new AlertDialog.Builder(AskQuestion.this);
			// Only the exact reply "success" counts as posted.
			if (response.equals("success")) {
				alert.setMessage("Your question has been posted successfully.");
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// finish() removes the form, so pressing back from Home does not return to
						// it.
						startActivity(new Intent(AskQuestion.this, Home.class));
						finish();
					}
				});
			} else {
				alert.setMessage("Your question could not be posted.");
				alert.setPositiveButton("Ok", null);
			}
			alert.create().show();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored. The dialog can be cancelled, but cancelling it does not stop
		// threadAsk, and handler still shows the result.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Posting question...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
}
