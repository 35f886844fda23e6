/*
 * Fills author_cell views for a list of NameObjects and indexes that list into sections for fast
 * scrolling. updateSectionList walks the list in its current order and records each position where
 * the section key changes. getView then draws a header inside a cell only at such a position, only
 * with one column, and never at position 0. Sections are not kept up to date by themselves: after
 * the list is sorted or replaced, updateSectionList or setData must run before the next redraw.
 */
package com.aldadex.general.authorView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Person cells (photo, name, institution, star) for speakers, attendees and exhibitor scans.
 * Stars are author favourites for AUTHORS lists and attendee favourites of filename otherwise;
 * scans have none. With useOnlyList no photos are shown.
 */
public class AuthorTableAdapter extends ArrayAdapter<NameObject> implements SectionIndexer {

	/**
	 * Day-only pattern, so every scan on the same day gets the same section key.
	 */
	private static final SimpleDateFormat SCAN_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private LayoutInflater mInflater;
	/**
	 * The same list goes to super, and AuthorTableView sorts it in place, which is why sections
	 * must be rebuilt after sorting.
	 */
	private ArrayList<NameObject> nameList;
	private ListType listType;
	private String filename;
	private boolean useOnlyList;
	private AuthorSort currentSort;
	/**
	 * In-cell section headers appear only when this is 1 or less.
	 */
	private int colCount;
	private Global appState;
	/**
	 * sections and sectionPos are parallel: sections[i] is the key of the run that starts at
	 * position sectionPos[i], with positions ascending.
	 */
	private ArrayList<String> sections = new ArrayList<String>();
	private ArrayList<Integer> sectionPos = new ArrayList<Integer>();

	public AuthorTableAdapter(Context context, int resource, int textViewResourceId, ArrayList<NameObject> nameList, AuthorSort sort, ListType listType, String filename, int columns, boolean useOnlyList) {
		super(context, resource, textViewResourceId, nameList);
		// The activity's inflater, so the android:onClick handlers of the cell reach the activity.
		mInflater = LayoutInflater.from(context);
		appState = (Global) context.getApplicationContext();
		this.nameList = nameList;
		this.listType = listType;
		this.filename = filename;
		this.colCount = columns;
		this.useOnlyList = useOnlyList;
		updateSectionList(sort);
	}

	/**
	 * Section label of a person: first letter of the first name (FIRST) or of the last name
	 * (LAST), upper-cased, or the scan day (SCAN_TIME).
	 */
	public static String getSectionKey(NameObject no, AuthorSort sort) {
		String name;
		switch (sort) {
			case SCAN_TIME:
				// A person without a scan date gets the empty key, which draws no header.
				return no.getScanDate() == null ? "" : SCAN_FORMAT.format(no.getScanDate().toDate());
			case FIRST:
				// A blank first name falls back to the last name; for example first "  " and last
				// "berg" give "B".
				name = no.getFirstName().trim().length() > 0 ? no.getFirstName().trim() : no.getLastName().trim();
				break;
			default:
				// LAST, and any sort other than FIRST or SCAN_TIME, use the last-first name.
				name = no.getLastFirstName().trim();
				break;
		}
		// A blank name gives the empty key instead of failing on substring.
		return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
	}

	public void setColumnCount(int count) {
		colCount = count;
	}

	public void setData(ArrayList<NameObject> nameList) {
		this.nameList = nameList;
		// Keeps the last sort used, so replacing the data does not change the section keys' kind.
		updateSectionList(currentSort);
	}

