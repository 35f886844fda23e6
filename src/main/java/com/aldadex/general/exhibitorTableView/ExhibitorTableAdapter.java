/*
 * Binds an exhibitor list to cell views and provides fast-scroll sections. updateSectionList walks
 * the list once and starts a section wherever the sort key differs from the previous row's, so it
 * assumes the list is already ordered by that sort. getView, getSections and the two position
 * lookups all read the two parallel section lists it fills. setData swaps the list but keeps the
 * old sections until updateSectionList runs again. Logos are loaded once per exhibitor id and
 * cached.
 */
package com.aldadex.general.exhibitorTableView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exhibitor cells (logo, title, category, room, star, map and quiz buttons) for a list or a grid.
 * Sections follow the sort: first letter of the title (sponsor copies "\u2605"), category or room.
 */
public class ExhibitorTableAdapter extends ArrayAdapter<ExhibitorObject> implements SectionIndexer {

	private LayoutInflater mInflater;
	private ArrayList<ExhibitorObject> pdfList;
	private Sort currentSort;
	private int colCount;
	private Global appState;
	/**
	 * Parallel lists: sections.get(i) is a section's key and sectionPos.get(i) is the position of
	 * its first row.
	 */
	private ArrayList<String> sections = new ArrayList<String>();
	private ArrayList<Integer> sectionPos = new ArrayList<Integer>();
	/**
	 * Also holds null for exhibitors without a logo, so they are not looked up again.
	 */
	private HashMap<String, Bitmap> logos = new HashMap<String, Bitmap>();

	public ExhibitorTableAdapter(Context context, int resource, int textViewResourceId, ArrayList<ExhibitorObject> pdfList, Sort sort, ListType listType, int columns) {
		super(context, resource, textViewResourceId, pdfList);
		// The activity's inflater, so the android:onClick handlers of the cell reach the activity.
		mInflater = LayoutInflater.from(context);
		appState = (Global) context.getApplicationContext();
		this.pdfList = pdfList;
		this.colCount = columns;
		updateSectionList(sort);
	}

	public void setColumnCount(int count) {
		colCount = count;
	}

	/**
	 * getCount and getItem read this field, so the new list is shown even though ArrayAdapter
	 * keeps the list given to the constructor.
	 */
	public void setData(ArrayList<ExhibitorObject> pdfList) {
		this.pdfList = pdfList;
	}

	/**
	 * TITLE and every sort other than CATEGORY and ROOM key by the title's upper-cased first
	 * letter. Sponsors all share the star key, so adjacent sponsors form one section. An empty
	 * title gives "".
	 */
	private String getKeyBySort(ExhibitorObject eo) {
		switch (currentSort) {
			case CATEGORY:
				return eo.getCategory();
			case ROOM:
				return eo.getRoom();
			default:
				if (eo.isSponsor())
					return "\u2605";
				return eo.getTitle().length() > 0 ? eo.getTitle().substring(0, 1).toUpperCase() : "";
		}
	}

	public void updateSectionList(Sort sort) {
		currentSort = sort;
		sections.clear();
		sectionPos.clear();
		String curr = null;
		for (int i = 0; i < pdfList.size(); i++) {
			String key = getKeyBySort(pdfList.get(i));
			// curr starts as null, so the first row always opens a section. Example: titles Apple,
			// Avocado, Banana give sections [A, B] and positions [0, 2].
			if (!key.equals(curr)) {
				sections.add(key);
				sectionPos.add(i);
				curr = key;
			}
		}
	}

	@Override
	public int getCount() {
		return pdfList.size();
	}

