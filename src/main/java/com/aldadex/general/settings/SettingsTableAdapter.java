/*
 * Binds each ExhibitorObject in a settings list to a recycled row with a title, a description and
 * a toggle. Rows whose type is "useLocalPush" show and change the local-push flag stored in
 * Global. The toggle carries its item as a tag, and each change is routed to onToggleChanged,
 * which reads that tag to decide what to store.
 */
package com.aldadex.general.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

public class SettingsTableAdapter extends ArrayAdapter<ExhibitorObject> {

	private ArrayList<ExhibitorObject> settingsList;
	private LayoutInflater mInflater;
	private Global appState;
	private Context context;

	public SettingsTableAdapter(Context context, int textViewResourceId, ArrayList<ExhibitorObject> settingsList) {
		// No items are handed to the superclass; getCount and getView read settingsList instead,
		// so that list must not be null.
		super(context, textViewResourceId);
		appState = (Global)context.getApplicationContext();
		this.settingsList = settingsList;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared

		ExhibitorObject object = settingsList.get(position);

		eventHolder holder;
		// Holder pattern: a row is inflated and its child views are looked up only once. After
		// that they are taken back from the tag whenever the list recycles the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.settings_cell, parent, false);
			holder = new eventHolder();
			holder.title = (TextView) convertView.findViewById(R.id.settings_cell_title);
			holder.description = (TextView) convertView.findViewById(R.id.settings_cell_description);

			holder.toggle = (ToggleButton) convertView.findViewById(R.id.settings_cell_toggle);

			convertView.setTag(holder);

		} else {
			holder = (eventHolder) convertView.getTag();
		}

		holder.title.setText(object.getTitle());

		holder.description.setText(object.getExtraInfo());

		// The toggle carries its current item so the change listener can find which setting it
		// belongs to after the row is recycled.
		holder.toggle.setTag(object);

		if (object.getType().equals("useLocalPush")) {
			holder.toggle.setChecked(appState.getUseLocalPush());
		}

		holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checking) {
				onToggleChanged(compoundButton, checking);
			}
		});

		// Position is stored under a separate tag key so it does not replace the holder kept in
		// the default tag.
		convertView.setTag(R.string.cancel, position);
		convertView.setId(position);

		return convertView;
	}

	@Override
	public int getCount() {
		return settingsList.size();
	}
	
	/**
	 * The item comes from the toggle's tag set in getView. Only "useLocalPush" items store the new
	 * state, and they store it for the current project.
	 */
	public void onToggleChanged(CompoundButton compoundButton, boolean checking) {
		ExhibitorObject obj = (ExhibitorObject)compoundButton.getTag();

		if (obj.getType().equals("useLocalPush"))
			appState.setUseLocalPush(checking, appState.getProjectName());
	}

	static class eventHolder {
		TextView title;
		TextView description;

		ToggleButton toggle;
	}


}
