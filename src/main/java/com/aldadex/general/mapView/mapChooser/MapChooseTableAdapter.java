/*
 * ArrayAdapter that draws each MapObject as a program_cell row showing only its title. The list
 * and the click listener come from MapChooseListView, and each row carries its position in a tag
 * so that the shared listener can look up the tapped map. Row views are recycled through a
 * MapHolder kept in the view's default tag.
 */
package com.aldadex.general.mapView.mapChooser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;

import java.util.ArrayList;

public class MapChooseTableAdapter extends ArrayAdapter<MapObject>{

	private LayoutInflater mInflater;
	private Global appState;
	private Context context;
	private ArrayList<MapObject> mapList;
	private View.OnClickListener mCellOnClick;

	public MapChooseTableAdapter(Context context, int textViewResourceId, ArrayList<MapObject> mDataArr, View.OnClickListener cellOnClick) {
		// No items are handed to the superclass; getCount and getView read mapList directly
		// instead.
		super(context, textViewResourceId);
		appState = (Global)context.getApplicationContext();
		mapList = mDataArr;
		mCellOnClick = cellOnClick;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		final MapObject currMapObject = mapList.get(position);
		MapHolder holder;

		// A new row is inflated only when there is no recycled view, so the view lookups and the
		// margin setup run once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.program_cell, parent, false);

			holder = new MapHolder();
			holder.title = (TextView)convertView.findViewById(R.id.program_cell_title);
			holder.subTitle = (TextView)convertView.findViewById(R.id.program_cell_sub_title);
			holder.header = (TextView)convertView.findViewById(R.id.program_cell_header_text);
			holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
			holder.star = (ImageView)convertView.findViewById(R.id.program_cell_star);
			holder.disclosure = (ImageView)convertView.findViewById(R.id.program_cell_disclosure_arrow);
			holder.colorLayout = (RelativeLayout)convertView.findViewById(R.id.program_cell_category_color);

			//Set margins
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.program_cell_holder);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			// The margins are 10 dip horizontally and 5 dip vertically, converted to pixels by
			// Global.getDip.
			int horizontalPadding = appState.getDip(10);
			int verticalPadding = appState.getDip(5);
			lp.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			layout.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {
			holder = (MapHolder)convertView.getTag();
		}

		//Setting title
		holder.title.setText(currMapObject.getTitle());

		//Title padding
		holder.title.setPadding(0, appState.getDip(10), 0, appState.getDip(20));

		//Hiding subtitle
		holder.subTitle.setVisibility(View.GONE);
		holder.headerHolder.setVisibility(View.GONE);

		holder.colorLayout.setVisibility(View.GONE);

		//Hiding Favorites star
		holder.star.setVisibility(View.GONE);

		// The key R.string.cancel must match the one that MapChooseListView.cellOnClick reads
		// back.
		convertView.setTag(R.string.cancel, position);
		convertView.setId(position);
		convertView.setOnClickListener(mCellOnClick);

		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is inflated.
	 */
	class MapHolder {
		TextView title;
		TextView subTitle;
		TextView header;
		RelativeLayout headerHolder;
		ImageView disclosure;
		ImageView star;
		RelativeLayout colorLayout;
	}

}