	@Override
	public ExhibitorObject getItem(int position) {
		return pdfList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.exhibitor_cell, parent, false);
			holder = new ViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.exhibitor_cell_header);
			holder.logo = (ImageView) convertView.findViewById(R.id.exhibitor_cell_logo);
			holder.title = (TextView) convertView.findViewById(R.id.exhibitor_cell_title);
			holder.category = (TextView) convertView.findViewById(R.id.exhibitor_cell_category);
			holder.room = (TextView) convertView.findViewById(R.id.exhibitor_cell_room);
			holder.badge = (TextView) convertView.findViewById(R.id.exhibitor_cell_badge);
			holder.star = (ImageView) convertView.findViewById(R.id.exhibitor_cell_star);
			holder.seeMap = (Button) convertView.findViewById(R.id.exhibitor_cell_see_map);
			holder.quiz = (Button) convertView.findViewById(R.id.exhibitor_cell_quiz);
			holder.header.setTextColor(appState.getSL().colorTableHeaderFront);
			holder.header.setBackgroundColor(appState.getSL().colorTableHeaderBack);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExhibitorObject eo = pdfList.get(position);

		holder.title.setText(eo.getTitle());
		holder.category.setText(eo.getCategory());
		// An empty category or room hides its line instead of leaving a blank gap.
		holder.category.setVisibility(eo.getCategory().length() > 0 ? View.VISIBLE : View.GONE);
		holder.room.setText(eo.getRoom());
		holder.room.setVisibility(eo.getRoom().length() > 0 ? View.VISIBLE : View.GONE);

		Bitmap logo = logos.get(eo.getId());
		// containsKey tells a cached null (no logo) apart from an exhibitor not looked up yet.
		if (logo == null && !logos.containsKey(eo.getId())) {
			logo = eo.getLogo().length() > 0 || eo.getMiniLogo().length() > 0 ? appState.getExhibitorOuterBitmapFromExhibitor(eo, true, appState.getProjectName()) : null;
			logos.put(eo.getId(), logo);
		}
		holder.logo.setImageBitmap(logo);
		holder.logo.setVisibility(logo != null ? View.VISIBLE : View.GONE);

		holder.star.setImageDrawable(appState.exhibitorIsInFavorites(eo) ? appState.getStarSelected() : appState.getStar());
		// The star's tag holds the exhibitor itself, while the map and quiz buttons' tags hold the
		// position.
		holder.star.setTag(eo);

		holder.seeMap.setTag(position);
		holder.seeMap.setVisibility(appState.getMapRoomIds().contains(eo.getRoomId()) ? View.VISIBLE : View.GONE);

		holder.quiz.setTag(position);
		holder.quiz.setVisibility(appState.getSL().isUseExhibitorQuiz() && appState.getExhibitorQuizCompanyIds() != null && appState.getExhibitorQuizCompanyIds().contains(eo.getId()) ? View.VISIBLE : View.GONE);

		holder.badge.setVisibility(appState.getSL(appState.getProjectName()).isUseUpdatedNotification() && appState.getUpdatedExhibitorIDs().contains(eo.getId()) ? View.VISIBLE : View.GONE);

		int section = sectionPos.indexOf(position);
		// Headers are shown only in single-column mode and never on row 0. With positions [0, 2],
		// only row 2 shows " B".
		if (colCount <= 1 && position > 0 && section >= 0) {
			holder.header.setText(" " + sections.get(section));
			holder.header.setVisibility(View.VISIBLE);
		} else {
			holder.header.setVisibility(View.GONE);
		}

		// The cell's id is set to its position.
		convertView.setId(position);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionPos.size() == 0)
			return 0;
		// A section index past the end is clamped to the last section. An empty list maps to
		// position 0.
		return sectionPos.get(Math.min(section, sectionPos.size() - 1));
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section starting at or before the position. With positions [0, 2],
		// position 1 gives 0 and position 3 gives 1. An empty list gives 0.
		int section = 0;
		for (int i = 0; i < sectionPos.size(); i++) {
			if (sectionPos.get(i) <= position)
				section = i;
		}
		return section;
	}

	static class ViewHolder {
		TextView header;
		ImageView logo;
		TextView title;
		TextView category;
		TextView room;
		TextView badge;
		ImageView star;
		Button seeMap;
		Button quiz;
	}
}
