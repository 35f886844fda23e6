/*
 * Startup activity that clears and re-initialises the shared Global application state, records
 * this activation and its time, then opens either the login screen or the splash screen and
 * finishes itself, so back navigation skips it.
 */
package com.ixvaza.kvalitetsmassan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.splashScreen.SplashScreen;

public class ConferenceKVALITET extends Activity {
	private static final String TAG = "ConferenceKVALITET";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global global = (Global) getApplicationContext();
		global.resetAllFields();
		global.setInnerProject(null);
		global.addBecameActive();
		global.setLatestPause(System.currentTimeMillis());
		global.getSharedPreferences();

		// The branch depends on getSL for the current project name; the splash path passes a fixed
		// project name instead.
		if (global.getSL(global.getProjectName()).isClient()) {
			startActivity(new Intent(ConferenceKVALITET.this, LoginActivity.class));
			finish();
		} else {
			Intent intent = new Intent(ConferenceKVALITET.this, SplashScreen.class);
			intent.putExtra("projectName", "project_456_2019_10_01");
			startActivity(intent);
			finish();
		}

	}
}
