/*
 * Builds allList once in onCreate. For ongoing events it comes from the event ids, sorted by time;
 * otherwise it holds the project's abstracts, cut to the favourites when needed and sorted by
 * title. pdfList is the filtered list that the TableAdapter shows: search rebuilds it from allList
 * and has the adapter recompute its sections. The section header follows the first visible row
 * through onScroll. Row, star and map taps share one listener that dispatches on view id, and
 * onResume redraws the rows and may show the splash screen or start a BackgroundThread after a
 * long pause.
 */
package com.aldadex.general.abstractView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapter;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Abstracts (ABSTRACTS), favourite abstracts (ABSTRACTS_FAVORITES) or the events going on now
 * (PROGRAM_ONGOING, ids in the "events" extra), in sections by title or time, with a search field.
 */
public class AbstractListView extends SlidingMenuActivity implements AbsListView.OnScrollListener {

	private ListType listType;
	private Sort sort;
	/**
	 * Every item for this list type, in sorted order; search only reads it.
	 */
	private ArrayList<PdfObject> allList = new ArrayList<PdfObject>();
	/**
	 * The adapter's backing list. search edits this same object in place, so it must stay the list
	 * passed to TableAdapter.
	 */
	private ArrayList<PdfObject> pdfList = new ArrayList<PdfObject>();
	private TableAdapter adapter;
	/**
	 * Fixed header above the list that names the section of the top visible row.
	 */
	private TextView sectionHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		listType = (ListType) getIntent().getSerializableExtra("listType");
		String title = getIntent().getStringExtra("title");
		if (listType == ListType.PROGRAM_ONGOING) {
			sort = Sort.TIME;
			// Each id from the events extra is looked up in appState before the list is ordered by
			// TimeComparator.
			for (Integer id : (ArrayList<Integer>) getIntent().getSerializableExtra("events"))
				allList.add(appState.getEventWithId(id));
			Collections.sort(allList, new TimeComparator());
			if (title == null)
				title = getString(R.string.ongoing_events);
		} else {
			sort = Sort.TITLE;
			allList.addAll(appState.getAbstractsList(appState.getProjectName()));
			if (listType == ListType.ABSTRACTS_FAVORITES)
				allList.retainAll(appState.getFavoritesList());
			Collections.sort(allList, new TitleComparator());
			if (title == null)
				title = getString(listType == ListType.ABSTRACTS_FAVORITES ? R.string.my_abstracts : R.string.abstracts);
		}
		// The shown list starts unfiltered.
		pdfList.addAll(allList);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title);

		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeader.setBackgroundColor(appState.getSL().colorTableHeaderBack);
		sectionHeader.setTextColor(appState.getSL().colorTableHeaderFront);

		// One listener for the whole row, its star and its map button, chosen by the id of the
		// tapped view.
		final View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.abstract_cell_star_button)
					favoritesOnClick(v);
				else if (v.getId() == R.id.cell_see_map_button)
					seeMapOnClick(v);
				else
					cellOnClick(v);
			}
		};
		// TableAdapter shows rows only for abstract and schedule types, so ongoing events use SCHEDULE.
		adapter = new TableAdapter(this, R.layout.custom_row_view, R.id.title, pdfList, sort,
				listType == ListType.PROGRAM_ONGOING ? ListType.SCHEDULE : listType) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The listeners are set on every getView call, so rows that are newly inflated and
				// rows that are reused both get them.
				View row = super.getView(position, convertView, parent);
				row.setOnClickListener(onClick);
				row.findViewById(R.id.abstract_cell_star_button).setOnClickListener(onClick);
				row.findViewById(R.id.cell_see_map_button).setOnClickListener(onClick);
				return row;
			}
		};
		ListView listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(this);
		// Fills the header for the top row before any scroll happens.
		updateHeader(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(R.string.search);
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		MenuItemCompat.setActionView(item, searchView);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setIcon(android.R.drawable.ic_menu_search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the default handling; filtering already happens
				// as the user types.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				search(query.toLowerCase());
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	// Keeps the rows whose title, people or extra info contain the query.
	private void search(String query) {
		pdfList.clear();
		for (PdfObject pdf : allList)
			if (pdf.getTitle().toLowerCase().contains(query) || pdf.getPeopleToShowInCell().toLowerCase().contains(query) || pdf.geteInfo().toLowerCase().contains(query))
				pdfList.add(pdf);
		// The sections are rebuilt from pdfList with the current sort before the view refreshes.
		adapter.updateSectionList(sort);
		adapter.notifyDataSetChanged();
		updateHeader(0);
	}

	private void updateHeader(int position) {
		// An empty pdfList shows empty_list when there is nothing at all, and search_no_match when
		// the query filtered every item out.
		if (pdfList.size() == 0)
			sectionHeader.setText(" " + getString(allList.size() == 0 ? R.string.empty_list : R.string.search_no_match));
		else if (adapter.getSections().length > 0)
			sectionHeader.setText(" " + adapter.getSections()[adapter.getSectionForPosition(position)]);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void cellOnClick(View v) {
		// The row's view id is used as its index in pdfList.
		PdfObject pdf = pdfList.get(v.getId());
		appState.removeUpdatedFromSchedule(pdf.getId());
		Intent intent = new Intent(this, AbstractSlideView.class);
		intent.putExtra("pdf", pdf);
		startActivity(intent);
		// Logs the tap under the abstracts click name with the event's title.
		appState.addEvent(Global.GAClickName.ABSTRACTS, "cellOnClick", pdf.getTitle());
	}

	// The star's tag is the row position and its R.string.selected tag 1 when it was a favourite.
	public void favoritesOnClick(View v) {
		appState.checkIfFirstTimeFavourising(this, appState.getProjectName());
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
		// A tag of 0 means the item was not a favourite, so this tap added it.
		boolean added = (Integer) v.getTag(R.string.selected) == 0;
		new UploadUnconferenceThread(pdf.getId() + "", appState, added).uploadUnconference();
		HashMap<String, Integer> votes = appState.getUnconferenceMap(appState.getProjectName());
		Integer count = votes.get(pdf.getId() + "");
		// Local vote count: an add starts from 0 when no count exists, and a removal changes only
		// an existing count, so 3 becomes 2.
		if (added || count != null)
			votes.put(pdf.getId() + "", (count == null ? 0 : count) + (added ? 1 : -1));
		// Redraws the rows so the star shows the new state.
		adapter.notifyDataSetChanged();
	}

	public void seeMapOnClick(View v) {
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		// The map object is found from the room id of this event.
		intent.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName()));
		intent.putExtra("room", pdf.getRoomId());
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on every return to the screen.
		adapter.notifyDataSetChanged();
		// Same long-pause rule as the other screens: the splash screen is shown, or else the
		// background thread runs.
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
