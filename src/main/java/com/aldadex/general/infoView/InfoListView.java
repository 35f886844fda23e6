/*
 * Lists ExhibitorObject entries in a StaggeredGridView through a MyEventTableAdapter, with a menu
 * action that switches between one column and the portrait column count. The choice is kept in
 * shared preferences and in saved instance state. The list comes from the intent either as a name
 * that Global resolves or as a serialized list, and an ACTION_SEARCH intent replaces it with the
 * matches from searchInfo, which also descends into entries of type "L". The search view and
 * onSearchRequested attach the current list as app search data, so the search intent can filter
 * that same list. Tapping a cell forwards a Pushable to Global.homeButtonOnClick.
 */
package com.aldadex.general.infoView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.movement.MovementCredentialsActivity;
import com.aldadex.general.myEventView.MyEventTableAdapter;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

public class InfoListView extends SlidingMenuActivity implements Filterable {

	private static final String TAG = "InfoListView";
	
	private String mSearchString;
	/**
	 * True only when onCreate ran for an ACTION_SEARCH intent; it hides the search menu item on a
	 * results screen.
	 */
	private boolean isSearching;
	
	/**
	 * Current column count, where 1 means list mode; the menu label and the saved preference both
	 * test for exactly 1.
	 */
	protected int mColumns;
	
	protected Global appState;
	/**
	 * Cleared by cellOnClick for types that open other content, so the next onResume skips the
	 * splash check once; onResume sets it back to true.
	 */
	protected boolean shouldShowSplash;


	private MyEventTableAdapter adapter;
	private StaggeredGridView gridView;
	/**
	 * The list to parse
	 */
	protected ArrayList <ExhibitorObject> aboutInfoList;
	private String titleText;
	
	private SettingsList settings;
	
	/**
	 * When true, the layout stays at one column and the list/grid toggle is hidden; it comes from
	 * the USE_ONLY_LIST extra or from the clinic or RK design settings.
	 */
	private boolean useOnlyList;
	public static final String USE_ONLY_LIST = "use_only_list";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.debug(TAG, TAG+"() - 1");

		setContentView(R.layout.info_list_view);
		
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		appState = ((Global)this.getApplicationContext());
		settings = appState.getSL(appState.getProjectName());
		
		// Either list-as-default setting starts in single-column mode; otherwise the column count
		// comes from the cols_portrait resource.
		if (settings.isUseListViewAsDefault() || settings.isUseListViewInInfoAsDefault()) {
			mColumns = 1;
		} else {
			mColumns = this.getResources().getInteger(R.integer.cols_portrait);	
		}
		
		Bundle receiveBundle = getIntent().getExtras();
		// The "list" extra is either a String naming a list that Global loads for the project, or
		// an already built serialized list.
		if(receiveBundle.get("list") instanceof String)
		{
			String list = receiveBundle.getString("list");
			aboutInfoList = appState.getAboutInfoList(list, appState.getProjectName());
		} else
			aboutInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get("list");
		
		LogHelper.debug(TAG, "onCreate, receiveBundle: " + receiveBundle
				+ ", containsSearch: " + receiveBundle.containsKey("search")
				+ ", intent.getAction(): " + getIntent().getAction());
		
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			isSearching = true;
			mSearchString = intent.getStringExtra(SearchManager.QUERY);
			// APP_DATA carries the bundle set by setAppSearchData or onSearchRequested; without it
			// the plain extras are used, which onNewIntent fills with the current list.
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			LogHelper.debug(TAG, "onCreate, isSaerching: " + isSearching
					+ ", appData: " + appData);
			Bundle bundle;
			if (appData != null) {
				bundle = appData;
			} else {
				bundle = receiveBundle;
			}
			
			if(bundle != null && bundle.containsKey("list"))
			{
				aboutInfoList = (ArrayList<ExhibitorObject>) bundle.getSerializable("list");
			}
			
