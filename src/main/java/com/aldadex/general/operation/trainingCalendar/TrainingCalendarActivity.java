/*
 * Lets a user record, for each calendar day, how many times they trained plus a comment, and marks
 * days that have a record with a red dot. onCreate loads every stored training once to build the
 * set of marked days. Selecting a day stores it in mSelectedDate and fills the input area from
 * TrainingCalendarHelper. The save and delete buttons write through that helper and then update
 * the same set, so the dots change without a reload. onPause stores the pause time, which onResume
 * uses to decide whether to treat the return as a new launch.
 */
package com.aldadex.general.operation.trainingCalendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class TrainingCalendarActivity extends SlidingMenuActivity {

	private final String TAG = "TrainingCalendarAct";

	private Global appState;

	@BindView(R.id.operation_calendar_view)
	MaterialCalendarView mCalendar;

	@BindView(R.id.operation_activity_input)
	EditText mActivityInput;

	@BindView(R.id.operation_comment_input)
	EditText mCommentInput;

	@BindView(R.id.operation_input_date_text_value)
	TextView mDateText;

	@BindView(R.id.operation_input_holder)
	RelativeLayout mInputHolder;

	@BindView(R.id.operation_save)
	TextView mSaveButton;

	@BindView(R.id.operation_activity_save_divider)
	RelativeLayout mSaveDivider;

	@BindView(R.id.operation_delete)
	TextView mDeleteButton;

	/**
	 * Holds one entry per marked day, so several trainings on one day still give one dot; the
	 * decorator reads this set and must be refreshed with invalidateDecorators after each change.
	 */
	private HashSet<CalendarDay> mDaysWithActivity;
	/**
	 * Null until the first date is picked; the input area stays hidden until then.
	 */
	private Date mSelectedDate;
	/**
	 * Formats the selected day as year-month-day for mDateText.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.operation_training_calendar);

		ButterKnife.bind(this);

		appState = (Global)getApplicationContext();

		// Action bar
		ActionBar actionBar = getSupportActionBar();
		Intent iIntent = getIntent();
		iIntent.setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");

		mCalendar.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
		ViewGroup.LayoutParams layoutParams = mCalendar.getLayoutParams();
		// The calendar width is 80% of getScreenPixelsX(); for example, 1080 pixels gives 864.
		layoutParams.width = (int)(appState.getScreenPixelsX() * 0.8); // Set the calendar width to 80% of screen pixel x
		mCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean b) {
				LogHelper.debug(TAG, "onDateSelected: " + calendarDay);
				// Lookups match stored trainings by exact Date equality, so saves and lookups both
				// rely on the Date from calendarDay.getDate().
				mSelectedDate = calendarDay.getDate();
				mDateText.setText(sdf.format(mSelectedDate));
				OperationTraining training = TrainingCalendarHelper.getTrainingWithDate(mSelectedDate, appState);
				// An existing record fills the fields and shows delete; otherwise the fields are
				// cleared so text left over from the previous day is not saved to this one.
				if (training != null) {
					mActivityInput.setText(training.getTrainingActivity() + "");
					mCommentInput.setText(training.getComment());
					mDeleteButton.setVisibility(View.VISIBLE);
					mSaveDivider.setVisibility(View.VISIBLE);
				} else {
					mActivityInput.setText("");
					mCommentInput.setText("");
					mDeleteButton.setVisibility(View.GONE);
					mSaveDivider.setVisibility(View.GONE);
				}
				mInputHolder.setVisibility(View.VISIBLE);
			}
		});
		mDaysWithActivity = new HashSet<>();
		ArrayList<OperationTraining> trainings = TrainingCalendarHelper.getTrainings(appState);
		for (OperationTraining training: trainings) {
			mDaysWithActivity.add(CalendarDay.from(training.getDate()));
		}
		DayViewDecorator decorator = new DayViewDecorator() {

			@Override
			public boolean shouldDecorate(CalendarDay day) {
				return mDaysWithActivity.contains(day);
			}

			@Override
			public void decorate(DayViewFacade view) {
				view.addSpan(new DotSpan(5, Color.RED));
			}
		};
		mCalendar.addDecorator(decorator);
		// Hidden at start and made visible on the first selection, which is also when
		// mSelectedDate gets a value.
		mInputHolder.setVisibility(View.GONE);

		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.debug(TAG, "onClick, save()");
				// Save values
				int trainings = -1;
				// Empty or non-integer text such as "2.5" fails parsing and stops with a toast; a
				// parsed negative such as "-3" is rejected by the next check.
				try {
					trainings = Integer.parseInt("" + mActivityInput.getText());
				} catch (Exception e) {
					Toast.makeText(TrainingCalendarActivity.this, "Du måste ange antalet gånger du tränat.", Toast.LENGTH_SHORT).show();
					return;
				}
				if (trainings < 0) {
					Toast.makeText(TrainingCalendarActivity.this, "Antal gånger du tränat måste vara större eller lika med 0", Toast.LENGTH_SHORT).show();
					return;
				}
				OperationTraining operationTraining = TrainingCalendarHelper.getTrainingWithDate(mSelectedDate, appState);
				// A new day is added and its dot drawn; an existing record is updated in place and
				// already has its dot, so the set is left alone.
				if (operationTraining == null) {
					OperationTraining training = new OperationTraining(trainings, mCommentInput.getText() + "", mSelectedDate);
					TrainingCalendarHelper.addTraining(training, appState);
					mDaysWithActivity.add(CalendarDay.from(mSelectedDate));
					mCalendar.invalidateDecorators();
				} else {
					operationTraining.setComment(mCommentInput.getText() + "");
					operationTraining.setDate(mSelectedDate);
					operationTraining.setTrainingActivity(trainings);
					TrainingCalendarHelper.updateTraining(operationTraining, appState);
				}
				appState.addEvent(Global.GAClickName.PATIENT, "Activity calendar", "Save");
				mDeleteButton.setVisibility(View.VISIBLE);
				mSaveDivider.setVisibility(View.VISIBLE);
				Toast.makeText(TrainingCalendarActivity.this, "Sparades", Toast.LENGTH_SHORT).show();
			}
		});

		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.debug(TAG, "onClick, delete()");
				// Delete values
				OperationTraining training = TrainingCalendarHelper.getTrainingWithDate(mSelectedDate, appState);
				if (training != null) {
					TrainingCalendarHelper.removeTraining(training.getId(), appState);
					appState.addEvent(Global.GAClickName.PATIENT, "Activity calendar", "Delete");
				}
				// The fields are cleared and the dot removed even when no record was found for the
				// day.
				mActivityInput.setText("");
				mCommentInput.setText("");
				mDaysWithActivity.remove(CalendarDay.from(mSelectedDate));
				mCalendar.invalidateDecorators();
				mDeleteButton.setVisibility(View.GONE);
				mSaveDivider.setVisibility(View.GONE);
				Toast.makeText(TrainingCalendarActivity.this, "Raderades", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The stored time, in milliseconds since the epoch, is what onResume measures the absence
	 * against.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Save time when pausing app
		appState.setLatestPause(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Example: if getSplashTime() returns 5000 and 6000 ms have passed since the pause, a new
	 * activation is counted and either SplashScreen opens or a BackgroundThread starts; shorter
	 * absences change nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// If elapsed time since last pause is more than the splash time, treat the app as newly active
		if (Calendar.getInstance().getTimeInMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			// Start counting the number of times when app became active
			appState.addBecameActive();

			// Show splash screen or run the background thread
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread thread = new BackgroundThread(getBaseContext(), appState);
				thread.start();
			}
		}
	}
}
