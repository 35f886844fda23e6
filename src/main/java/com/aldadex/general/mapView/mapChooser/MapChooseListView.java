/*
 * Activity that lists the maps of the current project and opens the tapped one in MapMain.
 * onCreate reads the map list from the application-wide Global and binds it to
 * MapChooseTableAdapter, passing cellOnClick as the row listener. onPause stores the pause time,
 * and onResume compares it with the splash time to decide whether to show the splash screen or
 * start the background thread.
 */
package com.aldadex.general.mapView.mapChooser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class MapChooseListView extends SlidingMenuActivity{

	/**
	 * Assigned in onResume, not in onCreate, which uses a local of the same name; onPause can rely
	 * on it because the activity lifecycle runs onResume before any onPause.
	 */
	private Global appState;
	private ArrayList<MapObject> mapList;
	private boolean shouldShowSplash;

	/**
	 * Called when the activity is first created.
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_list_view);

		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		final Global appState = (Global)getApplicationContext();

		Bundle extras = getIntent().getExtras();
		// The adapter is given this same list reference, so row positions index into it.
		mapList = appState.getMapList(appState.getProjectName());

		String activityTitle = "";
		// The "title" extra overrides the default map home text.
		if(extras != null && extras.containsKey("title")){
			activityTitle = extras.getString("title");
		}
		else{
			activityTitle = getString(R.string.map_home_text);
		}

		// Set up the action bar (with Theme.AppCompat)
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		super.setActionBarTitle(activityTitle);

		final TextView tv = (TextView)findViewById(R.id.titleTextView);
		tv.setText(activityTitle);

		View.OnClickListener cellOnClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cellOnClick(v);
			}
		};

		ListView lv = (ListView)findViewById(R.id.list);
		lv.setSmoothScrollbarEnabled(true);
		lv.setAdapter(new MapChooseTableAdapter(getBaseContext(), R.id.settings_cell_title, mapList, cellOnClick));

		shouldShowSplash = true;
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

		appState = (Global)getApplicationContext();

		//Background thread and splash screen
		long currentPause = System.currentTimeMillis();
		// The time since the last pause is compared with the splash time; for example, with a
		// splash time of 30000 and a pause 45000 ms ago, 45000 > 30000 is true.
		boolean shouldOpenBackgroundProcess = (currentPause - appState.getLatestPause()) > appState.getSplashTime();
		if(shouldOpenBackgroundProcess && shouldShowSplash){
			// The project's settings choose between the splash screen and running the background
			// thread directly.
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else{
				BackgroundThread background = new BackgroundThread(getBaseContext(), appState);
				background.start();
			}

		}
		shouldShowSplash = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void cellOnClick(View v){
		// The position is stored under the R.string.cancel tag key by
		// MapChooseTableAdapter.getView, so both classes must use the same key.
		int position = (Integer)v.getTag(R.string.cancel);

		MapObject mo = mapList.get(position);

		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("map_object", mo);
		startActivity(intent);
	}
}
