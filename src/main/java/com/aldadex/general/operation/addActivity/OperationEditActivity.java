/*
 * The screen starts from two intent extras, the operation config and the library Operation, and
 * copies the operation's numbers into text fields. Save reads each field back into the same
 * Operation, stamps it and appends it to the config's stored list of chosen operations. The
 * advanced check box only decides whether the advanced block is visible and is saved as a flag;
 * the fields inside it are saved either way. Leaving through the up button finishes without
 * setting a result, so only a save returns 100.
 */
package com.aldadex.general.operation.addActivity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * Adjusts one training activity of the library (offset from the operation date, reminder window)
 * and adds it to the chosen activities. Result 100 closes OperationAddActivity too.
 */
public class OperationEditActivity extends SlidingMenuActivity {

	private OperationConfig oc;
	private Operation op;
	private EditText dayEdit, monthEdit, yearEdit, startHourEdit, endHourEdit, nbrOfDaysEdit, repeatEdit;
	private CheckBox advancedCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_edit_activity);
		Helper.setBackgroundColorToView(findViewById(R.id.operation_edit_holder));
		appState = Global.getAppState();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");

		oc = (OperationConfig) getIntent().getSerializableExtra(OperationAddActivity.OPERATION_CONFIG);
		// Both extras must be present: op is read right away for the title and every field, and oc
		// is needed in save.
		op = (Operation) getIntent().getSerializableExtra("OPERATION_ACTIVITY");

		((TextView) findViewById(R.id.operation_edit_title)).setText(op.getTitle());
		dayEdit = setNumber(R.id.operation_edit_day, op.getDayPlus());
		monthEdit = setNumber(R.id.operation_edit_month, op.getMonthPlus());
		yearEdit = setNumber(R.id.operation_edit_year, op.getYearPlus());
		startHourEdit = setNumber(R.id.operation_edit_start_hour, op.getStartHour());
		endHourEdit = setNumber(R.id.operation_edit_end_hour, op.getEndHour());
		nbrOfDaysEdit = setNumber(R.id.operation_edit_nbr_of_days, op.getNbrOfDays());
		// The repeat interval is stored in seconds but edited in whole hours, e.g. 7200 shows as
		// "2". Integer division drops the rest, so 5400 shows as "1" and a save writes back 3600.
		repeatEdit = setNumber(R.id.operation_edit_repeat_hours, op.getRepeatEachXSecond() / 3600);

		final View advancedHolder = findViewById(R.id.operation_edit_advanced_holder);
		advancedCheck = (CheckBox) findViewById(R.id.operation_edit_advanced);
		advancedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				advancedHolder.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// The listener is attached before setChecked so a checked state opens the block. When the
		// flag is false the box does not change, no event fires, and the next line hides the block
		// explicitly.
		advancedCheck.setChecked(op.isUseAdvancedSettings());
		advancedHolder.setVisibility(op.isUseAdvancedSettings() ? View.VISIBLE : View.GONE);

		findViewById(R.id.operation_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private EditText setNumber(int id, int value) {
		EditText edit = (EditText) findViewById(id);
		edit.setText("" + value);
		return edit;
	}

	/**
	 * Blank or whitespace-only text counts as 0; any other text goes straight to Integer.parseInt,
	 * so it must be a whole number.
	 */
	private int getNumber(EditText edit) {
		String text = edit.getText().toString().trim();
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	private void save() {
		op.setDayPlus(getNumber(dayEdit));
		op.setMonthPlus(getNumber(monthEdit));
		op.setYearPlus(getNumber(yearEdit));
		op.setUseAdvancedSettings(advancedCheck.isChecked());
		op.setStartHour(getNumber(startHourEdit));
		op.setEndHour(getNumber(endHourEdit));
		op.setNbrOfDays(getNumber(nbrOfDaysEdit));
		// Converts the hours field back to seconds, e.g. 3 becomes 10800.
		op.setRepeatEachXSecond(getNumber(repeatEdit) * 60 * 60);
		// The save time in milliseconds becomes the entry's local id, so adding the same library
		// activity twice gives two entries with different ids unless both saves fall in the same
		// millisecond.
		op.setLocalId(System.currentTimeMillis());

		// The whole list is read, extended and stored again; new entries go to its end.
		ArrayList<Operation> choosed = oc.getChoosedOperations();
		choosed.add(op);
		oc.storeChoosedOperations(choosed);

		setResult(100);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
