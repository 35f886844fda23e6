/*
 * Shows the app-wide note list as a scrolling screen grouped by where each note came from. It lets
 * the user open a note's source or its editor, and share all notes as one text. onCreate pulls the
 * list and settings from the Global application object, and sortList sorts the list, builds a
 * FavoriteNotesTableAdapter and scrolls to the top. onResume reloads and re-sorts the list. Each
 * row's view id is its list index, which the click handlers use to look up the note, and the
 * shouldShowSplash flag, cleared by sharing, keeps the splash or background refresh from running
 * on the return from a share target.
 */
package com.aldadex.general.noteView;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.NoteComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;

public class FavoriteNotesListView extends SlidingMenuActivity implements
		AbsListView.OnScrollListener, ShareActionProvider.OnShareTargetSelectedListener {

	private static final String TAG = "FavoriteNotesListView";
	private TextView sectionHeader;
	private RelativeLayout sectionHeaderLayout;
	protected ListView listView;
	private ArrayList<Note> noteList;
	protected FavoriteNotesTableAdapter adapter;
	private Global appState;
	private SettingsList sl;
	/**
	 * When false, the next onResume skips the splash check; onResume then sets it back to true, so
	 * one share skips only one check.
	 */
	private boolean shouldShowSplash;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Direction of the next jiggleWidth step: true shrinks the list by one pixel, false widens it
	 * by one.
	 */
	private boolean FLAG_THUMB_PLUS = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		Bundle extras = getIntent().getExtras();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		// Falls back to the generic notes title when the launching intent carries no "title"
		// extra.
		String title = extras.getString("title");
		if (title != null) {
			setActionBarTitle(title);
		} else {
			setActionBarTitle(getString(R.string.my_notes));
		}

		shouldShowSplash = true;

		appState = ((Global) getApplicationContext());
		sl = appState.getSL();
		noteList = appState.getNoteList();

		sectionHeaderLayout = ((RelativeLayout) findViewById(R.id.section_header_layout));
		sectionHeader = ((TextView) findViewById(R.id.section_header));
		sectionHeader.setText(" " + getString(R.string.note_general));
		sectionHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
		sectionHeader.setBackgroundColor(sl.colorTableHeaderBack);
		sectionHeader.setTextColor(sl.colorTableHeaderFront);

		listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);

		// Sorting also creates and attaches the adapter, so the list shows no rows until this
		// runs.
		sortList();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState = ((Global) getApplicationContext());
		// The time of leaving is kept in the global state so onResume can measure how long the
		// screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		appState = ((Global) this.getApplicationContext());
		// The splash, or a BackgroundThread when the project settings turn the splash off, runs
		// only when the pause lasted longer than the configured splash time and no share cleared
		// the flag. Example: with a splash time of 60000 ms, a pause 90000 ms ago runs it and a
		// pause 30000 ms ago skips it.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()
				&& shouldShowSplash) {
			if (appState
					.getSL(appState.getProjectName())
					.isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(this.getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;

		// The list is fetched again and re-sorted so notes added or edited in NoteView show up,
		// and the share intent is rebuilt because it holds a snapshot of the note text.
		if (adapter != null) {
			noteList = appState.getNoteList();
			sortList();
			adapter.setData(noteList);
			adapter.notifyDataSetChanged();
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(getShareIntent());
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ActionBarHelper.setImageFilter(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.favorite_notes, menu);
		ActionBarHelper.setImageFilter(menu, this);
		MenuItem item = menu.findItem(R.id.action_send_notes);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(item);
		LogHelper.debug(TAG, "mShareActionProvider: " + mShareActionProvider);

		// Attach an intent to this ShareActionProvider.
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider
				.setOnShareTargetSelectedListener(this);

		// With a multiply of 0 and an add of the navigation bar foreground colour, every pixel's
		// RGB becomes that colour while its alpha is kept, so the share icon is drawn as a flat
		// silhouette in that colour. mutate() keeps the filter off other users of the same
		// drawable.
		int filterColor = sl.colorNavigationBarFront;
		LightingColorFilter colorFilter = new LightingColorFilter(
				0, filterColor);
		Drawable s = getResources().getDrawable(R.drawable.abc_ic_menu_share_mtrl_alpha).mutate();
		s.setColorFilter(colorFilter);
		item.setIcon(s);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogHelper.debug(TAG, "onOptionsItemSelected()");

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_send_notes:
			LogHelper.debug(TAG, "Share notes");
			// Clears the splash flag before the share app takes focus, as onShareTargetSelected
			// also does when a target is picked.
			shouldShowSplash = false;
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sorts the note list with NoteComparator, then replaces the adapter with a fresh one bound to
	 * the sorted list. setData must come before updateSectionList, because the section scan reads
	 * the adapter's list. Fast scroll is off while the adapter is swapped and comes back on after
	 * the sections are rebuilt.
	 */
	protected void sortList() {
		listView.setFastScrollEnabled(false);

		NoteComparator nc = new NoteComparator();
		Collections.sort(noteList, nc);

		jiggleWidth();
		adapter = new FavoriteNotesTableAdapter(FavoriteNotesListView.this,
				R.layout.note_cell);
		adapter.setData(noteList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		adapter.updateSectionList();
		listView.setFastScrollEnabled(true);
		// Posted so the jump to the first row happens after the list has taken in the new adapter.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	/**
	 * Changes the list's width by one pixel, alternating shrink and grow so two calls in a row
	 * return to the start: 480 becomes 479, and the next call makes it 480 again. Does nothing
	 * before the list has been laid out, while getWidth is still 0.
	 */
	protected void jiggleWidth() {
		if (listView.getWidth() <= 0) return;
		int width;
		if (FLAG_THUMB_PLUS)
			width = listView.getWidth()-1;
		else
			width = listView.getWidth()+1;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = width;
		listView.setLayoutParams(params);
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps the fixed header above the list in step with scrolling by naming the source of the
	 * topmost visible note. It uses the same id prefixes as the adapter's section scan.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (noteList.size() == 0) {
			return;
		}
		if (noteList != null) {
			Note no = noteList.get(firstVisibleItem);
			String noteType = "";
			if (no.getNoteId().startsWith("scheme_")) {
				noteType = this.getString(R.string.note_from_schedule);
			} else if (no.getNoteId().startsWith("author_")) {
				noteType = this.getString(R.string.note_from_authors);
			} else if (no.getNoteId().startsWith("exhibitor_")) {
				noteType = this.getString(R.string.note_from_exhibitors);
			} else {
				noteType = this.getString(R.string.note_general);
			}
			sectionHeader.setText(" " + noteType);
		}
	}

	/**
	 * The button's id was set to its row position in the adapter's getView, so it indexes straight
	 * into noteList; the note is handed to NoteView for editing.
	 */
	public void editNoteOnClick(View v) {
		Intent intent = new Intent(this, NoteView.class);
		Note selectedNote = noteList.get(v.getId());
		intent.putExtra("type", "author");
		intent.putExtra("note", selectedNote);
		intent.putExtra("from", true);
		startActivity(intent);
	}

	/**
	 * Opens what a note belongs to, chosen by the note id: "-1" opens the note editor, "scheme_"
	 * the matching schedule entry, "author_" the matching name object and "exhibitor_" the
	 * matching exhibitor. An id of any other form does nothing. When no entry matches, null is
	 * passed as the extra.
	 */
	public void cellOnClick(View v) {
		this.appState = ((Global) this.getApplicationContext());
		Note no = noteList.get(v.getId());

		if (no.getNoteId().equals("-1")) { // It's a general note
			Intent intent = new Intent(this, NoteView.class);
			Note selectedNote = noteList.get(v.getId());
			intent.putExtra("type", "author");
			intent.putExtra("note", selectedNote);
			intent.putExtra("from", true);
			startActivity(intent);
			return;
		}

		ArrayList<PdfObject> schemeList = appState.getSchemeList(appState
				.getProjectName());

		if (no.getNoteId().startsWith("scheme_")) { // Schedule
			PdfObject po = null;
			for (PdfObject p : schemeList) {
				if (no.noteEqualsPdf(p)) {
					po = p;
					break;
				}
			}
			Intent intent = new Intent(this, AbstractSlideView.class);
			intent.putExtra("pdf", po);
			startActivity(intent);
		} else if (no.getNoteId().startsWith("author_")) { // Author
			NameObject po = null;
			// The break leaves only the inner loop, so the scan goes on through later schedule
			// entries and a match found there replaces an earlier one.
			for (PdfObject p : schemeList) {
				for (NameObject n : p.getNameObjects()) {
					if (no.noteEqualsNameObhect(n)) {
						po = n;
						break;
					}
				}
			}
			Intent intent = new Intent(this, AuthorSlideView.class);
			intent.putExtra("no", po);
			startActivity(intent);
		} else if (no.getNoteId().startsWith("exhibitor_")) { // Exhibitor
			ArrayList<ExhibitorObject> exhibitorList = appState
					.getExhibitorList(appState.getProjectName());
			ExhibitorObject po = null;
			for (ExhibitorObject eo : exhibitorList) {
				if (no.noteEqualsExhibitor(eo)) {
					po = eo;
					break;
				}
			}
			Intent intent = new Intent(this, ExhibitorSlideView.class);
			intent.putExtra("eo", po);
			startActivity(intent);
		}
	}

	/**
	 * Builds the share intent carrying the text of all notes.
	 * 
	 * @return share intent
	 */
	private Intent getShareIntent() {
		// Layout of the text: a heading with the app name and the project's start and end dates,
		// then a dashed rule. Each note follows with its title (the type name), its text and
		// another rule, and a sign-off line ends the text.
		StringBuilder notes = new StringBuilder();

		String projectName = this.getResources().getString(R.string.app_name);
		String summaryFrom = this.getString(R.string.start) + ": "
				+ appState.getSL(appState.getProjectName()).getStartDate();
		String summaryTo = this.getString(R.string.end) + ": "
				+ appState.getSL(appState.getProjectName()).getEndDate();

		// Start note
		String startNote = getString(R.string.your_notes_from) + " "
				+ projectName + ".\n" + summaryFrom + "\n" + summaryTo;
		notes.append(startNote);

		// Dashes
		notes.append("\n\n------------------");

		// Notes
		for (Note o : noteList) {
			notes.append("\n\n").append(getString(R.string.title) + ": ");
			notes.append(o.getTypeName());
			notes.append("\n\n").append(getString(R.string.note) + ":\n");
			notes.append(o.getNoteText());
			notes.append("\n\n------------------");
		}
		// Post note
		notes.append("\n\n").append(getString(R.string.sent_through) + ". " + "http://www.conferenceapp.example/.");

		// Create the intent that starts the app that receives the notes
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/html");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_from)
				+ " " + getResources().getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, notes.toString());

		return send;
	}
	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		// Picking a target leaves this screen; clearing the flag stops the next onResume from
		// showing the splash on the return.
		shouldShowSplash = false;
		return false;
	}

}
