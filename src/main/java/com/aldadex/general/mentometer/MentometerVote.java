/*
 * Full-screen host activity for MentometerVoteFragment. onCreate passes the intent extras on as
 * the fragment's arguments and adds the fragment to the formcontent container at once. onPause and
 * onResume share the application's latest-pause time to decide, after a long enough absence,
 * whether to show the splash screen or start the background thread.
 */
package com.aldadex.general.mentometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class MentometerVote extends SlidingMenuActivity {

	private Global appState;
	public static String ID = "id";
	private Button buttonA;
	private Button buttonB;
	private Button buttonC;
	private Button buttonD;
	private Button buttonE;
	private Button buttonF;
	private Button buttonG;
	private Button buttonH;
	private int pdfId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set, so this runs ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_scroll_activity);
		Bundle extras = getIntent().getExtras();

		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setElevation(0);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		//Setting title
		actionBar.setTitle("");

		// Create an instance of MentometerVoteFragment
		MentometerVoteFragment secondFragment = new MentometerVoteFragment();
		// The fragment reads ID and IS_DIALOG from these extras; when IS_DIALOG is missing it runs
		// in its inline mode, with the navigation bar hidden.
		secondFragment.setArguments(extras);

		// Add the fragment to the 'formcontent' FrameLayout
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.formcontent, secondFragment);
		transaction.commit();
		// Runs the add right away, so the fragment is attached before onCreate returns.
		getSupportFragmentManager().executePendingTransactions();

		// This field is what onPause uses, so it must be set here before the activity can be
		// paused.
		appState = (Global)getApplicationContext();
	}

	@Override
	public void onPause(){
		super.onPause();

		//Set latest pause
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume(){
		super.onResume();

		final Global appState = (Global)getApplicationContext();

		// The same elapsed-time test as in MapChooseListView, but with no flag to skip it.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else{
				BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
				bt.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button only closes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