	public void updateSectionList(AuthorSort sort) {
		currentSort = sort;
		sections.clear();
		sectionPos.clear();
		String curr = null;
		// Only changes between neighbours start a section: keys A, A, B, C, C give sections [A, B,
		// C] at [0, 2, 3]. An unsorted list can therefore repeat a key as separate sections.
		for (int i = 0; i < nameList.size(); i++) {
			String key = getSectionKey(nameList.get(i), sort);
			if (!key.equals(curr)) {
				sections.add(key);
				sectionPos.add(i);
				curr = key;
			}
		}
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public NameObject getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.author_cell, parent, false);
			holder = new ViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.author_cell_header);
			holder.photo = (ImageView) convertView.findViewById(R.id.author_cell_photo);
			holder.name = (TextView) convertView.findViewById(R.id.author_cell_name);
			holder.institution = (TextView) convertView.findViewById(R.id.attender_cell_institution);
			holder.badge = (TextView) convertView.findViewById(R.id.author_cell_badge);
			holder.star = (ImageView) convertView.findViewById(R.id.author_cell_star);
			holder.header.setTextColor(appState.getSL().colorTableHeaderFront);
			holder.header.setBackgroundColor(appState.getSL().colorTableHeaderBack);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NameObject no = nameList.get(position);

		holder.name.setText((no.getTitle().length() > 0 ? no.getTitle() + " " : "") + no.getFirstLastName());
		// Scan lists show the scan day as the subtitle instead of the person's own subtitle.
		String sub = listType == ListType.EXHIBITOR_SCANS ? getSectionKey(no, AuthorSort.SCAN_TIME) : no.getSubtitle();
		holder.institution.setText(sub);
		holder.institution.setVisibility(sub.length() > 0 ? View.VISIBLE : View.GONE);

		if (useOnlyList) {
			holder.photo.setVisibility(View.GONE);
		} else {
			holder.photo.setVisibility(View.VISIBLE);
			ImageHelper.setImageToView(no.getPhoto(), "", null, holder.photo, appState.getDip(60), appState.getDip(60), R.drawable.author_icon, true, appState);
		}

		if (listType == ListType.EXHIBITOR_SCANS) {
			holder.star.setVisibility(View.GONE);
		} else {
			// Attendee stars come from the attender list of filename; every other list type uses
			// the author favourites by id.
			boolean favorite = listType == ListType.ATTENDERS ? appState.attenderIsInAttenderList(no, filename) : appState.authorIsInAuthorList(no.getId());
			holder.star.setVisibility(View.VISIBLE);
			holder.star.setImageDrawable(favorite ? appState.getStarSelected() : appState.getStar());
			// The position and the current state (1 or 0) are stored on the star, so its click
			// handler knows which person it belongs to and whether it is set.
			holder.star.setTag(position);
			holder.star.setTag(R.string.selected, favorite ? 1 : 0);
		}

		// The badge shows only for speaker lists, when the project uses update notices and this
		// person's id is among the updated author ids.
		holder.badge.setVisibility(listType != ListType.ATTENDERS && listType != ListType.EXHIBITOR_SCANS && appState.getSL(appState.getProjectName()).isUseUpdatedNotification() && appState.getUpdatedAuthorIDs().contains(no.getId()) ? View.VISIBLE : View.GONE);

		// The header shows only at the first row of a section, never at position 0, only with one
		// column, and never for an empty key.
		int section = sectionPos.indexOf(position);
		if (colCount <= 1 && position > 0 && section >= 0 && sections.get(section).length() > 0) {
			holder.header.setText(" " + sections.get(section));
			holder.header.setVisibility(View.VISIBLE);
		} else {
			holder.header.setVisibility(View.GONE);
		}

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
		// An index past the end is clamped to the last section; with no sections the answer is
		// position 0.
		return sectionPos.get(Math.min(section, sectionPos.size() - 1));
	}

	@Override
	public int getSectionForPosition(int position) {
		// Takes the last section starting at or before the position; with sectionPos [0, 2, 3],
		// position 2 gives section 1.
		int section = 0;
		for (int i = 0; i < sectionPos.size(); i++) {
			if (sectionPos.get(i) <= position)
				section = i;
		}
		return section;
	}

	static class ViewHolder {
		TextView header;
		ImageView photo;
		TextView name;
		TextView institution;
		TextView badge;
		ImageView star;
	}
}
