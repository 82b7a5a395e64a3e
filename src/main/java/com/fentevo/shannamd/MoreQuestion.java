/*
 * Lists questions of a kind chosen through the default preferences: "type" picks what getQuestion
 * asks for (default "latest") and "Heding" sets the heading text. threadLoad fetches page 1 off
 * the UI thread into position-indexed ArrayLists, then handler attaches the adapter. A trailing
 * row with a views value of -1 shows a "more" button, which removes that row, raises page and
 * starts threadNotify. handlerNotify then parses that page on the UI thread, appends it and
 * refreshes the list.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreQuestion extends ListActivity{
	SharedPreferences sh;
	SharedPreferences.Editor sha;
	Button btnHome, btnAskQue, btnSignOut, btnMore;
	PopupMenu pm;
	AdapterViewQuestion ad; 
	/**
	 * Heading view, filled from the "Heding" preference.
	 */
	TextView txtHeding;
	/**
	 * One-based page number sent to getQuestion; only the "more" row click changes it, adding one
	 * each time.
	 */
	int page = 1;
	/**
	 * Column-style row data: getView takes entry position from each list for the row at that
	 * position.
	 */
	public ArrayList<String> question_id = new ArrayList<String>();
	public ArrayList<String> title = new ArrayList<String>();
	public ArrayList<String> askedby = new ArrayList<String>();
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<Integer> views = new ArrayList<Integer>();
	public ArrayList<Integer> answer = new ArrayList<Integer>();
	public ArrayList<String> category = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_question);
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnAskQue = (Button)findViewById(R.id.btnAskQuestion);
		btnSignOut = (Button)findViewById(R.id.btnSignOut);
		btnMore = (Button)findViewById(R.id.btnMore);
		
		btnHome.setOnClickListener(AllButton_onClick);
		btnAskQue.setOnClickListener(AllButton_onClick);
		btnSignOut.setOnClickListener(AllButton_onClick);
		btnMore.setOnClickListener(AllButton_onClick);
		
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		// A separate editor, used only to set the "Home" key at the end of onCreate.
		sha = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		txtHeding = (TextView)findViewById(R.id.txtHeding);
		// With no "Heding" value stored, the heading reads "Recent Questions".
		txtHeding.setText(sh.getString("Heding", "Recent Questions"));
		
		// Popup anchored to btnMore and opened from that button's click.
		pm = new PopupMenu(MoreQuestion.this, btnMore);
		
		// Starting empty lets the first page fill the lists from position 0.
		title.clear();
		askedby.clear();
		tags.clear();
		views.clear();
		answer.clear();
		question_id.clear();
		
		// The progress dialog stays until handler removes it once the first page is read.
		showDialog(1);
		threadLoad th = new threadLoad();
		th.start();
		
		// Sets the "Home" key to an empty string, where Home stores "Home".
		sha.putString("Home", "");
		sha.commit();
	}

	/*on pressed any button  */
	View.OnClickListener AllButton_onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves all four buttons; the clicked view's id is compared with each in
			// turn.
			Button btn = (Button)v;
			if(btn.getId() == btnHome.getId()){
				Intent i = new Intent (MoreQuestion.this, Home.class); 
				startActivity(i);
			}else if(btn.getId() == btnAskQue.getId()){
				Intent i = new Intent (MoreQuestion.this, AskQuestion.class); 
				startActivity(i);
			}else if(btn.getId() == btnSignOut.getId()){
				Intent i = new Intent (MoreQuestion.this, SignIn.class); 
				startActivity(i);
				// finish() keeps this screen from remaining beneath SignIn in the back stack.
				finish();
			} else if(btn.getId() == btnMore.getId()){
				pm.showPopup();
			}
		}
	};
	
	/*dialog create route*/
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Any dialog id yields this indeterminate progress dialog; only id 1 is used. Cancelable,
	    // so the back key can close it while the fetch thread keeps running.
	    ProgressDialog pg = new ProgressDialog(this);
	    pg.setMessage("Questions Loading...");
		pg.setIndeterminate(true);  
	    pg.setCancelable(true);
	    return pg;
	}
	
	/**
	 * True only for an active network that is connected or connecting; no active network means
	 * null info and a false result.
	 */
	public boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	public void onBackPressed(){
		// After the default handling finishes this activity, Home is started in its place.
		super.onBackPressed();
		Intent i = new Intent (MoreQuestion.this, Home.class); 
		startActivity(i);
	}
	
	/*set every question on the page with adapter */
	public class AdapterViewQuestion extends ArrayAdapter<String> {	
		public AdapterViewQuestion(Activity context) {
			// The adapter is built over title, so every title entry, placeholder included, becomes
			// a row.
			super(context, R.layout.row_file, title);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call and the recycled view is not reused, so no
			// earlier row's settings leak in.
			View rowView = inflater.inflate(R.layout.row_file, null, true);
			LinearLayout layDesc = (LinearLayout)rowView.findViewById(R.id.layDescription);
			LinearLayout layMore = (LinearLayout)rowView.findViewById(R.id.layMore);
			// -1 in views marks the placeholder added after a full page; that row shows only the
			// "more" button.
			if(views.get(position) == -1){
				Button btnMore = (Button)rowView.findViewById(R.id.btnRowMore);
				btnMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the placeholder's entry from each of the six lists it was added
						// to, so the next page lines up after the last real question.
						question_id.remove(question_id.size()-1);
						title.remove(title.size()-1);
						askedby.remove(askedby.size()-1);
						tags.remove(tags.size()-1);
						views.remove(views.size()-1);
						answer.remove(answer.size()-1);
						// The first tap moves page from 1 to 2; threadNotify fetches that page.
						page = page + 1;
						showDialog(1);
						threadNotify th = new threadNotify();
						th.start();
						// Refreshes the list right away so the placeholder disappears while the
						// next page loads.
						notifyDataSetChanged();
					}
				});
				layDesc.setVisibility(View.GONE);
				layMore.setVisibility(View.VISIBLE);
			} else {
				layDesc.setVisibility(View.VISIBLE);
				layMore.setVisibility(View.GONE);
				TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
				txtTitle.setText(title.get(position).toString());
				
				TextView txtViews = (TextView) rowView.findViewById(R.id.txtViews);
				txtViews.setText(views.get(position).toString() + "");
				
				TextView txtAskedby = (TextView) rowView.findViewById(R.id.txtAskedBy);
				String str;
				// A name over seven characters keeps its first six, so a ten-letter name becomes
				// six letters plus "..."; "sam" becomes "sam...".
				if(askedby.get(position).length()>7){
					str = askedby.get(position).substring(0,6) + "...";
				}else{
					str = askedby.get(position) + "...";
				}
				
				txtAskedby.setText(str);
		
				TextView txtTags = (TextView) rowView.findViewById(R.id.txtTags);
				
				// Only the first space-separated tag appears: "java android" shows "java...".
				String[] separated = tags.get(position).toString().split(" ");
				txtTags.setText(separated[0] + "...");
				

				TextView txtAnswer = (TextView) rowView.findViewById(R.id.txtAnswer);
				
				Log.v("Answers : ", answer.get(position) + "");
				// A count above zero sets the tick-mark background and the "Replied" text and
				// blanks the number; a count of 0 is shown as "0".
				if(answer.get(position)>0){
					Resources res = getResources();
			         Drawable drawable = res.getDrawable(R.drawable.answer_box_tickmark);
			         LinearLayout reply_main = (LinearLayout)rowView.findViewById(R.id.reply_main);
			         reply_main.setBackgroundDrawable(drawable);
					TextView replyMessage = (TextView) rowView.findViewById(R.id.reply_message);
					replyMessage.setText("Replied");
					txtAnswer.setText("");
				}else{
					txtAnswer.setText(answer.get(position).toString() + "");
				}
				
				TextView txtQue = (TextView) rowView.findViewById(R.id.txtQuestion);
				txtQue.setText(category.get(position).toString());
				
				// Tapping a question saves its id as "postid" in the default preferences, then
				// opens ViewQuestion.
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor sh;
						sh = PreferenceManager.getDefaultSharedPreferences(MoreQuestion.this).edit();
						sh.putString("postid", question_id.get(position));
						sh.commit();
						Intent i = new Intent (MoreQuestion.this, ViewQuestion.class); 
						startActivity(i);
					}
				});
			}
			return rowView;
		}
	}
		
	Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg){
			// removeDialog dismisses dialog 1 and drops it, so a later showDialog(1) makes a new
			// one.
			removeDialog(1);
			// Built only after threadLoad has filled the lists, so the first layout already has
			// the whole first page.
			ad = new AdapterViewQuestion(MoreQuestion.this);
			ad.setNotifyOnChange(true);
			setListAdapter(ad);
		}
	};
	
	Handler handlerNotify = new Handler() {	
		@Override
		public void handleMessage(Message msg){
			// The page's rows are appended here, on the UI thread, in the same step that announces
			// them to the list.
			String response = (String) msg.obj;
			try{
				   JSONArray json = new JSONArray(response);  
				   for(int i=0;i<json.length();i++){
					   JSONObject jobject = json.getJSONObject(i);
					   int view = Integer.parseInt(jobject.getString("views"));
					   int count = Integer.parseInt(jobject.getString("comment_count"));
					   question_id.add(jobject.getString("ID"));
					   title.add(jobject.getString("post_title"));
					   askedby.add(jobject.getString("author_name"));
					   tags.add(jobject.getString("tags"));
					   views.add(view);
					   answer.add(count);
					   category.add(jobject.getString("category"));
				   }
				  
				   // Ten or more rows suggest another page, so a placeholder is appended; a page
				   // of 4 rows adds none and the list ends there.
				   if(json.length()>=10){
					    question_id.add("");
					    title.add("");
					    askedby.add("");
					    tags.add("");
					    views.add(-1);
					    answer.add(0);
				   }
			  }catch(Exception e)  {
				  e.printStackTrace();
			  }
			
			// Runs after a parse failure too, closing the dialog and showing whatever rows were
			// appended before the error.
			removeDialog(1);
			ad.notifyDataSetChanged();
		}
	};
	
	class threadLoad extends Thread {	
		public void run() {
			ServerConnection server = new ServerConnection(MoreQuestion.this);
			// The same "type" preference is read again by threadNotify, so later pages stay of the
			// same kind; page is 1 here.
			String response = server.getQuestion(sh.getString("type", "latest"), sh.getString("user_id", ""), page);
			Log.v("data ", sh.getString("type", "latest") + "  " + page);
			try{
				   JSONArray json = new JSONArray(response);  
				   for(int i=0;i<json.length();i++){
					   JSONObject jobject = json.getJSONObject(i);
					   // "views" and "comment_count" arrive as strings. They are read before the row
					   // is added anywhere, so a non-numeric value throws, is caught below, and only
					   // the rows already added are kept, whole.
					   int view = Integer.parseInt(jobject.getString("views"));
					   int count = Integer.parseInt(jobject.getString("comment_count"));
					   // Here category is added before the other lists, but only after both
					   // numbers have parsed, so a bad number still adds nothing to any list for
					   // that row.
					   category.add(jobject.getString("category"));
					   question_id.add(jobject.getString("ID"));
					   title.add(jobject.getString("post_title"));
					   askedby.add(jobject.getString("author_name"));
					   tags.add(jobject.getString("tags"));
					   views.add(view);
					   answer.add(count);
				   }
				   
				   if(json.length()>=10){	// placeholder row that shows the "more" button
					    question_id.add("");
					    title.add("");
					    askedby.add("");
					    tags.add("");
					    views.add(-1);
					    answer.add(0);
				   }
			  }catch(Exception e)  {
				  e.printStackTrace();
			  }
			
			Log.v("response", response);
			// Sent after the parse whether it succeeded or not; handler then attaches the filled
			// lists.
			handler.sendMessage(handler.obtainMessage());
		}
	}
	
	
	/**
	 * Fetches the page held in page for the same type; handlerNotify appends it after the rows
	 * already listed.
	 */
	class threadNotify extends Thread {	
		public void run() {
			ServerConnection server = new ServerConnection(MoreQuestion.this);
			// page has already been raised by the "more" click when this runs.
			String response = server.getQuestion(sh.getString("type", "latest"), sh.getString("user_id", ""), page);
			Log.v("data ", sh.getString("type", "latest") + "  " + page);
			Log.v("response", response);
			// The response travels in msg.obj and is cast back to a String by handlerNotify.
			handlerNotify.sendMessage(handlerNotify.obtainMessage(0, response));
		}
	}
	
}
