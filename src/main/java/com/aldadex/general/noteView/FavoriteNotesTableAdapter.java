/*
 * Feeds the notes list to a ListView, one note_cell row per note, with an in-row heading where a
 * new group of note sources starts. The activity must call setData before the list reads the
 * adapter, and updateSectionList after it, since getView depends on the section positions computed
 * there. Rows are recycled through a CellHolder kept in each view's tag. Each row's view id and
 * edit-button id are set to the row position so the activity's click handlers can find the note.
 */
package com.aldadex.general.noteView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Note;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FavoriteNotesTableAdapter extends ArrayAdapter<Note> {
	private static final String TAG = "FavoriteNotesTableAdapter";
	private LayoutInflater mInflater;
	private ArrayList<Note> noteList;
	private HashMap<String, Integer> azIndexer;
	private String[] sections;
	private int[] sectionPos;
	private Global appState;
	private SettingsList sl;
	private HashMap<String, Integer> sectionIndexer;

	private boolean firstSchedule = true;
	private boolean firstAuthor = true;
	private boolean firstExhibitor;

	public FavoriteNotesTableAdapter(Context context, int textViewResourceId) {
		// No items go to ArrayAdapter itself; getCount and getView read noteList instead.
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appState = (Global) context.getApplicationContext();
		sl = appState.getSL();
	}

	/**
	 * Walks the list once and records each index where the source type differs from the previous
	 * note, filling the parallel arrays sections (names) and sectionPos (start indices,
	 * ascending). Example: types general, general, schedule, author give sections [general,
	 * schedule, authors] and sectionPos [0, 2, 3]. A type that starts two separate runs appears
	 * twice, and azIndexer keeps its later index.
	 */
	public void updateSectionList() {
		this.azIndexer = new HashMap<String, Integer>();
		ArrayList<String> sections = new ArrayList<String>();
		ArrayList<Integer> poss = new ArrayList<Integer>();
		String lastIndex = "";

		for (int i = 0; i < noteList.size(); i++) {
			Note no = noteList.get(i);
			String noteType = "";
			if (no.getNoteId().startsWith("scheme_")) {
				noteType = this.getContext().getString(R.string.note_from_schedule);
			} else if (no.getNoteId().startsWith("author_")) {
				noteType = this.getContext().getString(R.string.note_from_authors);
			} else if (no.getNoteId().startsWith("exhibitor_")) {
				noteType = this.getContext().getString(R.string.note_from_exhibitors);
			} else {
				noteType = this.getContext().getString(R.string.note_general);
			}
			if (noteType.equals(lastIndex) == false) {
				lastIndex = noteType;
				azIndexer.put(lastIndex, i);
				sections.add(lastIndex);
				poss.add(i);
			}
		}

		this.sections = new String[sections.size()];
		for (int i = 0; i < sections.size(); i++) {
			this.sections[i] = sections.get(i);
		}
		sectionPos = new int[poss.size()];
		for (int i = 0; i < poss.size(); i++) {
			sectionPos[i] = poss.get(i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.note_cell, parent, false);

			holder = new CellHolder();
			holder.noteText = (TextView) convertView
					.findViewById(R.id.notecell_text);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.notecell_category);

			holder.type = (TextView) convertView
					.findViewById(R.id.notecell_type);

			holder.cellHeader = (TextView) convertView
					.findViewById(R.id.cell_header);
			holder.cellHeaderLayout = ((LinearLayout) convertView
					.findViewById(R.id.cell_header_layout));
			holder.editButton = (Button) convertView
					.findViewById(R.id.notecell_edit_button);
			holder.disclosure = ((ImageView) convertView
					.findViewById(R.id.disclosure_arrow));

			// Header colours are set only when a row is inflated; recycled rows keep them.
			holder.cellHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
			holder.cellHeader.setBackgroundColor(sl.colorTableHeaderBack);
			holder.cellHeader.setTextColor(sl.colorTableHeaderFront);

			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}

		Note no = noteList.get(position);
		holder.noteText.setText(no.getNoteText());
		holder.typeName.setText(no.getTypeName().toUpperCase());
		holder.editButton.setId(position);

		convertView.setId(position);

		// sectionPos is ascending, as binarySearch needs. With sectionPos [0, 2, 3], position 2
		// gives 1 and shows the "schedule" heading, and position 1 gives a negative value and
		// hides it. Position 0 gives 0, which also hides it, so the first group gets no in-row
		// heading.
		int sec = Arrays.binarySearch(sectionPos, position);
		String noteType = "";
		LogHelper.debug(TAG, "getView: " + sec + ", position: " + position);
		for (int i = 0; i < sectionPos.length; i++) {
			LogHelper.debug(TAG, "array: " + sectionPos[i]);
		}
		if (sec > 0) {
			holder.cellHeaderLayout.setVisibility(View.VISIBLE);
			holder.cellHeader.setVisibility(View.VISIBLE);
			noteType = this.sections[sec];
			holder.cellHeader.setText(" " + noteType);
		} else {
			holder.cellHeaderLayout.setVisibility(View.GONE);
			holder.cellHeader.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Counts from noteList, so setData must have been called before the ListView asks for rows.
	 */
	@Override
	public int getCount() {
		return noteList.size();
	}

	/**
	 * Views looked up once per inflated row and reused when the row is recycled.
	 */
	static class CellHolder {
		TextView noteText;
		TextView typeName;
		TextView type;
		ImageView disclosure;
		TextView cellHeader;
		LinearLayout cellHeaderLayout;
		Button editButton;
	}

	public void setData(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}
}
