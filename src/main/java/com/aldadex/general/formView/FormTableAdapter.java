/*
 * Flattens form sections into one list for a ListView. Each section is followed by its own
 * questions, and every row is drawn with the platform two-line item layout.
 */
package com.aldadex.general.formView;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldadex.general.formView.formObjects.FormObject;

import java.util.ArrayList;

/**
 * List rows for FormTableView: each section title, then its questions with their answers.
 */
public class FormTableAdapter extends BaseAdapter
{
	/**
	 * Used only to inflate the row layout when the list has no recycled view to reuse.
	 */
	private LayoutInflater mInflater;
	/**
	 * Holds FormSectionObject headers mixed with FormObject questions, so getView tells them apart
	 * by type. For example, sections with 2 and 1 questions give 5 rows, and the headers sit at
	 * positions 0 and 3.
	 */
	private ArrayList<Object> rows = new ArrayList<>();

	public FormTableAdapter(Context context, ArrayList<FormSectionObject> sections)
	{
		mInflater = LayoutInflater.from(context);
		for (FormSectionObject section : sections)
		{
			rows.add(section);
			// Questions follow their header directly, which keeps every section's rows contiguous.
			rows.addAll(section.getForms());
		}
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are only list positions, so they are not stable if rows change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every row uses the same layout, so any recycled view fits any position.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		TextView answer = (TextView) convertView.findViewById(android.R.id.text2);
		Object row = rows.get(position);
		boolean isSection = row instanceof FormSectionObject;
		title.setText(isSection ? ((FormSectionObject) row).getTitle() : ((FormObject) row).getTitle());
		// Typeface and answer text are set on every call, so a recycled header view does not keep
		// its bold or blank answer when reused for a question.
		title.setTypeface(null, isSection ? Typeface.BOLD : Typeface.NORMAL);
		answer.setText(isSection ? "" : ((FormObject) row).getAnswer());
		return convertView;
	}
}
