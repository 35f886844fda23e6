package com.aldadex.general.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class Browser extends Activity {
	
	//Object
	private PdfObject pdf;

	//Views
	private WebView webView;
	
	//Start
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Kallar på super
		super.onCreate(savedInstanceState);
		
		//Tar bort titeln
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Läser in screen
		setContentView(R.layout.browser);

		//Skapar PDF object av medskickat Object
		pdf = (PdfObject) this.getIntent().getExtras().get("pdf");

		//Hämtar web-vyn
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		String homepage = pdf.getHomepage();
		webView.loadUrl(homepage.startsWith("http://") || homepage.startsWith("https://") ? homepage : "http://" + homepage);
	}
	
	//Pausfunktion
	@Override
	public void onPause() {
		//Överrider och kör onPause
		super.onPause();

		//Sparar paustiden
		Global global = (Global) getApplicationContext();
		global.setLatestPause(System.currentTimeMillis());
	}

	//Återuppta funktion
	@Override
	public void onResume() {
		//Överrider och kör onResume
		super.onResume();

		Global global = (Global) getApplicationContext();
		long timeSincePause = System.currentTimeMillis()
				- global.getLatestPause();

		//Om låsningstiden har passerats.
		if (timeSincePause > global.getSplashTime()) {
			
			//Kollar om splash ska användas, annars uppdateras bakgrundsvariabler
			if(global.getSL(global.getProjectName()).isUseSplash())
			{
				//Skapar intent till splash
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
	
				//Startar splash
				startActivity(i);
			}
			else
			{
				//Uppdaterar bakrundsvariabler
				BackgroundThread b = new BackgroundThread(getBaseContext(), global);
				b.start();
			}
		}
	}
}
