/*
 * Sends the app's requests to a PHP web service whose base address comes from the base_url string
 * resource, and hands the server's replies back as text. Sign-up, sign-in, comments, question
 * lists, question detail and votes all follow one path: clear the shared nameValuePairs list, fill
 * it, form-encode it as UTF-8 into a POST held in the shared httppost, run it on the one shared
 * HttpClient, and join the reply lines into a String. askQuestion instead uploads a picture or
 * video as a multipart POST over HttpURLConnection, taking what to send from static fields of
 * AskQuestion. isOnline only checks device connectivity. Each request blocks the calling thread,
 * and because the list and httppost are fields, calls on one instance must not run at the same
 * time.
 */
package com.fentevo.shannamd;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ServerConnection {
	
	/**
	 * Request parameters for the current call. Each method clears this list before adding its own
	 * pairs, so nothing carries over from an earlier request.
	 */
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	/**
	 * One client serves every request on this instance. Reading each reply body to its end and
	 * closing the stream lets the client reuse its connection for the next call.
	 */
	HttpClient httpclient = new DefaultHttpClient();
	/**
	 * Replaced with a new POST at the start of each request method, so it always points at the
	 * endpoint of the latest call.
	 */
	HttpPost httppost = null;
	/**
	 * Supplies the base_url resource, the content resolver for picked videos and the connectivity
	 * service.
	 */
	Context con;

	public ServerConnection(Context c) {
		con = c;
	}

	/**
	 * Posts the registration fields to register.php. It returns the reply body with its lines
	 * joined, or "" if building, sending or reading the request throws.
	 */
	public String SignUp(String udid,String email,String pwd,String username,String personalname,String lastname,String phone,String gender,String birthdate,String address,String city,String state,String zip) {
		String result = "";
		// Only udid and the type value appear in this log line; the other fields are masked. The
		// request itself goes to base_url below.
		Log.v("Register URL :-", "http://medforum.example/iphone/register.php?udid="+udid+"&email=***"+"&password=***"+"&name=***"+"&from="+1+"&type="+personalname+"&last_name=***"+"&phone=***"+"&gender=***"+"&dob=***"+"&address=***"+"&city=***"+"&state=***"+"&zip=***");
		// The trailing "?" leaves the query empty, because every parameter travels in the
		// form-encoded body.
		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"register.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("udid", udid));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", pwd));
		nameValuePairs.add(new BasicNameValuePair("name", username));
		// The from field is always sent as "1".
		nameValuePairs.add(new BasicNameValuePair("from", ""+1));
		// The personalname argument is sent under the type key.
		nameValuePairs.add(new BasicNameValuePair("type", personalname));
		nameValuePairs.add(new BasicNameValuePair("last_name", lastname));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("gender", gender));
		nameValuePairs.add(new BasicNameValuePair("dob", birthdate));
		nameValuePairs.add(new BasicNameValuePair("address", address));
		nameValuePairs.add(new BasicNameValuePair("city", city));
		nameValuePairs.add(new BasicNameValuePair("state", state));
		nameValuePairs.add(new BasicNameValuePair("zip", zip));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Runs synchronously and blocks until the server answers.
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			// The 8-character buffer only sets how much is fetched per read, not the result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8);

			StringBuilder str = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a reply of "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null)
				str.append(line);
			in.close();

			result = str.toString();
		} catch (Exception e) {

			Log.e("Error:", e.toString());
		}

		return result;
	}

	/**
	 * Posts username and password to login.php and returns the joined reply lines, or "" on any
	 * exception.
	 */
	public String getSignIn(String username, String pwd) {

		String result = "";

		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"login.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", pwd));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8);

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
				str.append(line);
			in.close();

			result = str.toString();
		} catch (Exception e) {

			Log.e("Error:", e.toString());
		}

		return result;
	}
	
	/**
	 * Posts a comment to comment.php. full_name and comment go out under the keys fullname and
	 * comments. Returns the reply text, or "" on failure.
	 */
	public String Add_Comment(String post_id,String user_id,String full_name,String email,String comment) {

		String result = "";

		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"comment.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		nameValuePairs.add(new BasicNameValuePair("fullname", full_name));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("comments", comment));
		Log.v("url", con.getResources().getString(R.string.base_url)+"comment.php?"+"post_id="+post_id+"&user_id="+user_id+"&fullname=***"+"&email=***"+"&comments="+comment);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8);

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
				str.append(line);
			in.close();

			result = str.toString();
		} catch (Exception e) {

			Log.e("Error:", e.toString());
		}

		return result;
	}
	
	/**
	 * Requests one page of posts from posts.php. The int page is sent as text, so page 2 becomes
	 * paged=2. Returns the reply text, or "" on failure.
	 */
	public String getQuestion(String ptype,String id,int page) {

		String result = "";

		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"posts.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("ptype", ptype));
		nameValuePairs.add(new BasicNameValuePair("user_id", id));
		nameValuePairs.add(new BasicNameValuePair("paged", ""+page));
		Log.v("page", ""+page);
		Log.v("url", con.getResources().getString(R.string.base_url)+"posts.php?"+"ptype="+ptype+"&user_id="+id+"&paged="+page);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8);

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
				str.append(line);
			in.close();

			result = str.toString();
		} catch (Exception e) {

			Log.e("Error:", e.toString());
		}

		return result;
	}
	
	/**
	 * Fetches one post from detail.php by its id and returns the reply text, or "" on failure.
	 */
	public String viewQuestion(String Post_id) {

		String result = "";

		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"detail.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("post_id", Post_id));
		Log.v("url", con.getResources().getString(R.string.base_url)+"detail.php?"+"post_id="+Post_id);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8);

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
				str.append(line);
			in.close();

			result = str.toString();
		} catch (Exception e) {

			Log.e("Error:", e.toString());
		}

		return result;
	}
	
	/**
	 * Posts a vote to crate.php with the given action, target id and udid. Returns the reply text,
	 * or "" on failure.
	 */
	public String setVotes(String action,String id,String udid) {

		String result = "";

		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"crate.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("action", action));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("udid", udid));
		
		try {
			Log.v("url", con.getResources().getString(R.string.base_url)+"crate.php?"+"action="+action+"&id="+id+"&udid"+udid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8);

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
				str.append(line);
			in.close();

			result = str.toString();
		} catch (Exception e) {

			Log.e("Error:", e.toString());
		}

		return result;
	}
	
	/**
	 * Uploads a new question together with a picture or video. It returns "success" once a server
	 * reply has been read, "error" if copying the file bytes fails, and "" otherwise. The file
	 * content is not taken from filename. It comes from AskQuestion: the bitmap when video is
	 * false, or the stream at videoUri when it is true. filename only supplies the upload name and
	 * the copy chunk size.
	 */
	public String askQuestion(String userid,String name,String email,String title,String category,String description,String filename,
			String  tags,String filetype) {
		 
		int responseCode = 0;
		
		String lineEnd = "\r\n";
		// Marks where each multipart part starts and ends; the same value appears in the
		// Content-Type header below.
		final String boundary = "*****";
		String twoHyphens = "--";
		 
		HttpURLConnection conn = null;
		 
		httppost = new HttpPost(con.getResources().getString(R.string.base_url)+"askquestion.php?");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("tags", tags));
		nameValuePairs.add(new BasicNameValuePair("description", description));
		nameValuePairs.add(new BasicNameValuePair("user_id", userid));
		nameValuePairs.add(new BasicNameValuePair("fullname", name));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("status", category));
		
		Log.v("URL",con.getResources().getString(R.string.base_url)+"askquestion.php?"+"title="+title+"&tags="+tags+"&description="+description+"&user_id="+userid+"&fullname=***"+"&email=***"+"&status="+category);
		
		// Keeps the last path segment as the upload name, so "/sdcard/DCIM/a.png" gives "a.png". A
		// name without "/" is kept whole.
		String[] imagestr=filename.split("/");
		 String imagefilename=imagestr[imagestr.length-1];
		
		Log.i("File Name is :",imagefilename);
		try {
			// An UnsupportedEncodingException here would reach the outer catch, and the method
			// would return "".
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			int bytesRead;
			 byte[] buffer;
			// If anything in this block throws, for example the bitmap is missing when no video is
			// picked or the video cannot be opened, the catch below sends the request again
			// without a file part.
			try {
			 
			            ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// A video is sent as the picked file itself; a picture as its bitmap in PNG.
						if(!AskQuestion.video) {
							// PNG is lossless, so the quality value of 100 does not change the
							// output.
							AskQuestion.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						}
						byte[] byteArray = stream.toByteArray();
						InputStream fileInputStream = AskQuestion.video ? con.getContentResolver().openInputStream(AskQuestion.videoUri) : new ByteArrayInputStream(byteArray);
				          String upLoadServerUri =con.getResources().getString(R.string.base_url)+"askquestion.php";
				          Log.v("file type",filetype);
				          // Open a HTTP  connection to  the URL
				          String charset = "UTF-8";
				          // The text fields go URL-encoded in the query string, so the body can
				          // carry only the file. For example, a title of "a b" is sent as
				          // title=a+b.
				          String query = String.format("title=%s&tags=%s&description=%s&user_id=%s&fullname=%s&email=%s&status=%s", URLEncoder.encode(title, charset),URLEncoder.encode(tags, charset)	,URLEncoder.encode(description, charset),URLEncoder.encode(userid, charset),	URLEncoder.encode(name, charset),URLEncoder.encode(email, charset),URLEncoder.encode(category, charset));
				          Log.v("url", upLoadServerUri);
				          URL url = new URL(upLoadServerUri+"?"+query);
				          
				          conn = (HttpURLConnection) url.openConnection(); 
				          conn.setDoInput(true); 
				          conn.setDoOutput(true); 
				          conn.setUseCaches(false); 
				          conn.setRequestMethod("POST");
				          conn.setRequestProperty("Connection", "Keep-Alive");
				          conn.setRequestProperty("x-myapp-param1", "Parameter 1 text");
				          conn.setRequestProperty("Accept-Charset", charset); 
				          
				          conn.setRequestProperty("ENCTYPE", "multipart/form-data");
				          conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				          conn.setRequestProperty("imagefile", imagefilename);
				          // Opening the output stream starts the request, so every header must be
				          // set before this line.
				          DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				          // Opens the single multipart part, for example "--*****" followed by
				          // CRLF.
				          dos.writeBytes(twoHyphens + boundary + lineEnd); 
				          
				          
				          // The image flag is checked before video. If neither is set, no part
				          // header is written and the raw bytes follow the boundary directly.
				          if(AskQuestion.image)
				          {
				        	  Log.i("Image Selected","Image Selected");
				        	  dos.writeBytes("Content-Disposition: form-data; name=\"imagefile\";filename=\"" 
								                        + imagefilename + "\"" + lineEnd); 
				        	  dos.writeBytes(lineEnd);
				          } 
				          else if(AskQuestion.video)
				          {
				        	  Log.i("Video Selected","Video Selected");
				        	  dos.writeBytes("Content-Disposition: form-data; name=\"videofile\";filename=\"" 
								                        + imagefilename + "\"" + lineEnd); 
				        	  dos.writeBytes(lineEnd);
				        	 
				          } 
				        					        
				        //Reading file input (Buffer) 
				        int bufferSize=filename.length();
				        // Chunk size equals the length of the filename string, so "/sdcard/a.png"
				        // copies the file 13 bytes at a time.
				        System.out.println("streamSize" + bufferSize);
				        // read file and write it into form... 
				        Log.v("message","start Buffering");
				        buffer = new byte[bufferSize];
				        Log.v("message","Buffering Continues....");
				        try {
				        	
				        // read returns -1 at end of stream, which ends the loop. A zero-length
				        // filename gives a zero-size buffer, so read returns 0 and nothing is
				        // copied.
				        while ((bytesRead = fileInputStream.read(buffer)) > 0){ 
				        		dos.write(buffer, 0, bytesRead); 
				        } 
				        }catch(Exception ex) {
				        	// A read or write failure during the copy closes the connection and
				        	// ends the call with "error", without trying the fallback.
				        	Log.i("Exception Reading","Writing Bytes");
				        	conn.disconnect();
				        	return "error";
				        }
				        dos.writeBytes(lineEnd);
				        // The closing boundary adds a trailing "--", for example "--*****--"
				        // followed by CRLF.
				        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				        Log.v("message","Buffering Stops");
				       
				        	// Asking for the status code sends the body and waits for the server's
				        	// status line.
				        	responseCode = conn.getResponseCode();
				        	String serverResponseMessage = conn.getResponseMessage();
				        	Log.v("server responce", serverResponseMessage);
				        	System.out.println("Upload file to server"+"HTTP Response is : " 
				        	    		                      + serverResponseMessage + ": " + responseCode); 
				       
				        System.out.println("Upload file to server"+imagefilename +" File is written");
				        fileInputStream.close(); 
				        dos.flush(); 
				        dos.close(); 
				      
			    String responseMessage = null;
			    try {
			      BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			     
			      String line;
			      while ((line = rd.readLine()) != null) {
			        responseMessage += line;
			      }
			      rd.close();
			  
			      Log.v("server responce", responseMessage);
			      // "success" is returned whenever the reply body can be read, whatever its
			      // content or status code.
			      return "success";
			    } catch (IOException ioex){
			        // A failed read is only logged; control then falls through to the final return
			        // of "".
			        Log.e("Huzza", "error: " + ioex.getMessage(), ioex);
			    }
			
			}
			catch(Exception e)
			{
				// Retry without a file body, sending only the query-string fields
				e.printStackTrace();
				// The fallback builds the same URL and query fields as the upload path but writes
				// no file part.
				String upLoadServerUri =con.getResources().getString(R.string.base_url)+"askquestion.php";
		          Log.v("file type",filetype);
		          // Open a HTTP  connection to  the URL
		          String charset = "UTF-8";
		          
		          try {
				          String query = String.format("title=%s&tags=%s&description=%s&user_id=%s&fullname=%s&email=%s&status=%s", URLEncoder.encode(title, charset),URLEncoder.encode(tags, charset)	,URLEncoder.encode(description, charset),URLEncoder.encode(userid, charset),	URLEncoder.encode(name, charset),URLEncoder.encode(email, charset),URLEncoder.encode(category, charset));
				          Log.v("url", upLoadServerUri);
				          URL url = new URL(upLoadServerUri+"?"+query);
				          
				          conn = (HttpURLConnection) url.openConnection(); 
				          conn.setDoInput(true); 
				          conn.setDoOutput(true); 
				          conn.setUseCaches(false); 
				          } catch(Exception ex) {
				        	  ex.printStackTrace();
				          }
		        	  // These properties must be set before the first use of the connection's
		        	  // streams below.
		        	  conn.setRequestProperty("Connection", "Keep-Alive");
			          conn.setRequestProperty("x-myapp-param1", "Parameter 1 text");
			          conn.setRequestProperty("Accept-Charset", charset); 
			       
			          
			          conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			          conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			          conn.setRequestProperty("imagefile", imagefilename);
		        	
			        int bufferSize=filename.length();
			        System.out.println("streamSize" + bufferSize);
				  
				    Log.v("message","start Buffering");
			        buffer = new byte[bufferSize];
			        Log.v("message","Buffering Continues....");
				    
				        Log.v("message","Buffering Stops");
				       
				        System.out.println("Upload file to server"+imagefilename +" File is written");
				      
			    String responseMessage = null;
			    try {
			      // With no body written, this call sends the request and opens the reply.
			      BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			     
			      String line;
			      while ((line = rd.readLine()) != null) {
			        responseMessage += line;
			      }
			      rd.close();
			  
			      Log.v("server responce", responseMessage);
			      // As above, a readable reply counts as "success".
			      return "success";
			    } catch (IOException ioex){
			        Log.e("Huzza", "error: " + ioex.getMessage(), ioex);
			    }
			}
	} catch (Exception e) {

		// Errors from the form entity or from the fallback end here, and the method returns "".
		e.printStackTrace();
	}
	 
										
		return "";
	}
	
	/**
	 * Returns true when an active network exists and is connected or still connecting. A null
	 * NetworkInfo, meaning no active network, gives false. The app needs the ACCESS_NETWORK_STATE
	 * permission for this query.
	 */
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
