/*
 * Shows one ExhibitorObject that arrives in the launching intent under the key "exh". The screen
 * gives its title, its extra info as HTML with newlines turned into line breaks, a homepage and an
 * email, and hides the homepage or email row when that string is empty. openBrowser and sendMail
 * take a View, hand off to another app and record an event through the Global application object.
 * onPause stores a timestamp on Global, and onResume compares the time since then with the splash
 * time to decide whether to restart the splash screen or a background thread.
 */
package com.aldadex.general.infoView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class InfoInner extends Activity{
	/**
	 * Set once in onCreate from the intent extras; both handlers read it, so it must be assigned
	 * before any of them can run.
	 */
	private ExhibitorObject exh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_inner);		
		
		Helper.setBackgroundColorToView(findViewById(R.id.RelativeLayout01));
		
		//Instanciates and creates the objects to be used
		Intent intent = getIntent(); 
		Bundle receiveBundle = intent.getExtras();
		
		exh = (ExhibitorObject)receiveBundle.get("exh");
		
		((TextView)findViewById(R.id.titleTextView)).setText(exh.getTitle());
		
		((TextView) findViewById(R.id.info_about_conference2)).setText(Html.fromHtml(exh.getExtraInfo().replace("\n", "<br/>")));
		
		((TextView) findViewById(R.id.info_homepage_link)).setText(exh.getHomepage());
		// An empty homepage string hides the whole row that holds its label and link.
		if (exh.getHomepage().length() == 0) {
			((LinearLayout) findViewById(R.id.homepage_layout)).setVisibility(View.GONE);
		}
		
		((TextView) findViewById(R.id.info_email_address)).setText(exh.getEmail());
		if (exh.getEmail().length() == 0) {
			((LinearLayout) findViewById(R.id.email_layout)).setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global)this.getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Global appState = ((Global)this.getApplicationContext());
		
		//Start the splash screen if we have been stopped for to long
		if(System.currentTimeMillis() - appState.getLatestPause()  > appState.getSplashTime()) {
			// Reached only when more than getSplashTime milliseconds have passed since the last
			// onPause; with splash enabled in settings the splash screen is shown, otherwise only
			// the BackgroundThread is started.
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent (this, SplashScreen.class);
				intent.putExtra("","");
				startActivity (intent);
			} else {
				new BackgroundThread(this.getBaseContext(), appState).start();
			}
		}
	}
	
	public void openBrowser(@SuppressWarnings("unused") View view) {	
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		String url;
		if (exh.getHomepage().startsWith("http://") || exh.getHomepage().startsWith("https://"))
			url = exh.getHomepage();
		else
			url = "http://" + exh.getHomepage();
		
		myIntent.setData(Uri.parse(url));
		startActivity(myIntent);
		
		((Global) getApplicationContext()).addEvent(Global.GAClickName.INFO, "openBrowser", exh.getTitle() + "_" + url);
	}
	public void sendMail(@SuppressWarnings("unused") View view) {
		// fromParts builds a mailto URI with the stored address as its scheme-specific part, so
		// ACTION_SENDTO offers only apps that handle mailto.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", exh.getEmail(), null));
		//TODO Make it a SEND Intent instead?
		
		i.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
		i.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
		
		try {
			// With no app able to take the chooser intent, a short toast is shown instead; the
			// event below is logged in both cases.
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.no_installed_email_client),
					Toast.LENGTH_SHORT).show();
		}
		((Global) getApplicationContext()).addEvent(Global.GAClickName.INFO, "sendMail", exh.getTitle() + "_" + exh.getEmail());
	}

}
