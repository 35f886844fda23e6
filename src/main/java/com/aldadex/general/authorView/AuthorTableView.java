/*
 * Shows a list of people, either an attendee list or speakers drawn from the global name objects.
 * onCreate takes the list type from the extras or, when started by a search, from the search app
 * data or appDelegate, and then narrows the list to people matching the query. It then picks the
 * column count, sets up the floating section header and the grid, and binds an AuthorTableAdapter
 * over nameList. onScroll keeps the header text in step with the first visible person, and
 * sortListWithKey re-sorts nameList in place and rebuilds the adapter's sections. onResume uses
 * the pause time from onPause and shouldShowSplash to decide whether to show the splash screen
 * again.
 */
package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Base of the speaker and attendee lists (NameObject twin of ExhibitorTableView): builds nameList
 * for the list type, sorts it by first or last name with a section header, grid or list, search.
 */
public class AuthorTableView extends SlidingMenuActivity implements AbsListView.OnScrollListener {

	/**
	 * The adapter's own list; it is only ever sorted in place after the adapter is created, so the
	 * adapter keeps seeing the same list.
	 */
	protected ArrayList<NameObject> nameList;
	protected StaggeredGridView gridView;
	protected int mColumns;
	protected AuthorSort currentSort;
	protected View sectionHeaderLayout;
	private TextView sectionHeader;
	protected TextView sortButton;
	protected AuthorTableAdapter adapter;
	protected ListType listType;
	protected String filename;
	protected String title;
	private String searchStr;
	protected boolean isSearching = false;
	protected boolean useOnlyList = false;
	/**
	 * Cleared by code that leaves for another app and wants to skip one splash check; onResume
	 * sets it back to true.
	 */
	protected boolean shouldShowSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		shouldShowSplash = true;
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		Global appDelegate = (Global) getApplicationContext();

		// "Object" names the attendee list file; it is passed on to the adapter for attendee
		// stars.
		listType = (ListType) bundle.get("listType");
		filename = bundle.getString("Object");

