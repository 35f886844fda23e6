/*
 * Shows an author's details as a tabbed action bar over a CustomViewPager whose pages come from
 * AuthorSectionsPagerAdapter. onCreate reads the author from the Intent extra "no", builds the
 * page list, and creates one tab per page with colors and edge padding taken from the settings
 * list. Choosing a tab moves the pager, and a swipe selects the matching tab and restyles every
 * tab. Row click handlers declared in layouts land here and are forwarded to the events fragment,
 * located by the tag FragmentPagerAdapter gives it. Resuming after a long enough pause shows the
 * splash screen or starts a background thread.
 */
package com.aldadex.general.authorView.slide;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class AuthorSlideView extends SlidingMenuActivity implements ActionBar.TabListener {
	
	public static final String TAG = "AuthorSlideView";
	
	private AuthorSectionsPagerAdapter mAppSectionsPagerAdapter;
    private CustomViewPager mViewPager;
	private NameObject no;
	private ArrayList<Integer> pages;
	private Global appState;
	private SettingsList sl;
	/**
	 * Codes stored in pages and switched on by the adapter; they are distinct markers, not pager
	 * positions.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_EVENTS = 102;
	
	private boolean shouldShowSplash = true;//Indicates that the SplashScreen should be shown whenever possible

	/**
	 * Covers the deprecated ActionBar tab navigation calls used below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abstract_slide);
		
		appState = (Global)getApplicationContext();
		sl = appState.getSL();
		
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.pager), new OnApplyWindowInsetsListener() {
			@Override
	        public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
	            //In portrait the top margin is reduced by 8dp
	            int offset = Helper.isLandscape(AuthorSlideView.this) ? 0 : appState.getDip(8);
	            
	        	// The pager's layout params must be MarginLayoutParams, otherwise this cast throws
	        	// ClassCastException.
	        	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	        	mlp.topMargin = insets.getSystemWindowInsetTop() - offset;
	        	
	            // Consuming the insets stops them being dispatched further, so views below the
	            // pager do not also offset for the system bars.
	            return insets.consumeSystemWindowInsets();
			}
		});
		
		
		//Get Intent
		Intent intent  = this.getIntent();
		// getExtras() returns null when the Intent has no extras, so the launcher must put a
		// NameObject under "no" or this throws.
		no = (NameObject)intent.getExtras().get("no");
		
		pages = new ArrayList<Integer>();
		pages.add(PAGE_GENERAL);
		// Example: with events shown in the general page, pages is [100, 101] and there are two
		// tabs; otherwise it is [100, 102, 101] and events is the middle tab.
		if(!appState.getSL(appState.getProjectName()).isEventsInGeneral()){
			pages.add(PAGE_EVENTS);
		}
		pages.add(PAGE_NOTE);
		
		
		// Create the adapter that will return a fragment for each page
        mAppSectionsPagerAdapter = new AuthorSectionsPagerAdapter(getSupportFragmentManager(), no, pages, getBaseContext(), this);
        

		final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ActionBarHelper.setup(actionBar, this);
		this.setActionBarTitle("");
		
        //Colors
        actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));

        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        
        // 20dp converted by getDip; it insets the outer side of the first and last tab so the tab
        // row keeps a margin at both ends.
        final int padding = appState.getDip(20);
        // When swiping between different sections, select the corresponding
        // tab and update the tab colors.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
            public void onPageSelected(int position) {
        		// Reached on a swipe or on setCurrentItem; selecting the tab then calls
        		// onTabSelected, which asks the pager for the position it already shows.
        		supportInvalidateOptionsMenu();
        		actionBar.setSelectedNavigationItem(position);
        		
                // Every tab is restyled on each change, so only the tab at position is
                // highlighted; padding is reapplied exactly as in onCreate.
                for(int i = 0; i < actionBar.getTabCount(); i++){
                	ActionBar.Tab t = actionBar.getTabAt(i);
                	TextView title = (TextView) t.getCustomView().findViewById(R.id.actionbar_tab_title);
                	RelativeLayout tabbedViewBackground = (RelativeLayout) t.getCustomView().findViewById(R.id.actionbar_tab_background);
                	RelativeLayout tabbedViewBackgroundHolder = (RelativeLayout) t.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
                	
                	//assign colors
                	tabbedViewBackgroundHolder.setBackgroundColor(sl.colorBackgroundTop);
                	
                	if(i == 0){
                		tabbedViewBackgroundHolder.setPadding(padding, 0, 0, 0);
                		// A single tab is both first and last, so it receives padding on both
                		// sides.
                		if(actionBar.getTabCount() == 1)tabbedViewBackgroundHolder.setPadding(padding, 0, padding, 0);
                	}else if(i == actionBar.getTabCount()-1){
                		tabbedViewBackgroundHolder.setPadding(0, 0, padding, 0);
                	}
                	
                	//Set colors
                	if(i == position){
                		title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
                		tabbedViewBackground.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
                	}else{
                		title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
                		// Colour 0 is fully transparent, letting the holder's colorBackgroundTop
                		// show through.
                		tabbedViewBackground.setBackgroundColor(0);
                	}	
                }
            }
        });
        
        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
        	ActionBar.Tab tab = actionBar.newTab();
        	
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // listener for when this tab is selected.
            
            tab.setTabListener(this);
            
            // The custom layout must contain actionbar_tab_title, actionbar_tab_background and
            // actionbar_tab_background_holder, or the lookups below return null and the calls on
            // them throw.
            tab.setCustomView(R.layout.actionbar_tab);
        	TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
        	title.setText(mAppSectionsPagerAdapter.getPageTitle(i));
        	
        	RelativeLayout tabbedViewBackground = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
        	RelativeLayout tabbedViewBackgroundHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
        	
        	//assign colors
        	tabbedViewBackgroundHolder.setBackgroundColor(sl.colorBackgroundTop);
        	
        	if(i == 0){
        		tabbedViewBackgroundHolder.setPadding(padding, 0, 0, 0);
        		if(mAppSectionsPagerAdapter.getCount() == 1)tabbedViewBackgroundHolder.setPadding(padding, 0, padding, 0);
        	}else if(i == mAppSectionsPagerAdapter.getCount()-1){
        		tabbedViewBackgroundHolder.setPadding(0, 0, padding, 0);
        	}
        	
        	//Set colors
        	if(i == 0){
        		title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
        		tabbedViewBackground.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
        	}else{
        		title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
        		tabbedViewBackground.setBackgroundColor(0);
        	}	
        		
        	actionBar.addTab(tab);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Records when the activity left the foreground so onResume can measure the time away.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global)getApplicationContext();
		// Example: with a splash time of 60000 ms, a resume 90000 ms after the recorded pause
		// shows the splash screen or starts the background thread, while a resume after 30000 ms
		// does nothing.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash){
			shouldShowSplash = true;
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appState);
				backgroundThread.start();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public ArrayList<Integer> getPages() {
		return pages;
	}

	/**
	 * Replaces only this activity's reference; the adapter keeps the list it received in onCreate.
	 */
	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Recreates the options menu for the page about to be shown.
		supportInvalidateOptionsMenu();
		LogHelper.debug(TAG, "onTabSelected(): " + tab.getPosition());
        // When the given tab is selected, switch to the corresponding page in the AppSectionsPagerAdapter.
        mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	// This is called from the row layout - The method name and the cellOnClick in the layout should be the same
	public void cellOnClick(View v) {
		// indexOf gives -1 when no events page was added; no fragment carries that tag, so the
		// lookup returns null and the instanceof test drops the click.
		Fragment f = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if(f instanceof AuthorEventsFragment){
			((AuthorEventsFragment)f).cellOnClick(v);
		}
	}
	
	// This is called from the row layout - The method name and the seeMapOnClick in the layout should be the same
	public void seeMapOnClick(View v) {
		Fragment f = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if(f instanceof AuthorEventsFragment){
			((AuthorEventsFragment)f).seeMapOnClick(v);
		}
	}
	
	/**
	 * Forwarded the same way as cellOnClick, for the favorite control in an events row.
	 */
	public void favoritesOnClick(View v) {
		Fragment f = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if(f instanceof AuthorEventsFragment){
			((AuthorEventsFragment)f).favoritesOnClick(v);
		}
	}
	
	/**
	 * Finds the Fragment within the ViewPager by the tag the FragmentPagerAdapter assigns to it
	 * 
	 * @param index Index of fragment, not ID
	 * @return The fragment at the given position, or null if none is attached
	 */
	public Fragment findFragmentByPosition(int index){
		// FragmentPagerAdapter tags each fragment it adds as "android:switcher:" + container id +
		// ":" + item id, and getItemId defaults to the position, so this finds only pages the
		// pager has already created.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":"+mAppSectionsPagerAdapter.getItemId(index));
	}
}
