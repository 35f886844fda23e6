package com.aldadex.general.scheduleView;

/**
 * Preference key of the schedule; the schedule list itself is ProgramListView.
 */
public class ScheduleListView {
	public static final String FIRST_SCHEDULE_FAVORITE = "first_schedule_favorite";
}
