/*
 * Shows one question post and its comments, fetched by the post id stored under "postid" in the
 * default shared preferences. onCreate shows dialog 1 and starts threadView, which downloads the
 * post JSON, fills the post fields and the per-comment lists, and downloads each commenter's
 * thumbnail. It then posts settitle, or remove_dialog if parsing failed, to the UI thread.
 * settitle fills the header and hands off to handlerNotify, which may load an attached picture and
 * calls set_comments to build one row per comment. Votes and new comments go to the server on
 * background threads and report back through handler or comment_post, which can reload the page by
 * running threadView again.
 */
package com.fentevo.shannamd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog id 1 is the only id passed to showDialog; onCreateDialog builds the same loading spinner
 * for it, and each handler dismisses it with removeDialog(1).
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class ViewQuestion extends Activity {
	TextView title,askedBy,tags,views,answers,question,txtContent;
	Button btnHome, btnAskQue, btnSignOut, btnMore, btnBack, add_comment;
	SharedPreferences sh;
	SharedPreferences.Editor sha;
	// ///Intialize post parameter
	String post_id, post_title, post_tags, post_answers,postContent,
			fileSource, fileType, post_question, post_askedBy,author_name_is,response;
	/**
	 * Parsed with Long.parseLong from "views"; a non-numeric value throws and sends threadView
	 * into its fallback path.
	 */
	long post_views;
	PopupMenu pm;
	ImageView setimage;
	private ProgressDialog progressDialog;
	String response_button;
	private Bitmap bitmap;
	/**
	 * Length of the comments array. Zero is shown as the count; any larger value blanks the count
	 * and shows the tick-mark background instead.
	 */
	int total_answers;
	private TextView txtVotes;
	 private LinearLayout buttons_;
	LinearLayout post_submit,comment_row;
	EditText comment_text;
	/**
	 * load_image sets this to true once a bitmap is decoded. From then on, handlerNotify reuses
	 * the bitmap on later reloads instead of downloading it again.
	 */
	public boolean refresh=false;
	private String message;
	ProgressDialog progress;
	/**
	 * thread_button sets this to true only after a saved vote, so the Ok button in handler
	 * refetches the page; a refused or failed vote leaves the page as it is.
	 */
	private boolean reload_page = false;
	/**
	 * threadView sets this and never resets it. Once it is true, set_comments makes the comment
	 * entry box visible.
	 */
	private boolean show_post_layout = false;
	/**
	 * Parallel lists with one entry per comment at the same index. threadView clears and refills
	 * all seven together, and set_comments reads index i from each, so they must stay the same
	 * length.
	 */
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> comment_date = new ArrayList<String>();
	ArrayList<String> author_picture = new ArrayList<String>();
	ArrayList<String> comment_content = new ArrayList<String>();
	ArrayList<String> total_points = new ArrayList<String>();
	ArrayList<Integer> commentId = new ArrayList<Integer>();
	ArrayList<Bitmap> user_thumb = new ArrayList<Bitmap>();
	private ServerConnection server;
	ImageView mImageView;
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread policy only logs disk and network use on the main thread. The VM policy kills
		// the process when a leaked SQLite object is detected.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode
				.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());
		setContentView(R.layout.answer_view);
		// Text View
		title = (TextView) findViewById(R.id.txtPostTitle);
		askedBy = (TextView) findViewById(R.id.txtAskedBy);
		tags = (TextView) findViewById(R.id.txtTags);
		views = (TextView) findViewById(R.id.txtViews);
		answers = (TextView) findViewById(R.id.txtAnswer);
		question = (TextView) findViewById(R.id.txtCategory);
		txtContent= (TextView) findViewById(R.id.txtContent);
	
		comment_text=(EditText) findViewById(R.id.comment_text);
		// Button
		btnHome = (Button) findViewById(R.id.btnHome);
		btnAskQue = (Button) findViewById(R.id.btnAskQuestion);
		btnSignOut = (Button) findViewById(R.id.btnSignOut);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnBack = (Button) findViewById(R.id.btnBack);
		add_comment=(Button) findViewById(R.id.add_comment);
		
		btnHome.setOnClickListener(AllButton_onClick);
		btnAskQue.setOnClickListener(AllButton_onClick);
		btnSignOut.setOnClickListener(AllButton_onClick);
		btnMore.setOnClickListener(AllButton_onClick);
		btnBack.setOnClickListener(AllButton_onClick);
		add_comment.setOnClickListener(addCommentListener);
		// ////////Image Source
		setimage = (ImageView) findViewById(R.id.show_this_image);
		
		// The preferences supply user_id, email, postid and the "Home" back target.
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		sha = PreferenceManager.getDefaultSharedPreferences(this).edit();

		server = new ServerConnection(this);
		pm = new PopupMenu(this, btnMore);
		post_submit=(LinearLayout) findViewById(R.id.comment_edit_text);
		comment_row=(LinearLayout) findViewById(R.id.comment_row);
		// This spinner covers the first fetch; settitle or remove_dialog dismisses it.
		showDialog(1);
		threadView th = new threadView();
		th.start();
	}

	/**
	 * Does nothing when the box is empty, and does nothing when offline, without showing a
	 * message. Otherwise it posts the comment on a new thread. The finally block always posts
	 * comment_post, so the spinner is dismissed on success, on a server error and on an exception
	 * alike.
	 */
	View.OnClickListener addCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!comment_text.getText().toString().equals("")) {
				if (isOnline()) {
					showDialog(1);
					new Thread(new Runnable() {
						public void run() {
							Log.i("Comment Values :",post_id+" : "+sh.getString("user_id", "")+" : "+author_name_is+" : "+sh.getString("email", "")+" : "+comment_text.getText().toString());
							String response = server.Add_Comment(post_id,sh.getString("user_id", ""),author_name_is,sh.getString("email", ""),comment_text.getText().toString());
							Log.i("Add Comment Response:", response);
							
							try {
								// The reply is wrapped in brackets so a single object parses as a
								// one-element array, e.g. {"error":""} becomes [{"error":""}]. An
								// empty "error" means success. A reply that is not a JSON object
								// makes getJSONObject throw, which leads to the failure message.
								JSONObject jobject = new JSONArray("[" + response + "]").getJSONObject(0);
								if (jobject.getString("error").equals("")) {
									message = "Comment posted successfully.";
									
								}
								else {
									message = jobject.getString("error");
								}
							} catch (Exception e) {
								e.printStackTrace();
								message = "Comment could not be posted.";
							} finally {
								comment_post.sendMessage(comment_post
										.obtainMessage());
							}
						}
					}).start();
				}
			}
		}
	};
	/**
	 * Runs on the UI thread. Success is detected by comparing the message text, so this string
	 * must match the one set in addCommentListener.
	 */
	Handler comment_post =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeDialog(1);
			// The typed text is kept unless it was posted.
			if (message.equals("Comment posted successfully.")) {
				comment_text.setText("");
			}
			 AlertDialog.Builder alert = new AlertDialog.Builder(
					 ViewQuestion.this);
			 alert.setMessage(message);
			 alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface arg0, int arg1) {
					 // set_comments appends rows, so the old rows are removed before the refetch;
					 // otherwise every comment would appear twice.
					 comment_row.removeAllViews();
						showDialog(1);
						threadView th = new threadView();
						th.start();
				 }
			 });
			 alert.create().show();
		}
	};
	/**
	 * One listener serves all five header buttons and tells them apart by view id. When offline,
	 * it only shows an alert.
	 */
	View.OnClickListener AllButton_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			if (isOnline()) {

				if (btn.getId() == btnHome.getId()) {
					startActivity(new Intent(ViewQuestion.this, Home.class));
				} else if (btn.getId() == btnAskQue.getId()) {
					startActivity(new Intent(ViewQuestion.this,
							AskQuestion.class));
				} else if (btn.getId() == btnSignOut.getId()) {
					startActivity(new Intent(ViewQuestion.this, SignIn.class));
					finish();
				} else if (btn.getId() == btnMore.getId()) {
					pm.showPopup();
				} else if (btn.getId() == btnBack.getId()) {
					// If the stored value is "Home", this opens Home. Any other value, including
					// the default "", opens MoreQuestion. onBackPressed runs first and finishes
					// this activity.
					String back = sh.getString("Home", "");
					onBackPressed();
					if (back != null) {
						if (back.equals("Home")) {
							startActivity(new Intent(ViewQuestion.this,
									Home.class));
						} else {
							startActivity(new Intent(ViewQuestion.this,
									MoreQuestion.class));
						}
					} else {
						finish();
					}
				}
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ViewQuestion.this);
				alert.setMessage("Internet Connection Not Available");
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			}
		}
	};
	/**
	 * Base class for the vote threads. The anonymous subclasses in set_comments store the setVotes
	 * reply in response and then call this run. It does nothing when response is null.
	 */
	class thread_button extends Thread {
		private JSONObject jsonobj;

		public void run() {
			try {
				if(response!=null){
					Log.i("Inside thread","thread call");
					// A reply such as {"error":""} becomes [{"error":""}]. An empty reply becomes
					// "[]", whose length is 0, which leads to the else branch.
					response = "[" + response + "]";
					JSONArray json = new JSONArray(response);
					if(json.length()>0){
						
						jsonobj = json.getJSONObject(0);
						if(jsonobj.getString("error").equals("")){
							// Stores the new total from "userdata" at row j. The reload that
							// follows clears and refills total_points from the server anyway.
							total_points.set(j, jsonobj.getString("userdata"));
							message = "Your vote saved successfully.";
							reload_page=true;
							handler.sendMessage(handler.obtainMessage());
						}
						else{
							reload_page=false;
							message = "You've already voted on this answer.";
							handler.sendMessage(handler.obtainMessage());
						}
					}
					else {
						// No reply at all, e.g. when the server cannot be reached.
						message = "Your vote could not be saved.";
						handler.sendMessage(handler.obtainMessage());
					}
				}
			} catch (Exception e) {
				message = "Your vote could not be saved.";
				handler.sendMessage(handler.obtainMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * The row whose vote is in progress, set by its button. set_comments also writes each row index
	 * here in turn.
	 */
	int j;

	/**
	 * Shows the vote result. Only when reload_page is true does Ok clear the rows and run
	 * threadView again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeDialog(1);
			Log.v("Inside hanler :","show alert");
			AlertDialog.Builder alert = new AlertDialog.Builder(ViewQuestion.this);
			alert.setMessage(message);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(reload_page){
						comment_row.removeAllViews();
						showDialog(1);
						threadView th = new threadView();
						th.start();
					}
				}
			});
			alert.create().show();
		}
	};

	/**
	 * Fetches with its own ServerConnection. On full success it posts settitle. On any exception
	 * it re-parses only the comments from post_answers and posts remove_dialog, so the header then
	 * shows whatever the post fields already held.
	 */
	class threadView extends Thread {

		@SuppressLint("DefaultLocale")
		public void run() {
			ServerConnection server = new ServerConnection(ViewQuestion.this);
			String response = server.viewQuestion(sh.getString("postid", ""));

			response = "[" + response + "]";
			Log.i("View Question :", response);
			try {
				JSONObject jobject = new JSONArray(response).getJSONObject(0);
				post_title = jobject.getString("post_title");
				post_id = jobject.getString("ID");
				// A user_id of "1" always gets the comment box. Any other user gets it only as the
				// post's author, and only when comment_count parses to more than zero; a
				// non-numeric count throws into the fallback.
				if(sh.getString("user_id", "").equals("1")){
					show_post_layout=true;
				}else if(sh.getString("user_id", "").equals(jobject.getString("author_id")) && Integer.parseInt(jobject.getString("comment_count")) > 0){
					show_post_layout=true;
				}
				author_name_is = jobject.getString("author_name");
				// Names longer than 8 characters are cut to their first 7 plus "...". For example,
				// "Alexandria" (10 characters) becomes "Alexand...", while an 8-character name is
				// shown whole.
				if (jobject.getString("author_name").length() > 8) {
					post_askedBy = jobject.getString("author_name").substring(0, 7)
							+ "...";
				} else {
					post_askedBy = jobject.getString("author_name");
				}
				// Only the first space-separated tag is shown, always followed by "...". For
				// example, "java android" gives "java...", and an empty tag string gives "...".
				String[] separated = jobject.getString("tags").split(" ");

				post_tags = separated[0] + "...";
				post_views = Long.parseLong(jobject.getString("views"));
				post_answers = jobject.getString("comments");
				post_question=jobject.getString("category");
				// Html.fromHtml turns the post's HTML into plain display text.
				postContent=Html.fromHtml(jobject.getString("post_content")).toString();
				Log.i("Context :", postContent);
				fileType = jobject.getString("filetype");	
				// A missing post_image means the question came without a file; parsing carries on
				// and settitle shows the page once.
				try {
					fileSource = jobject.getString("post_image");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The "comments" field holds a JSON array in string form, so it is parsed a second
				// time here.
				JSONArray jsoncomments = new JSONArray(post_answers);
			
				author_name.clear();
				comment_date.clear();
				author_picture.clear();
				comment_content.clear();
				total_points.clear();
				user_thumb.clear();
				commentId.clear();
				total_answers = jsoncomments.length();
				if(!post_answers.equals("[]")){
					for(int k=0;k<jsoncomments.length();k++){
						JSONObject jcommentobject = jsoncomments.getJSONObject(k);
						
						author_name.add(jcommentobject.getString("author_name"));
						comment_date.add(jcommentobject.getString("comment_date"));
						author_picture.add(Html.fromHtml(jcommentobject.getString("author_picture")).toString());
						comment_content.add(jcommentobject.getString("comment_content"));
						total_points.add(jcommentobject.getString("total_points"));
						commentId.add(Integer.parseInt(jcommentobject.getString("comment_id")));
						
						
						// ////////Get Image From url
						user_thumb.add(getBitmap(Html.fromHtml(jcommentobject.getString("author_picture")).toString()));
						
						
					}
				}
				settitle.sendMessage(settitle.obtainMessage());
			} catch (Exception e) {
				e.printStackTrace();
				
				// Still try to load the comments when the post could not be fully parsed
				try {
					// Runs only if the main parse threw. It rebuilds the comment lists from
					// whatever post_answers holds at that point.
					JSONArray jsoncomments = new JSONArray(post_answers);
				
					author_name.clear();
					comment_date.clear();
					author_picture.clear();
					comment_content.clear();
					total_points.clear();
					user_thumb.clear();
					commentId.clear();
					total_answers = jsoncomments.length();
					if(!post_answers.equals("[]")){
						for(int k=0;k<jsoncomments.length();k++){
							JSONObject jcommentobject = jsoncomments.getJSONObject(k);
							
							author_name.add(jcommentobject.getString("author_name"));
							comment_date.add(jcommentobject.getString("comment_date"));
							author_picture.add(Html.fromHtml(jcommentobject.getString("author_picture")).toString());
							comment_content.add(jcommentobject.getString("comment_content"));
							total_points.add(jcommentobject.getString("total_points"));
							commentId.add(Integer.parseInt(jcommentobject.getString("comment_id")));
							
							
							// ////////Get Image From url
							user_thumb.add(getBitmap(Html.fromHtml(jcommentobject.getString("author_picture")).toString()));
							
							
						}
					}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Posted whether or not the fallback parse succeeded, so the spinner is always
				// dismissed.
				remove_dialog.sendMessage(remove_dialog.obtainMessage());
				
			}
		}
	}

	/**
	 * Unlike settitle, this handler sets the content and category itself and calls set_comments
	 * directly, with no picture loading and no second spinner.
	 */
	Handler remove_dialog=new Handler() {
			 public void handleMessage(Message msg) { 
				 super.handleMessage(msg);
				 removeDialog(1);
				 title.setText(post_title);
				 askedBy.setText(post_askedBy);
				 tags.setText(post_tags);
				 txtContent.setText(postContent);
				 question.setText(post_question);
					views.setText("" + post_views);
					if (total_answers > 0) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.answer_box_tickmark);
						LinearLayout replyMain = (LinearLayout) findViewById(R.id.reply_main);
						replyMain.setBackgroundDrawable(drawable);
						answers.setText("");
					} else {
						answers.setText(Long.toString(total_answers));
					}
					set_comments();
			 }
		 };

	/**
	 * Fills the header, opens a second spinner and passes control to handlerNotify.
	 */
	Handler settitle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeDialog(1);
			title.setText(post_title);
			askedBy.setText(post_askedBy);
			tags.setText(post_tags);
			views.setText("" + post_views);
			if (total_answers > 0) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.answer_box_tickmark);
				LinearLayout replyMain = (LinearLayout) findViewById(R.id.reply_main);
				replyMain.setBackgroundDrawable(drawable);
				answers.setText("");
			} else {
				answers.setText(Long.toString(total_answers));
			}
			// This spinner is dismissed by load_image, by the cached-bitmap branch in
			// handlerNotify, or there at once when there is no picture to load.
			progressDialog = ProgressDialog.show(ViewQuestion.this, "",
					"Please wait...", true);

			handlerNotify.sendMessage(handlerNotify.obtainMessage());
		}
	};
	
	/**
	 * Treats only jpg, jpeg, png, gif and bmp as pictures, compared in lower case, so "PNG"
	 * matches; any other type dismisses the spinner at once. The picture work runs on a new thread
	 * because load_image does network I/O. set_comments runs immediately on the UI thread and does
	 * not wait for the picture.
	 */
	Handler handlerNotify = new Handler() {
		private Button btnLike;

		@Override
		public void handleMessage(Message msg) {
			
			if (fileType != null) {
				if (fileType.toLowerCase().equals("jpg")
						|| fileType.toLowerCase().equals("jpeg")
						|| fileType.toLowerCase().equals("png")
						|| fileType.toLowerCase().equals("gif")
						|| fileType.toLowerCase().equals("bmp")) {
					
					new Thread(new Runnable() {
					public void run() {
						// On a reload after a vote or comment, the bitmap decoded earlier is shown
						// again without a download.
						if(refresh && bitmap!=null){
								runOnUiThread(new Runnable() {
						            @Override
						            public void run() {
						            	progressDialog.dismiss();
						            	setimage.setImageBitmap(bitmap);
						    			setimage.refreshDrawableState();
						    			setimage.setVisibility(View.VISIBLE);
						            }
						        });
						}else{
						
						load_image();
						}
					}
				}).start();

				} else {
					progressDialog.dismiss();
				}
			}
			question.setText(post_question);
			txtContent.setText(postContent);
			set_comments();
			
		}
	};

	/**
	 * Runs on a worker thread. Any failure, including a null fileSource, a bad URL or a network
	 * error, ends in the catch block, which shows "File is not supported.".
	 */
	public void load_image() {
		try {
			Log.i("Image URL :",fileSource);
			// Spaces are escaped so URL and toURI accept the address, e.g. "a b.png" becomes
			// "a%20b.png".
			fileSource=fileSource.replaceAll(" ", "%20");
			URL url = new URL(fileSource);
			HttpGet httpRequest = null;

			httpRequest = new HttpGet(url.toURI());

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			// The entity is buffered before the connection manager is shut down, so the picture
			// bytes stay readable after the connection closes.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			httpclient.getConnectionManager().shutdown();
			InputStream input = bufHttpEntity.getContent();
			
			BitmapFactory.Options options=new BitmapFactory.Options();
			// A sample size of 1 decodes the picture at full resolution.
			options.inSampleSize=1;
			bitmap = BitmapFactory.decodeStream(input,null,options);
			refresh=true;
			input.close();
			
			
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	progressDialog.dismiss();
	            	setimage.setImageBitmap(bitmap);
					setimage.refreshDrawableState();
					setimage.setVisibility(View.VISIBLE);
	            }
	        });
			
		} catch (Exception e) {
			e.printStackTrace();
			// load_image runs on a worker thread; dialogs are touched on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(
							ViewQuestion.this);
					alert.setMessage("File is not supported.");
					alert.setPositiveButton("Ok", null);
					alert.create().show();
				}
			});
		}
	}

	
	/**
	 * The first loop only logs. The second loop appends one row per comment to comment_row, so
	 * callers clear comment_row before calling this again. At the end it dismisses dialog 1 and
	 * may show the comment box.
	 */
	public void set_comments(){
		for(int not=0;not<author_name.size();not++){
			Log.i("comment Tag :",comment_content.get(not));
			Log.i("total point s:",total_points.get(not));
			Log.i("author name :",author_name.get(not));
			Log.i("Comment ID:",String.valueOf(commentId.get(not)));
		}
		for(int i=0;i<author_name.size();i++){
			// j takes each index in turn and ends at the last row; the vote buttons set it again
			// from id_ when clicked.
			j=i;
			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.row_ansview,null,true);
			String author=author_name.get(i).toString();
			// Author names longer than 25 characters are cut to 23 plus "...".
			if(author.length()>25){
				author=author.substring(0,23)+"...";
			}
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
			txtTitle.setText(author);
			TextView txtContent = (TextView) rowView.findViewById(R.id.txtContent);
			txtContent.setText(comment_content.get(i).toString()+""); //Loading From Server
			txtVotes = (TextView) rowView.findViewById(R.id.txtVotes);
			txtVotes.setText(total_points.get(i).toString()+" votes");
			
			ImageView userThumb=(ImageView)rowView.findViewById(R.id.imgUserThumb);
			userThumb.setImageBitmap(user_thumb.get(i));
			
			buttons_ = (LinearLayout) rowView.findViewById(R.id.buttons_);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			Button btn = new Button(this);

		    // The like button gets id i and the dislike button gets i*1000; for example, row 2
		    // gets ids 2 and 2000. Both click handlers use id_, which is captured from the like
		    // button's id, equal to the row index.
		    btn.setId(i);
		    
		    final int id_ = btn.getId();

		   
		   
			btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.like));
			
			buttons_.addView(btn, params);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDialog(1);
					j = id_;
					// The device id from TelephonyManager is sent with each vote as the voter's
					// identifier.
					final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					final ServerConnection server = new ServerConnection(
							ViewQuestion.this);
					// The vote request runs on thread_button's thread, off the UI thread, and the
					// reply is parsed there from the shared response field.
					thread_button th = new thread_button() {
						public void run() {
							response = server.setVotes("add",
									""+commentId.get(id_), telephonyManager.getDeviceId());
							Log.v("response",response);
							super.run();
						}
					};
					th.start();
					Log.v("like","like");

				}
			});

			Button btn_dislike = new Button(this);

			btn_dislike.setId(i * 1000);

			btn_dislike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dislike));

			buttons_.addView(btn_dislike, params);
			btn_dislike.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDialog(1);
					j = id_;
					final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					final ServerConnection server = new ServerConnection(
							ViewQuestion.this);
					Log.v("dislike","dislike");
					thread_button th = new thread_button() {
						public void run() {
							response = server.setVotes("subtract",
									String.valueOf(commentId.get(id_)),telephonyManager.getDeviceId());
							Log.v("response",response);
							super.run();
						}
					};
					th.start();
				}
			});
			
		
			comment_row.addView(rowView);
		}

		// Also dismisses dialog 1 for the remove_dialog path, which opens no second spinner.
		removeDialog(1);
		if(show_post_layout == true) {
			Log.i("", "");
			post_submit.setVisibility(View.VISIBLE);
	
		}
	}
	// //////Get Image from URL
	Bitmap getBitmap(String fileUrl) {
		// Returns null for a malformed URL or an I/O error. It blocks on the network, so
		// threadView calls it only from its worker thread.
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	// /Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same cancelable, indeterminate "Loading Question..." spinner.
		ProgressDialog pg = new ProgressDialog(this);
		pg.setMessage("Loading Question...");
		pg.setIndeterminate(true);
		pg.setCancelable(true);
		return pg;
	}
	public boolean isOnline() {
		// Returns true while a network is connected or still connecting, and false when there is
		// no active network.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	public void onbackPressed() {
		// Finishes through super.onBackPressed and then opens Home.
		super.onBackPressed();
		startActivity(new Intent(this, Home.class));
	}
}
