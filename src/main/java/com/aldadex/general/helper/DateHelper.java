/*
 * Turns the schedule's start and end dates from the settings into day labels, formats hours and
 * dates for US-style display, and works out which schedule day today is. Both label methods read
 * the range from the current settings on each call and include both ends. The time formatters take
 * raw hour and minute values and fold hours into one day before formatting.
 */
package com.aldadex.general.helper;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;

public class DateHelper {

    static final private String TAG = "DateHelper";

    public static ArrayList<String> getDayMonthDateStringsToSchedule() {
        Global appState = Global.getAppState();
        ArrayList<String> dateStringList = new ArrayList<String>();
        SettingsList sl = appState.getSL();

        DateTime startDate = sl.getStartDateDate();
        DateTime endDate = sl.getEndDateDate();
        // The US form gives the full weekday and month names with the day last; the other form
        // puts the day first and abbreviates the month.
        String format = sl.isUseUSTimeSettings() ? "EEEE, MMMMM d" : "EEEE, d MMM";
        LogHelper.debug(TAG, "startDate: " + startDate.toString(format));
        LogHelper.debug(TAG, "endDate: " + endDate.toString(format));

        // Both ends are included, so a three-day event yields three labels and an end before the
        // start yields an empty list. The first letter is uppercased because some locales write
        // weekday names in lowercase.
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            String dayString = startDate.toString(format);
            dateStringList.add(dayString.substring(0, 1).toUpperCase() + dayString.substring(1));
            startDate = startDate.plusDays(1);
        }

        return dateStringList;
    }

    public static ArrayList<String> getDayStringsToSchedule() {
        Global appState = Global.getAppState();
        ArrayList<String> dayStringList = new ArrayList<String>();
        SettingsList sl = appState.getSL();

        // Converting to LocalDateTime drops the time zone, so the loop steps over local calendar
        // days and produces weekday names only.
        LocalDateTime startDate = new LocalDateTime(sl.getStartDateDate());
        LocalDateTime endDate = new LocalDateTime(sl.getEndDateDate());
        LogHelper.debug(TAG, "startDate: " + startDate.toString("EEEE"));
        LogHelper.debug(TAG, "endDate: " + endDate.toString("EEEE"));

        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            String dayString = startDate.toString("EEEE");
            dayStringList.add(dayString.substring(0, 1).toUpperCase() + dayString.substring(1));
            startDate = startDate.plusDays(1);
        }

        return dayStringList;
    }

    public static String convertToUSTimeFormat(int startHour, int startMin, int endHour, int endMin) {
        startHour = wrapHour(startHour);
        endHour = wrapHour(endHour);

        DateTime date1 = new DateTime().withTime(startHour, startMin, 0, 0);
        DateTime date2 = new DateTime().withTime(endHour, endMin, 0, 0);

        // The start carries its AM/PM marker only when the range crosses noon: (11,30,13,0) gives
        // "11:30 AM - 1:00 PM", while (9,0,10,0) gives "9:00 - 10:00 AM".
        String f1 = (startHour < 12 && endHour >= 12) ? "h:mm" + " a" : "h:mm";
        return date1.toString(f1) + " - " + date2.toString("h:mm a");
    }

    public static String convertToUSTimeFormat(int h, int min) {
        h = wrapHour(h);
        DateTime date1 = new DateTime().withTime(h, min, 0, 0);
        return date1.toString("h:mm a");
    }

    /**
     * Folds hours past midnight back into one day, for example 25 becomes 1 and 24 becomes 0.
     */
    private static int wrapHour(int h) {
        return h % 24;
    }

    public static String convertToUSDateTimeFormat(Date date) {
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(date);
        // The instant is shown at a fixed UTC+2 offset whatever the device time zone, with no
        // daylight-saving shift.
        DateTime date1 = new DateTime(date.getTime()).withZone(DateTimeZone.forOffsetHours(2));
        LogHelper.debug(TAG, "convertToUSDateTimeFormat: " + date1.toString("M/d/yy h:mm a"));
        return date1.toString("M/d/yy h:mm a");
    }

    /**
     * Get the day of current schedule
     */
    public static int getTodaySchemeDetail() {
        Global appState = Global.getAppState();
        try {
            Date date = new Date();
            Date dateBegin = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
            Date dateEnd = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getEndDate());

            DateTime today = new DateTime(date.getTime());
            DateTime firstDay = new DateTime(dateBegin.getTime());
            DateTime lastDay = new DateTime(dateEnd.getTime());
            // The window runs from 00:00 on the first day to 23:59 on the last, and both
            // comparisons are strict. Days.daysBetween counts whole days, so any time on the third
            // day returns 2.
            firstDay = firstDay.withHourOfDay(0).withMinuteOfHour(0);
            lastDay = lastDay.withHourOfDay(23).withMinuteOfHour(59);

            if (today.isAfter(firstDay) && today.isBefore(lastDay)) {
                Days days = Days.daysBetween(firstDay, today);
                return days.getDays();
            } else {
                return -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
