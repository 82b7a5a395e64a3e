/*
 * Shows a fixed About screen: a WebView renders an HTML page built from a resource image and a
 * description text, and both the on-screen back button and the device back key open the SignIn
 * activity.
 */
package com.fentevo.shannamd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class AboutShannaMD extends Activity {

	protected static final String about_shannd_md = "ShannaMD is an interactive platform for patients to stay in contact with their doctor. "
			+ "Enhance your questions using photos, blog about health concerns, share your experiences with others or keep things private between "
			+ "you and Dr. Harlow. Answer replies from Dr. Harlow using the reply box located under each question asked and stay connected with other members by voting on information provided.";
	
	protected static final String load_image = "<img src=\"file:///android_res/drawable/shanna.png\" height=\"100\" width=\"100\" style=\"float:left;padding-right:5px;\" />";
	
	
	protected final String html = "<![CDATA["
			+"<html>"  
			+"<head>" 
			+"</head>" 
			+"<body style=\""
			+"\">" 
			+load_image
			+about_shannd_md
			+"</body>" 
			+"</html>"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutshanndmd);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setVerticalScrollBarEnabled(false);
		
		    // The base URL is null; the image path is absolute, so it does not depend on a base.
		    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		 
		    Button btnBack = (Button)findViewById(R.id.btnBack);
		    btnBack.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent dashboard = new Intent(AboutShannaMD.this,SignIn.class);
					startActivity(dashboard);
				}
			});
		   
		
	}
	
	/**
	 * The default back handling runs first, then SignIn is started, matching the on-screen button.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		Intent dashboard = new Intent(AboutShannaMD.this,SignIn.class);
		startActivity(dashboard);
	}

}