			// The shown list becomes only the matches, including matches found inside nested "L"
			// lists.
			aboutInfoList = searchInfo(aboutInfoList, mSearchString);
			
		}
		
		//Creating action bar
    	titleText = null;
    	if(receiveBundle.containsKey("title")) {
    		titleText = receiveBundle.getString("title");
    	} else {
    		titleText = this.getString(R.string.info_top);
    	}

		useOnlyList = receiveBundle.getBoolean(USE_ONLY_LIST, false);
		
		if (useOnlyList == false) {
			useOnlyList = settings.isClinic() || settings.isUseRKDesign();
		}
		
		LogHelper.debug(TAG, "useOnlyList: " + useOnlyList);
		
		ActionBar ab =  getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);
		
		setActionBarTitle(titleText);

		// Rewrites the action so that later reads of getIntent() no longer report ACTION_SEARCH.
		getIntent().setAction(Intent.ACTION_VIEW);

		// A missing list becomes empty, so the size log and the adapter have a list to work with.
		if(aboutInfoList == null)
			aboutInfoList = new ArrayList<ExhibitorObject>();

		LogHelper.debug(TAG, "aboutInfoList: " + aboutInfoList + ", size: "
				+ aboutInfoList.size());

		if (useOnlyList) {
			mColumns = 1;
		}
		
		gridView = (StaggeredGridView) findViewById(R.id.info_list_grid_view);
		
		adapter = new MyEventTableAdapter(this, R.id.text, ListType.INFO, aboutInfoList, null, mColumns);
		gridView.setAdapter(adapter);
		
		// After a recreation the saved "cols" value wins; in grid mode landscape gets one more
		// column than portrait, so a saved 2 gives 2 in portrait and 3 in landscape.
		if (savedInstanceState != null) {
			mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
			
			if (useOnlyList) {
				mColumns = 1;
			}
			if (mColumns > 1) {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns + 1);
			} else {
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
			}
			
			adapter.setColumnCount(mColumns);
		} else {
			// On a fresh start, the stored single-item preference or a count already at 1 forces
			// list mode; otherwise the grid keeps the column counts it had.
			if (appState.getSharedPreferences().getBoolean("info_list_single_item", false) || mColumns == 1) {
				mColumns = 1;
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns);
				adapter.setColumnCount(mColumns);
			}
		}
		LogHelper.debug(TAG, "mColumns: " + mColumns);
		
		RelativeLayout sidebarLayout = (RelativeLayout) findViewById(R.id.info_list_sidebar_layout);
		// With a side image the title moves into the sidebar and the action bar title is blanked,
		// so the title does not show twice.
		if(receiveBundle.containsKey("imageOnSide"))
		{ 
			sidebarLayout.setVisibility(View.VISIBLE);
			ImageView sidebarImage = (ImageView) findViewById(R.id.info_list_sidebar_image);
			String filename = (receiveBundle.containsKey("imageOnSide"))?receiveBundle.getString("imageOnSide"):"empty.png";
			sidebarImage.setImageBitmap(appState.getBitmapFromStringWithoutDefault(filename, appState.getProjectName()));

			TextView titleTV = (TextView) findViewById(R.id.info_list_sidebar_title);
			titleTV.setText(titleText);
			setActionBarTitle("");

		} else {
			sidebarLayout.setVisibility(View.GONE);
		}
		shouldShowSplash = true;
			
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.info_list_menu, menu);
		
		MenuItem menuItem = menu.findItem(R.id.action_list_change);
		int menuColor = settings.colorNavigationBarFront;
		SpannableString title;
		
		// The label names the mode the toggle switches to: in list mode it offers the grid view
		// and the other way round.
		if (mColumns == 1) {
		    title = new SpannableString(getString(R.string.grid_view));	
		} else {
			title = new SpannableString(getString(R.string.list_view));
		}
	    title.setSpan(new ForegroundColorSpan(menuColor), 0, title.length(), 0);
	    menuItem.setTitle(title);
		
	    if (useOnlyList) {
	    	menuItem.setVisible(false);
	    }
		
		// Masks the color to its low 24 bits and prints it as six hex digits, dropping alpha for
		// the log.
		Log.d(TAG, "onCreateOptionsMenu(), menuColor: " + String.format("#%06X", (0xFFFFFF & menuColor)));

       // Get the SearchView and set the searchable configuration
		MenuItem search = menu.findItem(R.id.action_list_search);
		// Search is offered only when enabled in the settings and this screen is not already
		// showing search results.
		if (appState.getSL().isUseSearchInInfo() && !isSearching) {
			search.setVisible(true);
			
			SearchManager searchManager =
			           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);

			searchView.setSearchableInfo(
					searchManager.getSearchableInfo(getComponentName()));
			
			searchView.setIconifiedByDefault(false);
			
			// The current list travels with the search as app data, so the resulting ACTION_SEARCH
			// onCreate filters this list instead of loading it again.
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", aboutInfoList);
			searchView.setAppSearchData(bundle);
			
			MenuItemCompat.setOnActionExpandListener(search, new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					LogHelper.debug(TAG, "onMenuItemActionExpand()"
					);
					
					ActionBar ab = getSupportActionBar();
					ColorDrawable colorDrawable = new ColorDrawable(
							getResources().getColor(R.color.navigationBarBack));
					ab.setBackgroundDrawable(colorDrawable);
					
					LogHelper.debug(TAG, "onMenuItemActionExpand, actionbar.height: "
							+ ab.getHeight() + ", screen.width: " + appState.getScreenPixelsX());
					
					return true;
				}
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					LogHelper.debug(TAG, "onMenuItemActionCollapse()");
					// Collapsing the search view restores the title.
					setActionBarTitle(titleText);
					return true;
				}
			});
		} else {
			search.setVisible(false);
		}
		
		ActionBarHelper.setImageFilter(menu, this);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == R.id.action_list_change) {
			// Toggles between 1 and cols_portrait; with cols_portrait at 2, list mode becomes 2
			// portrait and 3 landscape columns, and grid mode becomes 1 and 1.
			if (mColumns == 1) {
				mColumns = this.getResources().getInteger(R.integer.cols_portrait);	
			} else {
				mColumns = 1;
			}
			
			if (mColumns == 1) {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns);
			} else {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns + 1);
			}
			
			adapter.setColumnCount(mColumns);
			adapter.notifyDataSetChanged();
			
			int menuColor = settings.colorNavigationBarFront;
			
			Log.d(TAG, "onOptionsItemSelected(), menuColor: " + String.format("#%06X", (0xFFFFFF & menuColor)));
			
			SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
			SpannableString title;
			if (mColumns == 1) {
		    	title = new SpannableString(getString(R.string.grid_view));
		    	editor.putBoolean("info_list_single_item", true);
			} else {
				title = new SpannableString(getString(R.string.list_view));
				editor.putBoolean("info_list_single_item", false);
		    }
		    title.setSpan(new ForegroundColorSpan(menuColor), 0, title.length(), 0);
		    item.setTitle(title);
			// commit writes the preference that onCreate reads on a fresh start, and
			// invalidateOptionsMenu rebuilds the menu so onCreateOptionsMenu sets the label again.
			editor.commit();
		    invalidateOptionsMenu();
		}
		if (item.getItemId() == R.id.action_list_edit_credentials) {
			startActivity(new Intent(this, MovementCredentialsActivity.class));
		}
		if (item.getItemId() == R.id.action_list_search) {
			LogHelper.debug(TAG, "onOptionsItemSelected: searchInfo()");
			ActionBar ab = getSupportActionBar();
			ColorDrawable colorDrawable = new ColorDrawable(
					getResources().getColor(R.color.navigationBarBack));
			ab.setBackgroundDrawable(colorDrawable);
		}

		// Every item except home also reaches the superclass, the column toggle included.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onSearchRequested() {
		// Starts the search with the same list as the search view does, plus a "search" flag, so
		// either path filters the current entries.
		Bundle appData = new Bundle();
		appData.putSerializable("search", true);
		appData.putSerializable("list", aboutInfoList);
		startSearch(null, false, appData, false);
        return true;
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The new intent gets the current list before it replaces the stored one; only getIntent()
		// changes here, while the list and adapter stay as they are.
		intent.putExtra("list", aboutInfoList);
        
        setIntent(intent);
	} 
	
	
	@Override
	public Filter getFilter() {
		return null;
	}
	
	/**
	 * Case-insensitive substring match on title, extra info and keywords, so an empty query
	 * matches every entry. An "L" entry's room gives a list file name taken after the last "/"
	 * ("a/b/x.plist" gives "x.plist", and a room without "/" is used whole). That list is parsed
	 * and searched the same way, and its matches are appended after the parent.
	 */
	private ArrayList<ExhibitorObject> searchInfo(ArrayList<ExhibitorObject> aboutInfoList, String query) {
		ArrayList<ExhibitorObject> b = new ArrayList<ExhibitorObject>();
		String str = query.toLowerCase();
		for (ExhibitorObject e : aboutInfoList) {
			if(e.getTitle().toLowerCase().contains(str) || e.getExtraInfo().toLowerCase().contains(str) ||
					e.getKeywords().toLowerCase().contains(str))
				b.add(e);

			if(e.getType().equals("L")) {
				ArrayList<ExhibitorObject> rr = PlistHelper.parseAboutList(e.getRoom().substring(e.getRoom().lastIndexOf("/")+1), appState.getProjectName(), appState);
				b.addAll(searchInfo(rr, query));
			}
		}
		return b;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		appState = ((Global)this.getApplicationContext());
		
		//Start the splash screen if we have been stopped for to long
		if((System.currentTimeMillis() - appState.getLatestPause() ) > appState.getSplashTime() && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent (this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity (intent);
			} else {
				new BackgroundThread(this.getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate as "cols" so the chosen mode survives recreation.
		outState.putInt("cols", mColumns);
		super.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("unused")
	public void cellOnClick(View v){
		LogHelper.debug(TAG, "cellOnClick, view height: " + v.getHeight());
		// The list position is read from the cell's tag under the key R.string.cancel and indexes
		// aboutInfoList, the same list handed to the adapter.
		int position = (Integer) v.getTag(R.string.cancel);	
		ExhibitorObject exh = aboutInfoList.get(position);
		appState.addEvent(Global.GAClickName.INFO, "cellOnClick", exh.getTitle());

		Pushable push = new Pushable(exh, useOnlyList);

		LogHelper.debug(TAG, "cellOnClick, exh.room: " + exh.getRoom());
		LogHelper.debug(TAG, "cellOnClick, exh.object: " + exh.getObject());
		LogHelper.debug(TAG, "cellOnClick, push: " + push);

		appState.homeButtonOnClick(push, this, null);
	

		// Returning from GM, PDF, WWW or REG entries should not bring back the splash screen, so
		// the next onResume skips it once.
		if (exh.getType().equals("GM") || exh.getType().equals("PDF")
				|| exh.getType().equals("WWW") || exh.getType().equals("REG"))
			shouldShowSplash = false;
		
	}
}
