/*
 * Shows the detail screen for one exhibitor, passed as the "exh" intent extra. onCreate fills in
 * the title, room, HTML description, favourite star, contact list and logo, and hides each part
 * whose data is empty or which the "fromAbout" and "fromMap" flags turn off. Taps on description
 * links and contact rows go to the shared Global application object, which handles the browser,
 * mail, dialler, attender card or full-screen image. The shouldShowSplash field links onPause and
 * onResume: after a long enough pause, resuming shows the splash screen or starts a background
 * thread. Leaving for the browser clears the flag so that coming back skips this.
 */
package com.aldadex.general.exhibitorView;

import com.aldadex.general.constant.Constant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.GeneralFragment;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorGeneralFragment;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class ExhibitorInner extends SlidingMenuActivity {
	public static final String TAG = "ExhibitorInner";
	
	private Global appState;
	/**
	 * Starts false so the first onResume after creation never shows the splash. Each onResume sets
	 * it true, and handlers that leave for the browser or mail clear it again.
	 */
	private boolean shouldShowSplash;
	protected ExhibitorGeneralFragment.ContactListAdapter adapter;
	
	private ExhibitorObject exh;
	private Button seeMapButton;
	private Button starButton;
	
	private boolean fromAbout;
	private boolean fromAboutHideImageAndSlogan;
	
	private ListView listView;
	private ScrollView scrollview;
	private GeneralFragment.ChoiceListAdapter choiceAdapter;
	private Activity act;
	
	private ImageView toggleArrow;
	private boolean fromMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.exhibitor_inner);
		
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		
		appState = (Global)getApplicationContext();
		shouldShowSplash = false;
		
		act = this;
		
	    Bundle extras = getIntent().getExtras();	      
	    exh = (ExhibitorObject)extras.get("exh");

	    // getBoolean gives false when a key is absent, so both flags are off unless the caller
	    // sets them.
	    fromAbout = extras.getBoolean("fromAbout");
	    fromAboutHideImageAndSlogan = extras.getBoolean("fromAboutHideImageAndSlogan");
	    if(extras.containsKey("fromMap")) {
	    	// fromMap keeps its field default of false when the caller did not pass the key.
	    	fromMap = extras.getBoolean("fromMap");	
	    }
	    
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
	    ActionBarHelper.setup(ab, this);
	    
	    // The activity needs the "exh" extra. Without it exh is null and this first getTitle call
	    // throws.
	    setActionBarTitle(exh.getTitle());

		appState.getSL();
		
		TextView companyTitle = (TextView) findViewById(R.id.titleText2);
		if(exh.getTitle().length() != 0) {			
			companyTitle.setText(exh.getTitle());
			companyTitle.setVisibility(View.VISIBLE);
		} else {
			companyTitle.setVisibility(View.GONE);
		}
		
		TextView company_slogan = ((TextView)findViewById(R.id.company_slogan));
		company_slogan.setVisibility(View.GONE);
		TextView company_place = ((TextView)findViewById(R.id.company_place));
		LinearLayout info_layout_institution = (LinearLayout) findViewById(R.id.info_layout_institution);
		
		// Whether the room row shows depends on the room id, but the text shown is the room value.
		if(exh.getRoomId().length() != 0) {
			company_place.setVisibility(View.VISIBLE);
			info_layout_institution.setVisibility(View.VISIBLE);
			company_place.setText(exh.getRoom());
		} else {
			info_layout_institution.setVisibility(View.GONE);
			company_place.setVisibility(View.GONE);
		}

		WebView webView = ((WebView)findViewById(R.id.company_description_web_view));
		  
		// Returning true from this client stops the WebView from navigating itself. Returning
		// false lets it load the URL normally.
		webView.setWebViewClient(new WebViewClient(){
		     @SuppressWarnings("unused")
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView v, String url) {
		         LogHelper.debug(TAG, "shouldOverrideUrlLoading - Url: "+url);
		         if (url.startsWith("http") || url.contains("www")) {
		        	 appState.openBrowser(url, url, ExhibitorInner.this);
					return true;
				} else if(url.startsWith("mailto:")){
					appState.sendMail(url.substring(7), ExhibitorInner.this);
					return true;
				} else if(url.contains("@")){
					appState.sendMail(url, ExhibitorInner.this);
					return true;
				} else if(url.startsWith("tel:")){
					// A "tel:" link becomes a NameObject whose fields are all blank except the
					// phone, so "tel:123" shows an attender card with phone "123".
					NameObject nameObject = new NameObject();
					nameObject.setFirstName("");
					nameObject.setLastName("");
					nameObject.setInstitution("");
					nameObject.setEmail("");
					nameObject.setCity("");
					nameObject.setPhone(url.substring(4));
					appState.showAttender(nameObject, ExhibitorInner.this);
					return true;
				} else if(url.startsWith("image:")){
					// Since the URL starts with "image:", start is 0 and end is 6, so
					// "image:/x/y.png" gives the path "/x/y.png".
					int start = url.indexOf("image:");
					int end = start+6;
					String pathToImage = url.substring(end);
					LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading, image: "+pathToImage);
					
					Intent intent = new Intent(ExhibitorInner.this, FullScreenImage.class);
					intent.putExtra("image_path", pathToImage);
					
					Context c = v.getContext();
					c.startActivity(intent);
					return true;
				}
		         return false;
			}		 
		});
		
		LogHelper.debug("ExhibitorInner", "exh.getExtraInfo().length(): " + exh.getExtraInfo().length());

		if(exh.getExtraInfo().length() > 0) {	
			webView.loadDataWithBaseURL(null, "<body style='margin:0;padding:0;'>" + exh.getExtraInfo()
					.replace(Constant.baseUrlServers + appState.getProjectName() + "/uploads", "file://" + appState.getStoragePath()) + "</body>", 
					"text/html", "utf-8", "about:blank");
		} else {	
			webView.setVisibility(View.GONE);
		}
		
		seeMapButton = (Button) findViewById(R.id.see_map_button);
		starButton = (Button) findViewById(R.id.star_button);
		
		//Set colors to the star button (to localize the init funciton)
		if(appState.exhibitorIsInFavorites(exh)) {
			// The star state is kept as a tag under the R.string.selected key (1 selected, 0 not),
			// which starButtonOnClick reads to toggle.
			starButton.setBackgroundDrawable(appState.getStarSelected());
			starButton.setTag(R.string.selected, 1);
		} else {
			starButton.setBackgroundDrawable(appState.getStar());
			starButton.setTag(R.string.selected, 0);
		}
		
		// Coming from the about view hides every action. Coming from the map hides only the map
		// button, since the user has just left the map.
		if(fromAbout) {
			((TextView) findViewById(R.id.self_test_q2_a1)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.company_place)).setVisibility(View.GONE);
			seeMapButton.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
			findViewById(R.id.action_holder).setVisibility(View.GONE);
			
			if(appState.getSL(appState.getProjectName()).isUseRKDesign()) {
				LinearLayout l = (LinearLayout) findViewById(R.id.layout_inner_holder);
				
				// The cast needs the holder's parent to be a FrameLayout. This sets 10dp margins
				// on left, right and bottom and none on top.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) l.getLayoutParams();
				layoutParams.bottomMargin = appState.getDip(10);
				layoutParams.leftMargin = appState.getDip(10);
				layoutParams.rightMargin = appState.getDip(10);
				layoutParams.topMargin = 0;
				
				l.setLayoutParams(layoutParams);
			}
			
		} else if(fromMap) {
			seeMapButton.setVisibility(View.GONE);
		}
		
		// Runs after the flag checks and hides the map button whenever no map object exists for
		// this exhibitor, whatever the flags are.
		if(appState.getMapObjectFromExhibitor(exh, appState.getProjectName()) == null) {
			seeMapButton.setVisibility(View.GONE);
		}
		
		seeMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seeMapButtonOnClick(v);
			}
		});
		
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starButtonOnClick(v);
			}
		});
		
		if (exh.getContactArray().size() > 0) {
			View.OnClickListener oc = new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Only views with id 8 are handled. Their R.string.my_event tag holds a
					// LongShortCombo whose long string is the target.
					if (v.getId() == 8) {
						LongShortCombo lsc = (LongShortCombo) v.getTag(R.string.my_event);
						
						String url;
						
						LogHelper.debug(TAG, "URL onClick: "+lsc.getShortStr()+", "+lsc.getLongStr());
						
						url = lsc.getLongStr();
						
						// Anything with "@" is mailed before the "tel:" test. Everything else goes
						// to the browser, the only case that clears shouldShowSplash.
						if(url.contains("@")) {
							appState.sendMail(url, act);
						} else if(url.contains("tel:")) {
							appState.makeCall(url, act);
						} else {							
							shouldShowSplash = false;
							appState.openBrowser(url, "", act);
						}
						
					}
				}
			};
			
			scrollview = ((ScrollView)findViewById(R.id.scroll_view));
			
			ListView optionsListView = (ListView) findViewById(R.id.slide_general_options_list);
			choiceAdapter = new GeneralFragment.ChoiceListAdapter(this, R.layout.slide_option_cell, null, exh, oc);
			
			optionsListView.setAdapter(choiceAdapter);
			// Called after the adapter is attached, because the height is computed from the
			// adapter's rows.
			Utility.setListViewHeightBasedOnChildren(optionsListView);
		} else {
			RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.slide_general_options_list_holder_all);
			listLayout.setVisibility(View.GONE);
		}

		ImageView stub = ((ImageView)findViewById(R.id.company_logo));
		
		String imagePath = exh.getLogo();
		
		// The logo is hidden when there is no path or when the caller asked to hide image and
		// slogan.
		if(imagePath.length() == 0 || fromAboutHideImageAndSlogan) {	
			stub.setVisibility(View.GONE);			
		} else {
			Bitmap img;
			// A path starting with "/" is loaded through appState from storage. Any other value is
			// looked up as a bundled resource name, and an id of 0 hides the logo.
			if(imagePath.startsWith("/")) {
				stub.setVisibility(View.VISIBLE);
				img = appState.getExhibitorInnerBitmapFromExhibitor(exh, appState.getProjectName());
				stub.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(img, 0.8f, 0.35f));	
			} else {	
				stub.setVisibility(View.VISIBLE);
				int resourceID = appState.getResourceIDFromFile(imagePath);
				if(resourceID != 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
			    	options.inPurgeable = true;
					img = appState.decodeRawResource(resourceID, options);
					stub.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(img, 0.8f, 0.35f));
				} else {
					stub.setVisibility(View.GONE);
				}				
			}
		}
	}
	
	/**
	 * The view's tag must be a String URL. It is dispatched the same way as the contact-list
	 * listener: "@" to mail, "tel:" to the dialler, otherwise the browser.
	 */
	public void contactOnClick(View view) {
		String url = (String) view.getTag();
		if(url.contains("@")) {
			appState.sendMail(url, this);
		} else if(url.contains("tel:")) {
			appState.makeCall(url, this);
		} else {
			shouldShowSplash = false;
			appState.openBrowser(url, "", this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();		 
		// onResume subtracts this timestamp from the current time to measure how long the app was
		// away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
	    // With a splash time of 60000 ms and a pause 90000 ms ago, the splash opens, or the
	    // background thread starts if the project disables the splash.
	    if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
	    	if(appState.getSL(appState.getProjectName()).isUseSplash()) {
	    		Intent intent = new Intent(this, SplashScreen.class);
		    	intent.putExtra("", "");
		    	startActivity(intent);	   
	        } else {
	    		Thread worker = new BackgroundThread(getBaseContext(), appState);
	    		worker.start();
	        }
	    }
	    shouldShowSplash = true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * see map on click
	 */
	public void seeMapButtonOnClick(View v) {
		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("exhibitor", exh);
		startActivity(intent);
	}
	
	/**
	 * star button on click
	 */
	public void starButtonOnClick(View v) {
		// The favourite is toggled in Global first. Then the tag flips, 0 to 1 with the selected
		// star or 1 to 0 with the plain star, so the button matches the new state.
		appState.addOrDeleteExhibitorToExhibitorFavorites(exh);
		
		int selected = (Integer) v.getTag(R.string.selected);
		if(selected == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
	}
	
	public void openBrowser(String url){
		shouldShowSplash = false;
		String urlS = "http://";
		if(url.startsWith("http://") || url.startsWith("https://")) {
			urlS = url;
		} else {
			urlS += url;
		}		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(urlS));
		startActivity(i);
		
		appState.addEvent(Global.GAClickName.EXHIBITOR, "openBrowser", exh.getTitle()+"_"+url);
	}
	    
	public void sendMail(String mail){
		shouldShowSplash = false;
		// The address goes into a mailto URI with the exhibitor title as subject and a fixed
		// signature as body. If no mail app can handle the chooser, a toast is shown.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
		
			email.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
			
			String extra_string = "\n\n\nSkickat via Medevent's kongressapplikation";
			email.putExtra(Intent.EXTRA_TEXT, extra_string);
		
		try {
			startActivity(Intent.createChooser(email, "Skicka mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
		}
		
		appState.addEvent(Global.GAClickName.EXHIBITOR, "sendMail", exh.getTitle()+"_"+mail);
	}   
	
	public void makeCall(String phoneNumber){
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// The number is parsed directly, so it must already be a URI such as "tel:123".
		// ACTION_DIAL opens the dialler without placing the call.
		callIntent.setData(Uri.parse(phoneNumber));
		try {
			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Det finns ingen telefonapp installerad.", Toast.LENGTH_SHORT).show();
		}
		
	}	
}
