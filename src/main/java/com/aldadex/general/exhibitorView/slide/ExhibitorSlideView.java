/*
 * Shows one exhibitor, read from the launching Intent's "eo" extra, as swipeable pages mirrored by
 * action-bar tabs. onCreate decides which pages exist and hands that list to
 * ExhibitorSectionsPagerAdapter. It keeps pager and tabs in step both ways: a swipe selects and
 * recolors the tabs, and a tab tap moves the pager. The adapter reports the documents fragment
 * back through setFragment into a fixed-size slot list indexed by position. onPause and onResume
 * time how long the screen was away and, past the app's splash time, either show a splash screen
 * or start a BackgroundThread.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Intent;
import android.graphics.Color;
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
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class ExhibitorSlideView extends SlidingMenuActivity implements ActionBar.TabListener {
    private ExhibitorSectionsPagerAdapter mAppSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    
	/**
	 * Page codes stored in pages and switched on by the adapter; only their distinctness matters.
	 */
	public static final int PAGE_GENERAL = 100;
    public static final int PAGE_NOTE = 101;
    public static final int PAGE_HTML = 102;
	public static final int PAGE_DOCUMENTS = 103;

	public static final String TAG = "ExhibitorSlideView";
    
    private ExhibitorObject eo;
	private ArrayList<Integer>pages;
	private ArrayList<Fragment>fragments;
	
	private Global appState;
	/**
	 * A caller can clear this to skip the splash check on the next onResume only, since onResume
	 * sets it back to true.
	 */
	public boolean shouldShowSplash = true;
	private SettingsList sl;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstract_slide);
        
        appState = (Global) getApplicationContext();
        sl = appState.getSL();
        
        View scrollView = findViewById(R.id.pager);
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, new OnApplyWindowInsetsListener(){
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            	// In portrait the pager's top margin becomes the status-bar inset minus getDip(8);
            	// in landscape it is the whole inset. For example, an inset of 75px with getDip(8)
            	// giving 24 leaves a margin of 51px. Consuming the insets stops them from being
            	// passed on further.
            	int topPadding = Helper.isLandscape(ExhibitorSlideView.this) ? 0 : appState.getDip(8);
            	((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop() - topPadding ;
            	return insets.consumeSystemWindowInsets();
            }
        });
		
       
        // Requires extras holding an ExhibitorObject under "eo"; if the Intent has no extras, this
        // line throws.
        eo = (ExhibitorObject) getIntent().getExtras().get("eo");
        
        // Twenty null slots let setFragment call set(position) for positions 0 to 19; set on a
        // shorter list would throw.
        if (fragments == null) {
        	fragments = new ArrayList<Fragment>();
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
            fragments.add(null);
        }
        
		pages = new ArrayList<Integer>();
        // The general page is always first. Documents follow only when there are presentations,
        // and notes come last unless either skip-notes setting is on. For example, no
        // presentations and both settings off gives [PAGE_GENERAL, PAGE_NOTE], so two tabs.
        // PAGE_HTML is never added here.
        pages.add(PAGE_GENERAL);
        
        
        if (eo.getPresentations().size() > 0 ) {
        	pages.add(PAGE_DOCUMENTS);
        }
        
        if (!appState.getSL(appState.getProjectName()).isUseSkipNotesForExhibitors() && !appState.getSL(appState.getProjectName()).isUseSkipNotes()) {
        	pages.add(PAGE_NOTE);
        }

        mAppSectionsPagerAdapter = new ExhibitorSectionsPagerAdapter(
                getSupportFragmentManager(), eo, pages, getBaseContext(), this);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        // Tab mode is needed for the tabs added below. Each tab uses a custom actionbar_tab view
        // whose three parts are recolored by hand.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
 
    	ActionBarHelper.setup(actionBar, this);
    	setActionBarTitle("");
    	actionBar.setStackedBackgroundDrawable( new ColorDrawable(sl.colorNavigationBarBack));
    	
        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between sections.
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	
				// Rebuilds the options menu for the new page, syncs the tab, then restyles every
				// tab. The first tab gets 20dp of left padding and the last gets 20dp of right
				// padding. Only the tab at the selected position gets the selected text and
				// background colors.
				supportInvalidateOptionsMenu();
                // When swiping between different app sections, select the corresponding tab.
                actionBar.setSelectedNavigationItem(position);

                for (int i = 0; i < actionBar.getTabCount(); i++) {
                	ActionBar.Tab tx = actionBar.getTabAt(i);
                	TextView textView = (TextView) tx.getCustomView().findViewById(R.id.actionbar_tab_title);
                	RelativeLayout textViewRelative = (RelativeLayout) tx.getCustomView().findViewById(R.id.actionbar_tab_background);
                	RelativeLayout textViewRelativeBack = (RelativeLayout) tx.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
                	textViewRelativeBack.setBackgroundColor(sl.colorBackgroundTop);
                	if (i == 0) {
                		textViewRelativeBack.setPadding(appState.getDip(20), 0, 0, 0);
                	} else if(i == actionBar.getTabCount()-1) {
                		textViewRelativeBack.setPadding(0, 0, appState.getDip(20), 0);
                	}
                	if (i == position) {
                    	textView.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
                    	textViewRelative.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
                	} else {
                		textView.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
                		textViewRelative.setBackgroundColor(Color.TRANSPARENT);
                	}
				}
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // listener for when this tab is selected.
        	ActionBar.Tab tab = actionBar.newTab();
        	// This activity is every tab's listener, so tapping a tab reaches onTabSelected, which
        	// moves the pager.
        	tab.setTabListener(this);
            tab.setCustomView(R.layout.actionbar_tab);
        	
        	TextView textView = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
        	textView.setText(mAppSectionsPagerAdapter.getPageTitle(i));
        	RelativeLayout textViewRelative = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
        	RelativeLayout textViewRelativeBack = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
        	textViewRelativeBack.setBackgroundColor(sl.colorBackgroundTop);
        	// The first tab is styled as selected because the pager starts at position 0. A single
        	// tab is both first and last, so it gets 20dp on both sides.
        	if (i == 0) {
            	textView.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
            	textViewRelative.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
            	textViewRelativeBack.setPadding(appState.getDip(20), 0, 0, 0);
            	if (mAppSectionsPagerAdapter.getCount() == 1) {
            		textViewRelativeBack.setPadding(appState.getDip(20), 0, appState.getDip(20), 0);
            	}
        	} else {
        		textView.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
        		textViewRelative.setBackgroundColor(Color.TRANSPARENT);
        	}
            
        	actionBar.addTab(tab);

        }
    }


	@Override
    public void onPause() {
		super.onPause();
		// onResume compares the current time against this stored time to decide whether the screen
		// was away long enough.
		appState.setLatestPause(System.currentTimeMillis());
	}
    
    @Override
    public void onResume() {
    	super.onResume();
		Global appState = (Global) getApplicationContext();
    	
		long now = System.currentTimeMillis();
		long latestPause = appState.getLatestPause();

    	// The check passes only when the time since the last recorded pause exceeds the app's
    	// splash time. With a splash time of 60000 ms, returning after 90 s qualifies and
    	// returning after 30 s does not. The project setting then chooses between the splash
    	// activity and a BackgroundThread.
    	if ((now-latestPause > appState.getSplashTime()) && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
	    		Intent i = new Intent(this, SplashScreen.class);
	    		i.putExtra("", "");
	    		startActivity(i);
			} else {
				BackgroundThread fbt = new BackgroundThread(getBaseContext(), appState);
		    	fbt.start();
			}

		}
		// Reset so that skipping the splash check lasts for a single resume.
		shouldShowSplash = true;
    }

    /**
     * Called from the adapter's getItem for the documents page. The position is the pager index,
     * so it must be below the 20 preallocated slots.
     */
    public void setFragment(int position, Fragment fr) {
    	fragments.set(position, fr);
    }
    
    private void updateCurrentPdfFrag() {  
    	// Slots that setFragment never filled hold null, which matches neither type.
    	Fragment frag = fragments.get(mViewPager.getCurrentItem());
		if (frag instanceof PresentationAndNoteView) {
			PresentationAndNoteView pdf = (PresentationAndNoteView) frag;
		} else if (frag instanceof DocumentsFragment) {
			DocumentsFragment pdf = (DocumentsFragment) frag;
		}
    }

    
	@Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    	supportInvalidateOptionsMenu();
    	LogHelper.debug("ExhibitorSlideView", "onTabSelected(): " + tab.getPosition());
        // Moving the pager fires onPageSelected, which restyles the tabs to match.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
    

	public Fragment findFragmentByPosition(int position) {
	    // Rebuilds the tag that FragmentPagerAdapter gives its fragments from the pager's view id
	    // and the item id. The item id is the position, since the adapter does not override
	    // getItemId. Returns null for a page whose fragment has not been created yet.
	    return getSupportFragmentManager().findFragmentByTag(
	            "android:switcher:" + mViewPager.getId() + ":"
	                    + mAppSectionsPagerAdapter.getItemId(position));
	}
	
	public ArrayList<Integer>getPages() {
		return pages;
	}


	public void setPages(ArrayList<Integer> pages) {
		// Replaces only this activity's reference; the adapter built in onCreate keeps the list it
		// was given.
		this.pages = pages;
	}

}