		// A missing listType means the activity was opened by a search.
		if (listType == null) {
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			// onSearchRequested puts listType into the search app data so the search result shows
			// the same kind of list.
			if (appData != null && appData.containsKey("listType"))
				listType = (ListType) appData.getSerializable("listType");
			else
				listType = appDelegate.getSearchType();
			isSearching = true;
			searchStr = getIntent().getStringExtra(SearchManager.QUERY);
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		setContentView(R.layout.author_list);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		title = bundle.getString("title");
		// Speaker favourites get a default title when none is passed.
		if (title == null && listType == ListType.AUTHORS_FAVORITES)
			title = getString(R.string.my_authors);
		if (title != null)
			setActionBarTitle(title);

		nameList = new ArrayList<NameObject>();
		if (listType == ListType.ATTENDERS) {
			// The attendee list of filename in the current project.
			nameList.addAll(appDelegate.getAttendersList(filename, appDelegate.getProjectName()));
		} else {
			// getNameObject parses name_objects on first use.
			if (appDelegate.isNameObjectsListNull())
				appDelegate.getNameObject(-1);
			HashSet<Integer> inEvents = null;
			// With this flag, only people who appear in at least one event of the project's
			// schedule are kept.
			if (bundle.getBoolean("just_authors_and_moderators")) {
				inEvents = new HashSet<Integer>();
				for (PdfObject po : appDelegate.getSchemeList(appDelegate.getProjectName()))
					for (NameObject no : po.getNameObjects())
						inEvents.add(no.getId());
			}
			if (appDelegate.getNameObjectsMap() != null) {
				// A person is kept only if every active filter passes: favourites, guest speaker
				// and in events.
				for (NameObject no : appDelegate.getNameObjectsMap().values()) {
					if (listType == ListType.AUTHORS_FAVORITES && !appDelegate.authorIsInAuthorList(no.getId()))
						continue;
					if (bundle.getBoolean("guest_speakers") && !no.isGuestSpeaker())
						continue;
					if (inEvents != null && !inEvents.contains(no.getId()))
						continue;
					nameList.add(no);
				}
			}
		}
		// The search keeps people whose fullString contains the query, ignoring case, and the
		// query becomes the title.
		if (isSearching) {
			setActionBarTitle(searchStr);
			ArrayList<NameObject> hits = new ArrayList<NameObject>();
			for (NameObject no : nameList)
				if (no.fullString().toLowerCase().contains(searchStr.toLowerCase()))
					hits.add(no);
			nameList = hits;
		}

		// Without any photo a grid shows only empty tiles, so such lists stay plain lists.
		useOnlyList = true;
		for (NameObject no : nameList)
			if (no.getPhoto().length() > 0)
				useOnlyList = false;

		// Column precedence: no photos give 1; then the saved "cols" value; then, for non-attendee
		// lists, the "author_list_single_item" preference (true gives 1); otherwise the portrait
		// default.
		if (useOnlyList)
			mColumns = 1;
		else if (savedInstanceState != null)
			mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
		else if (listType != ListType.ATTENDERS && appDelegate.getSharedPreferences().contains("author_list_single_item"))
			mColumns = appDelegate.getSharedPreferences().getBoolean("author_list_single_item", false) ? 1 : getResources().getInteger(R.integer.cols_portrait);
		else
			mColumns = getResources().getInteger(R.integer.cols_portrait);

		// The sort tabs, search button and sort toggle belong to the attendee list.
		findViewById(R.id.author_list_sort_bar).setVisibility(listType == ListType.ATTENDERS ? View.VISIBLE : View.GONE);
		// The sort toggle starts labelled with the first-name option.
		sortButton = (TextView) findViewById(R.id.sort_button);
		sortButton.setVisibility(listType == ListType.ATTENDERS ? View.VISIBLE : View.GONE);
		sortButton.setText(getString(R.string.first_name));

		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeaderLayout = findViewById(R.id.section_header_layout);
		sectionHeader.setTextColor(appDelegate.getSL().colorTableHeaderFront);
		sectionHeaderLayout.setBackgroundColor(appDelegate.getSL().colorTableHeaderBack);
		// The floating header is used only with a single column, which matches the adapter's rule
		// for in-cell headers.
		sectionHeaderLayout.setVisibility(mColumns > 1 ? View.GONE : View.VISIBLE);
		// An empty list reuses the header to say there are no matches or that the list is empty.
		if (nameList.size() == 0)
			sectionHeader.setText(" " + getString(isSearching ? R.string.search_no_match : R.string.empty_list));

		gridView = (StaggeredGridView) findViewById(R.id.author_list_grid_view);
		gridView.setColumnCountPortrait(mColumns);
		// Grid mode gets one more column in landscape (2 portrait gives 3); a single column stays
		// 1.
		gridView.setColumnCountLandscape(mColumns > 1 ? mColumns + 1 : 1);
		// LAST only sets the section keys here; nameList is not sorted in onCreate.
		currentSort = AuthorSort.LAST;
		gridView.setOnScrollListener(this);

		// mColumns and useOnlyList are passed on so cells agree with the activity on headers and
		// photos.
		adapter = new AuthorTableAdapter(this, R.layout.attender_cell, R.id.attender_cell_institution, nameList, currentSort, listType, filename, mColumns, useOnlyList);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		// The pause time lets onResume measure how long the app was away.
		super.onPause();
		((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		Global appDelegate = (Global) getApplicationContext();
		// The splash screen, or the background thread when the project has no splash, starts only
		// after an absence longer than getSplashTime and while shouldShowSplash is set.
		if ((System.currentTimeMillis() - appDelegate.getLatestPause() > appDelegate.getSplashTime()) && shouldShowSplash) {
			if (appDelegate.getSL(appDelegate.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appDelegate).start();
			}
		}
		// Reset on every resume, so clearing the flag skips only the next check.
		shouldShowSplash = true;
	}

	@SuppressWarnings("unchecked")
	protected void sortListWithKey(AuthorSort sort) {
		currentSort = sort;

		Comparator comparator = sort == AuthorSort.FIRST ? new NameObjectFirstComparator() : new NameObjectLastComparator();
		Collections.sort(nameList, comparator);

		adapter.updateSectionList(sort);
		adapter.notifyDataSetChanged();

		// Posted so the jump back to the top runs after the grid has handled the data change.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				gridView.setSelection(0);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Guards against an empty list and an index beyond it before reading the first visible
		// person.
		if (nameList.size() == 0 || firstVisibleItem >= nameList.size())
			return;
		sectionHeader.setText(" " + AuthorTableAdapter.getSectionKey(nameList.get(firstVisibleItem), currentSort));
	}

	@Override
	public boolean onSearchRequested() {
		// Carries the current listType into the search, where onCreate reads it from
		// SearchManager.APP_DATA.
		Bundle appData = new Bundle();
		appData.putSerializable("listType", listType);
		startSearch(null, false, appData, false);
		return true;
	}
}
