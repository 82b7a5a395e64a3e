/*
 * Builds one list row per answer from parallel lists that share an index, and lets the user vote
 * an answer up or down. A vote click stores the row index in pos, shows a progress dialog and
 * starts a threadVote subclass. Its run first writes the server reply into the response field and
 * then calls the base run, which parses it, updates total_points at pos and posts to handler. The
 * handler refreshes the list, closes the dialog and shows message in an alert. pos, response,
 * message and progress are single fields shared by all rows, so votes that overlap overwrite each
 * other's values.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterAnswerView  extends ArrayAdapter<String> {
	 public Activity activity; 
	     	  
	 public ArrayList<String> author_name;
	 public ArrayList<String> comment_date;
	 public ArrayList<String> comment_content;
	 public ArrayList<String> total_points;
	 public ArrayList<Bitmap> user_thumb;
	 /**
	  * Server-side id of each answer, sent with a vote.
	  */
	 public ArrayList<Integer> commentId;
	  
	 protected ProgressDialog progress;
	 /**
	  * Row index of the vote in flight; the base threadVote run uses it to pick which total_points
	  * entry to replace.
	  */
	 int pos = 0;
	
	 /**
	  * The worker writes response before parsing it; message carries the result text from the
	  * worker to the handler.
	  */
	 String response,message;
	 
	 	
	 public AdapterAnswerView(Activity activity, ArrayList<String> author_name ,ArrayList<String> comment_date, ArrayList<String> comment_content,ArrayList<String> total_points,ArrayList<Bitmap> user_thumb,ArrayList<Integer> commentId) {
		// author_name is the backing list, so its size sets the row count; every other list is
		// read by the same position and needs an entry there.
		super(activity, R.layout.row_ansview, author_name);
		
		this.activity = activity;
		this.author_name = author_name;
		this.comment_date = comment_date;
		this.comment_content = comment_content;
		this.total_points = total_points;
		this.user_thumb = user_thumb;
		this.commentId = commentId;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		

		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on each call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.row_ansview,null, true);
		String txt_name = author_name.get(position).toString();

		// Names over 25 characters keep their first 23 plus an ellipsis, so a 30-character name
		// shows as 26 characters.
		if(txt_name.length()>25){
			txt_name = txt_name.substring(0, 23) + "...";
		}
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
		txtTitle.setText(txt_name);

		TextView txtContent = (TextView) rowView.findViewById(R.id.txtContent);
		txtContent.setText(comment_content.get(position).toString()+"");
		
		ImageView userThumb = (ImageView) rowView.findViewById(R.id.imgUserThumb);
		

		userThumb.setImageBitmap(user_thumb.get(position));
		

		Button btnLike = (Button)rowView.findViewById(R.id.btnLike);
		
		btnLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				final ServerConnection server = new ServerConnection(activity);
				pos = position;
				progress = ProgressDialog.show(activity, null,"Please wait..");
				// The vote is sent on the worker, off the UI thread, which then parses the stored
				// response.
				threadVote th = new threadVote() {
					public void run() {
						// The add action goes with the answer id and the device ID from
						// TelephonyManager.
						response = server.setVotes("add",String.valueOf(commentId.get(position)),telephonyManager.getDeviceId());
						Log.v("response", response);
						// Must follow the assignment above, since the base run parses whatever
						// response holds at that moment.
						super.run();
					}
				};
				th.start();
				Log.v("like","like");
				
			}
		});
		
		Button btnDisLike = (Button)rowView.findViewById(R.id.btnDislike);
		btnDisLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
			final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			final ServerConnection server = new ServerConnection(activity);
			Log.v("dislike","dislike");
			pos = position;
			progress = ProgressDialog.show(activity, null,"Please wait..");
			threadVote th = new threadVote() {
				public void run() {
					// Same flow as the like button, with the subtract action.
					response = server.setVotes("subtract",String.valueOf(commentId.get(position)),telephonyManager.getDeviceId());
					Log.v("response", response);
					super.run();
				}
			};
			th.start();
			}
		});

		rowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				
			}

		});
		
		return rowView;
	}
	
	// Parses the vote response and reports the result through the handler
	class threadVote extends Thread
	  {
		
	  
	    public void run()
	    {
	    	try {
				
				// Wrapping in brackets turns a single JSON object into a one-element array, so a
				// reply of {"error":"","userdata":"5"} parses to length 1.
				response = "[" + response + "]";
					JSONArray json = new JSONArray(response);	
					if (json.length() > 0)
					{
						JSONObject jsonobj = json.getJSONObject(0);
						// An empty error string means success, and userdata replaces the stored
						// total at pos.
						if(jsonobj.getString("error").equals(""))
						{
							total_points.set(pos, jsonobj.getString("userdata"));
							message = "Your vote saved successfully.";
							handler.sendMessage(handler.obtainMessage());
						}
						else{
							message = "You have already voted this answer.";
							handler.sendMessage(handler.obtainMessage());
						}						
							
					}
					else {
						// No reply at all, e.g. when the server cannot be reached.
						message = "Your vote could not be saved.";
						handler.sendMessage(handler.obtainMessage());
					}
				
			} catch (Exception e) {
				// A reply that is not JSON is reported as a vote not saved.
				e.printStackTrace();
				message = "Your vote could not be saved.";
				handler.sendMessage(handler.obtainMessage());
			}
	    	
	    	
	    }
	  }
	
	/**
	 * Messages carry no data; the handler reads message and progress from the adapter's fields.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			// The list is refreshed before the dialog closes, and the alert then shows the text
			// the worker left in message.
			AdapterAnswerView.this.setNotifyOnChange(true);
			AdapterAnswerView.this.notifyDataSetChanged();
		progress.dismiss();
			
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setMessage(message);
		alert.setPositiveButton("Ok",null);
		alert.create().show();	
		
		}
	};
			
}
