/*
 * Shows a titled list of setting rows from the ExhibitorObject list passed in the launching
 * intent, with the rows built by SettingsTableAdapter. On pause it records the current time in
 * Global. On resume it compares that time with the splash time: once more than that has passed, it
 * either opens the splash screen or starts a BackgroundThread, depending on the project's
 * settings.
 */
package com.aldadex.general.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class SettingsListView extends Activity {
	
	/**
	 * The Activity lifecycle runs onResume before onPause, so this field is assigned by the time
	 * onPause reads it.
	 */
	private Global appState;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private boolean shouldShowSplash;
	
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list_view);
        
        Global appState = (Global)getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        // The bundle is null when the intent carries no extras, so launchers must always supply a
        // "list" extra.
        aboutInfoList = (ArrayList<ExhibitorObject>)bundle.get("list");
        
        String title;
        if(bundle.containsKey("title")) {
        	title = bundle.getString("title");
        }
        else {
        	title = getString(R.string.info_top);
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(title);
        
		final ListView lv1 = (ListView) findViewById(R.id.list);
		lv1.setSmoothScrollbarEnabled(true);
        // The adapter counts and binds rows from aboutInfoList itself, not from ArrayAdapter's own
        // storage.
        SettingsTableAdapter adapter = new SettingsTableAdapter(getBaseContext(), R.id.settings_cell_title, aboutInfoList);
        lv1.setAdapter(adapter);
        
        shouldShowSplash = true;
    }
    
    public void onPause() {
    	super.onPause();
    	appState.setLatestPause(System.currentTimeMillis());
    }

    public void onResume() {
    	super.onResume();
    	appState = (Global)getApplicationContext();
    	
    	// Example: with a splash time of 60000 ms, resuming 90000 ms after the last pause takes
    	// the splash path, while 30000 ms does not.
    	if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
    		if (appState.getSL(appState.getProjectName()).isUseSplash()) {
    			Intent nextIntent = new Intent(SettingsListView.this, SplashScreen.class);
    			nextIntent.putExtra("", "");
    			startActivity(nextIntent);
    		}
    		else {
    			BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
    			bt.start();
    		}
    	}
    	shouldShowSplash = true;
    }

	public void switchOnClick(View v) {
	}
}
