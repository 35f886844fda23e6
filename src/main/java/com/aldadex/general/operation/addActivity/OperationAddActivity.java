package com.aldadex.general.operation.addActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.io.Serializable;

/**
 * Shows the operations of an OperationConfig received in the launching intent as a list, one row
 * per operation with its title and an offset label. Tapping a row opens OperationEditActivity with
 * the whole config and the tapped operation. When that screen returns result code 100, this one
 * finishes as well. The adapter reads rows straight from the config's operation list instead of
 * holding its own items, and onResume asks it to redraw.
 */
public class OperationAddActivity extends SlidingMenuActivity {

	private static final String TAG = "OperationAddActivity";
	private Global appState;	
	private ChooseActivityTableAdapter mAdapter;
	private ListView mListView;
	private OperationConfig oc;
	public static final String OPERATION_CONFIG = "OPERATION_CONFIG";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_add_activity);

		appState = Global.getAppState();

		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");
		
		// The intent must carry OPERATION_CONFIG: getCount and the row click handler read oc
		// directly.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(OperationAddActivity.OPERATION_CONFIG)) {
				this.oc = (OperationConfig) bundle.get(OperationAddActivity.OPERATION_CONFIG);
			}
		}
		
		View.OnClickListener cellOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				LogHelper.debug(TAG, "editActivityOnClick()");
				// The position was stored on the row by getView under the R.string.position key.
				int position = (Integer) v.getTag(R.string.position);
				
				Intent intent = new Intent(OperationAddActivity.this, OperationEditActivity.class);
				intent.putExtra(OPERATION_CONFIG, OperationAddActivity.this.oc);
				Operation op = OperationAddActivity.this.oc.getOperations().get(position);
				// The cast selects the Serializable overload of putExtra.
				intent.putExtra("OPERATION_ACTIVITY", (Serializable) op);
				// Request code 100 is not checked on return; onActivityResult looks only at the
				// result code.
				startActivityForResult(intent, 100);
			}
		};

		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ChooseActivityTableAdapter(this, R.layout.operation_cell, cellOnClick);
		mListView.setAdapter(mAdapter);		
	}

	@Override
	public void onResume() {
		if (mAdapter != null) {
			// Redrawing makes getCount and getView read the config's list again.
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, _menu);
		ActionBarHelper.setImageFilter(_menu, this);
		return super.onCreateOptionsMenu(_menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		LogHelper.debug(TAG, "onActivityResult, resultCode: " + resultCode);
		// Result code 100 from the edit screen closes this screen too, so the user does not land
		// back on the list.
		if (resultCode == 100) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	public class ChooseActivityTableAdapter extends ArrayAdapter<Operation> {
		private LayoutInflater mInflater;
		private View.OnClickListener mCellOnClick;

		class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView disclosure;
			TextView date;
		}

		public ChooseActivityTableAdapter(Context context, int textViewResourceId, View.OnClickListener _cellOnClick) {
			// No items are passed to the superclass, so its own storage stays empty; getCount and
			// getView take rows from oc instead.
			super(context, textViewResourceId);
			mCellOnClick = _cellOnClick;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Sets the outer activity's appState from the application context, which must be a
			// Global.
			appState = (Global) context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return OperationAddActivity.this.oc.getOperations().size();
		}

		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LogHelper.debug(TAG, "getView(), pos: " + position);

			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.operation_cell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.operation_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.operation_cell_sub_title);
				holder.disclosure = (ImageView) convertView.findViewById(R.id.operation_cell_disclosure_arrow);
				holder.date = (TextView) convertView.findViewById(R.id.operation_cell_date);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}


			Operation op = OperationAddActivity.this.oc.getOperations().get(position);
			String title = op.getTitle();
			// Cleared first because a recycled row still holds the previous label. The checks run
			// year, month, day and each overwrites the last, so the smallest unit set wins:
			// yearPlus 1 with dayPlus 3 shows "+3 dagar", dayPlus 1 shows "+1 dag", and all zero
			// leaves the label empty.
			holder.date.setText("");
			if (op.getYearPlus() > 0) {
				holder.date.setText("+" + op.getYearPlus() + " år");	
			}
			if (op.getMonthPlus() > 0) {
				holder.date.setText("+" + op.getMonthPlus() + " månader");
			}
			if (op.getDayPlus() > 0) {
				holder.date.setText("+" + op.getDayPlus() + (op.getDayPlus() == 1 ? " dag": " dagar"));
				
			}
			holder.title.setText(title);
			// Adds 10 dip of bottom padding, converted to pixels by appState.getDip.
			holder.title.setPadding(0, 0, 0, appState.getDip(10));
			holder.subTitle.setVisibility(View.GONE);
			

			holder.disclosure.setVisibility(View.VISIBLE);
			
			convertView.setOnClickListener(mCellOnClick);
			// Store the position on the cell so that when it is
			// clicked we can report back the position.
			convertView.setTag(R.string.position, position);

			return convertView;
		}
	}

}
