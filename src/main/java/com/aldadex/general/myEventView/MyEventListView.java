/*
 * Lists the current project's personal menu entries in a one-column grid and opens the matching
 * list screen when one is tapped. Each row's position tag leads cellOnClick back to a
 * MyEventObject. Its controller string picks the activity and list type, and its title becomes
 * that screen's title. A tap that opens a screen is also logged as an event through Global.
 */
package com.aldadex.general.myEventView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

/**
 * "My Meeting": the entries of my_event_config.plist, each opening a personal list by its
 * controller.
 */
public class MyEventListView extends SlidingMenuActivity {

	private ArrayList<MyEventObject> myEventList;
	private MyEventTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_list_view);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		// The sidebar of the shared layout is not used here.
		findViewById(R.id.info_list_sidebar_layout).setVisibility(View.GONE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : "");

		myEventList = appState.getMyEventList(appState.getProjectName());
		StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.info_list_grid_view);
		// One column in both orientations makes the grid a plain list.
		gridView.setColumnCountPortrait(1);
		gridView.setColumnCountLandscape(1);
		adapter = new MyEventTableAdapter(this, R.id.text, ListType.MY_EVENT, null, myEventList, 1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cellOnClick(view);
			}
		});
	}

	// The adapter tags each row with its position under R.string.cancel.
	public void cellOnClick(View v) {
		// Reads the Integer position that the adapter stores under the R.string.cancel key.
		MyEventObject event = myEventList.get((Integer) v.getTag(R.string.cancel));
		String controller = event.getController();
		Intent intent;
		// myschedule, favorized_exhibitors, favorized_abstracts and favorized_authors open
		// favourite lists with a list type. mynotes and myscanned open their screens without one.
		// Any other value returns without opening or logging anything.
		if (controller.equals("myschedule")) {
			intent = new Intent(this, ProgramListView.class);
			intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
		} else if (controller.equals("favorized_exhibitors")) {
			intent = new Intent(this, ExhibitorListView.class);
			intent.putExtra("listType", ListType.EXHIBITORS_FAVORITES);
		} else if (controller.equals("favorized_abstracts")) {
			intent = new Intent(this, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS_FAVORITES);
		} else if (controller.equals("favorized_authors")) {
			intent = new Intent(this, AuthorListView.class);
			intent.putExtra("listType", ListType.AUTHORS_FAVORITES);
		} else if (controller.equals("mynotes")) {
			intent = new Intent(this, FavoriteNotesListView.class);
		} else if (controller.equals("myscanned")) {
			intent = new Intent(this, ExhibitorScanLoginActivity.class);
		} else {
			return;
		}
		intent.putExtra("title", event.getTitle());
		startActivity(intent);
		// Logged only after a screen has been started.
		appState.addEvent(Global.GAClickName.MY_EVENT, "cellOnClick", event.getTitle());
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the screen comes back, such as after one of the opened lists.
		adapter.notifyDataSetChanged();
		// After a pause longer than the splash time, shows the splash screen or starts a
		// BackgroundThread.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}
}
