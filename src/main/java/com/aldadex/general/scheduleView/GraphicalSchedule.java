/*
 * Draws one schedule day as a FrameLayout grid of absolutely placed labels: room headers along one
 * axis, hour labels along the other, and a clickable cell per session. showDay collects the day's
 * sessions from the scheme list, works out the rooms and the earliest and latest minute, and sizes
 * every view from those. place maps each view's room and time extents to pixels, and isRotated
 * decides which axis is which. Previous and next step through days, and tapping a cell opens that
 * session. After a long pause, onResume either starts the splash or refreshes in the background.
 */
package com.aldadex.general.scheduleView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The day's sessions as a grid with a column per room and time running down, one day at a time
 * from "currentDay". With a "workshopType" only the sessions of that type are shown.
 */
public class GraphicalSchedule extends SlidingMenuActivity {

	private ArrayList<String> days;
	private int day;
	private String workshopType;
	private TextView dayTitle;
	private FrameLayout grid;
	/**
	 * Pixel sizes converted from 60, 130 and 120 dp: axis is the header band, roomSize is one
	 * room's length, and hourSize is the length of one hour.
	 */
	private int axis, roomSize, hourSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphical_schedule);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.graphical_schedule));

		axis = appState.getDip(60);
		roomSize = appState.getDip(130);
		hourSize = appState.getDip(120);
		workshopType = getIntent().getStringExtra("workshopType");
		days = appState.getDayStringsLongToSchedule(appState.getProjectName());
		dayTitle = (TextView) findViewById(R.id.graphical_schedule_day);
		grid = (FrameLayout) findViewById(R.id.graphical_schedule_grid);
		ImageView previous = (ImageView) findViewById(R.id.graphical_schedule_previous);
		ImageView next = (ImageView) findViewById(R.id.graphical_schedule_next);
		previous.setImageResource(R.drawable.icon_arrow_left_trim);
		next.setImageResource(R.drawable.icon_arrow_right_trim);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDay ignores steps past the first or last day, so the arrows do nothing at
				// either end.
				showDay(day - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDay(day + 1);
			}
		});
		showDay(getIntent().getIntExtra("currentDay", 0));
	}

	/**
	 * False puts the rooms side by side and time downwards; true swaps the axes.
	 */
	protected boolean isRotated() {
		return false;
	}

	private void showDay(int newDay) {
		if (newDay < 0 || newDay >= days.size())
			return;
		day = newDay;
		dayTitle.setText(days.get(day));
		grid.removeAllViews();

		ArrayList<PdfObject> events = new ArrayList<PdfObject>();
		ArrayList<String> rooms = new ArrayList<String>();
		// first starts at the end of the day and last at 0, so the first shown session sets both.
		// With no sessions, the hour loop below never runs.
		int first = 24 * 60, last = 0;
		for (PdfObject pdf : appState.getSchemeList(appState.getProjectName())) {
			// Without a workshop type the top-level sessions are shown; a block stands for its events.
			boolean shown = workshopType != null && workshopType.length() > 0
					? workshopType.equals(pdf.getType()) || workshopType.equals(pdf.getTypeShort())
					: pdf.isSchemeApproved() && pdf.getBlockId() < 0;
			// A session belongs to the day whose index equals its scheme detail.
			if (pdf.getSchemeDetail() != day || !shown)
				continue;
			events.add(pdf);
			if (!rooms.contains(pdf.getRoomName()))
				rooms.add(pdf.getRoomName());
			// first is rounded down to the whole hour of the earliest start, so hour labels line
			// up with the top edge. last keeps its minutes.
			first = Math.min(first, pdf.getStartHour() * 60);
			last = Math.max(last, pdf.getEndHour() * 60 + pdf.getEndMinute());
		}
		// Sorted room names give the column order, and indexOf below relies on this same list.
		Collections.sort(rooms);

		SettingsList sl = appState.getSL();
		// A room named "#" gets an empty header.
		for (int i = 0; i < rooms.size(); i++)
			place(label(rooms.get(i).equals("#") ? "" : rooms.get(i), sl.colorTableHeaderBack, sl.colorTableHeaderFront),
					axis + i * roomSize, roomSize, 0, axis);
		// For example, first 540 (09:00) and last 690 (11:30) give labels 09:00, 10:00 and 11:00,
		// placed at axis, axis+hourSize and axis+2*hourSize.
		for (int minute = first; minute < last; minute += 60)
			place(label(String.format("%02d:00", minute / 60), sl.colorTableHeaderBack, sl.colorTableHeaderFront),
					0, axis, axis + (minute - first) * hourSize / 60, hourSize);
		for (final PdfObject pdf : events) {
			// Minutes are counted from first. A 09:30–10:15 session with first 540 gives start 30
			// and end 75, so it is placed at axis + hourSize/2 with a length of 45*hourSize/60.
			int start = pdf.getStartHour() * 60 + pdf.getStartMinute() - first;
			int end = pdf.getEndHour() * 60 + pdf.getEndMinute() - first;
			// A category colour of 0 means none was found, and the cell then falls back to the
			// cell button colour.
			int color = sl.isUseCategoryColors() ? sl.getCategoryColor(pdf.getCategoryFirstId()) : 0;
			TextView cell = label(pdf.getTitle() + "\n" + pdf.getTime(), color != 0 ? color : sl.colorCellButtonBack, sl.colorCellButtonFront);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GraphicalSchedule.this, AbstractSlideView.class);
					intent.putExtra("pdf", pdf);
					startActivity(intent);
				}
			});
			// Sessions shorter than 15 minutes are still drawn 15 minutes long, so they stay
			// tappable.
			place(cell, axis + rooms.indexOf(pdf.getRoomName()) * roomSize, roomSize,
					axis + start * hourSize / 60, Math.max(end - start, 15) * hourSize / 60);
		}
	}

	private TextView label(String text, int background, int foreground) {
		TextView label = new TextView(this);
		label.setText(text);
		label.setBackgroundColor(background);
		label.setTextColor(foreground);
		label.setGravity(Gravity.CENTER);
		label.setPadding(4, 4, 4, 4);
		return label;
	}

	// Positions a view by its room and time extents, leaving a 1px gap to its neighbours.
	private void place(View view, int roomPos, int roomLength, int timePos, int timeLength) {
		// Without rotation, room extents become x and width and time extents become y and height.
		// With rotation the two are swapped.
		boolean rotated = isRotated();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(rotated ? timeLength : roomLength) - 1, (rotated ? roomLength : timeLength) - 1);
		params.leftMargin = rotated ? timePos : roomPos;
		params.topMargin = rotated ? roomPos : timePos;
		grid.addView(view, params);
	}

	@Override
	public void finish() {
		super.finish();
		// A caller can ask for no transition when going back.
		if (getIntent().getBooleanExtra("noAnimationOnBack", false))
			overridePendingTransition(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The pause time is read in onResume to decide whether the app was away long enough to
		// start the splash.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a pause longer than the splash time, the splash starts if the project uses one.
		// The splash intent carries no "projectName", so the splash just finishes back to this
		// screen.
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
