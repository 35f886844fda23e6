/*
 * Works out which pages the event in the "pdf" extra needs, in a fixed order, and hands that page
 * list to AbstractSectionsPagerAdapter. One action bar tab is added per page. Tab taps move the
 * pager, and pager swipes select the tab, with colorTab restyling every tab after each page
 * change. setFragment stores fragments by position, and getPages exposes the page ids. The splash
 * check in onResume is skipped once whenever shouldShowSplash has been cleared before the resume.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.cme.CMEHelper;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows one event (session, block or abstract) from the "pdf" extra as action bar tabs over a
 * pager. The pages are built by AbstractSectionsPagerAdapter from the page ids in pages.
 */
public class AbstractSlideView extends SlidingMenuActivity implements ActionBar.TabListener {

	/**
	 * These are page ids, not positions; pages lists them in tab order.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_DOCUMENTS = 102;
	public static final int PAGE_FORM = 103;
	public static final int PAGE_ABSTRACT = 104;
	public static final int PAGE_EVENTS = 105;
	public static final int PAGE_CME = 106;
	public static final int PAGE_ABSTRACT_PDF = 107;

	/**
	 * A caller may clear this to skip the next splash check; onResume sets it back to true.
	 */
	public boolean shouldShowSplash = true;

	private CustomViewPager mViewPager;
	private ArrayList<Integer> pages;
	// setFragment uses set(), so the adapter's positions must stay below 20.
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>(Collections.nCopies(20, (Fragment) null));
	private SettingsList sl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstract_slide);
		sl = appState.getSL();

		PdfObject pdf = (PdfObject) getIntent().getSerializableExtra("pdf");
		// A note whose event has left the scheme arrives with a null pdf.
		if (pdf == null) {
			finish();
			return;
		}

		appState.getSchemeList(appState.getProjectName());
		// The events whose block id is this event's id.
		ArrayList<PdfObject> innerEvents = Helper.getEventsWithBlockId(pdf.getId());
		CMESelfTest selfTest = CMEHelper.getSelfTestToSessionId(Global.getLoggedInCMEUser(), null, pdf.getId(), appState);
		// With this setting on, the self test takes the first page instead of General.
		boolean cmeAsGeneral = selfTest != null && sl.isUseCMEAsGeneral();

		pages = new ArrayList<Integer>();
		pages.add(cmeAsGeneral ? PAGE_CME : PAGE_GENERAL);
		String abstractUrl = pdf.getAbstractUrl();
		// A "/" in the abstract url means there is an abstract page; an ending of .pdf, checked in
		// lower case so .PDF counts too, picks the PDF page.
		if (abstractUrl.contains("/"))
			pages.add(abstractUrl.toLowerCase().endsWith(".pdf") ? PAGE_ABSTRACT_PDF : PAGE_ABSTRACT);
		if (pdf.getPresentations().size() > 0 || pdf.getPosterUrl().length() > 0)
			pages.add(PAGE_DOCUMENTS);
		// The events page appears only when the inner events are not already shown in General.
		if (innerEvents.size() > 0 && !Helper.showEventsInGeneral(innerEvents))
			pages.add(PAGE_EVENTS);
		// The CME page appears as its own tab only when it does not already replace General.
		if (selfTest != null && !cmeAsGeneral)
			pages.add(PAGE_CME);
		if (sl.isUseInternalPushForEventForm())
			pages.add(PAGE_FORM);
		if (!sl.isUseSkipNotes())
			pages.add(PAGE_NOTE);

		final AbstractSectionsPagerAdapter adapter = new AbstractSectionsPagerAdapter(
				getSupportFragmentManager(), pdf, innerEvents, pages, getBaseContext(), this, selfTest);

		final ActionBar actionBar = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				supportInvalidateOptionsMenu();
				actionBar.setSelectedNavigationItem(position);
				for (int i = 0; i < actionBar.getTabCount(); i++)
					colorTab(actionBar.getTabAt(i), i, position, actionBar.getTabCount());
			}
		});

		// Tabs are created in page order, so a tab's position equals its pager position; all of
		// them start styled with page 0 selected.
		for (int i = 0; i < adapter.getCount(); i++) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setTabListener(this);
			tab.setCustomView(R.layout.actionbar_tab);
			((TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title)).setText(adapter.getPageTitle(i));
			colorTab(tab, i, 0, adapter.getCount());
			actionBar.addTab(tab);
		}
	}

	// The selected tab gets the segment colours; the outer tabs get 20dp padding at the strip's ends.
	private void colorTab(ActionBar.Tab tab, int i, int selected, int count) {
		TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
		RelativeLayout background = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
		RelativeLayout holder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
		holder.setBackgroundColor(sl.colorBackgroundTop);
		int padding = appState.getDip(20);
		// With 3 tabs, tab 0 gets left padding and tab 2 gets right padding.
		holder.setPadding(i == 0 ? padding : 0, 0, i == count - 1 ? padding : 0, 0);
		title.setTextColor(i == selected ? sl.colorTabbedViewSegmentForegroundSelected : sl.colorTabbedViewSegmentForegroundNormal);
		background.setBackgroundColor(i == selected ? sl.colorTabbedViewSegmentBackgroundSelected : Color.TRANSPARENT);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both the long-pause rule and the flag must hold; the flag is set back after every
		// resume.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;
	}

	public void setFragment(int position, Fragment fragment) {
		fragments.set(position, fragment);
	}

	public ArrayList<Integer> getPages() {
		return pages;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		supportInvalidateOptionsMenu();
		// When the page changes, onPageSelected restyles the tabs.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
