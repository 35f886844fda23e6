/*
 * Hosts the form in a fragment inside the sliding-menu activity. onCreate sets up the action bar
 * with an up arrow and an empty title, then adds a FormScrollViewFragmentNew that receives the
 * launching intent's extras as its arguments. onPause stamps the pause time in Global, and
 * onResume reads it to open the splash screen or start a BackgroundThread after a long enough
 * absence.
 */
package com.aldadex.general.formView.scrollView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class FormScrollViewActivity extends SlidingMenuActivity
{
	
	private LinearLayout formLayout;
	
	private Global appState;
	/**
	 * Set true in onCreate; onResume goes on to the splash check only while it is true.
	 */
	private boolean shouldShowSplash;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.form_scroll_activity);
		Intent i = getIntent();
		Bundle extras = i.getExtras();

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
	    ActionBarHelper.setup(ab, this);
		this.setActionBarTitle("");

		FormScrollViewFragmentNew fragment = new FormScrollViewFragmentNew();

		fragment.setArguments(extras);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.formcontent, fragment);
		ft.commit();
		// Runs the pending add immediately, so the fragment is attached before onCreate returns
		// rather than on a later pass of the main loop.
		fm.executePendingTransactions();
		
		shouldShowSplash = true;
	    // Assigned in onCreate, which the lifecycle always runs before onPause and onResume read
	    // it.
	    appState = (Global) this.getApplicationContext();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime())
		{
			if(shouldShowSplash)
			{
				shouldShowSplash = true;
				//start SplashScreen:
				if(appState.getSL(appState.getProjectName()).isUseSplash())
				{
					Intent i = new Intent(this, SplashScreen.class);
					i.putExtra("", "");
					startActivity(i);
				}
				else
				{
					Thread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
			}
		}
	}

}
