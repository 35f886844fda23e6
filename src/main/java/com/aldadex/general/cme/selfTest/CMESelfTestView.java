/*
 * Hosts a self-test screen inside the sliding-menu activity. onCreate inflates the layout, sets up
 * the action bar with an up button and an empty title, and places a CMESelfTestFragment that
 * receives this activity's intent extras unchanged. onPause records the pause time in the shared
 * Global state. onResume compares against that time to decide whether, after a long enough
 * absence, to show the splash screen or start a BackgroundThread.
 */
package com.aldadex.general.cme.selfTest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class CMESelfTestView extends SlidingMenuActivity {

	public static final String LIST_TYPE = "listType";
	
	private Global appState;

	public boolean shouldShowSplash = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cme_self_test_view);
		
		Helper.setBackgroundColorToView(findViewById(R.id.self_test_view_holder));

		Bundle extras = getIntent().getExtras();

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setup(actionBar, this);

		setActionBarTitle("");

		CMESelfTestFragment surveyFragment = new CMESelfTestFragment();
		surveyFragment.setArguments(extras);
		// commitAllowingStateLoss lets the replace go through even after the activity state has
		// been saved, but the transaction is then not kept if that saved state is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.self_test_view, surveyFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onPause() {
		super.onPause();

		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		Global appState = (Global) getApplicationContext();

		long currTime = System.currentTimeMillis();

		// Example: with a splash time of 30000 ms, a resume 45000 ms after the last pause passes
		// this check, while a resume after 10000 ms does nothing.
		if ((currTime - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
			shouldShowSplash = true;


			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent localIntent = new Intent(this, SplashScreen.class);
				localIntent.putExtra("", "");
				startActivity(localIntent);
			} else {

				BackgroundThread thread = new BackgroundThread(getBaseContext(), appState);
				thread.start();
			}

		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

	
}
