package com.aldadex.general.operation;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * An appointment is one activity of a operation process. The appointment holds
 * all appointment specific information
 * 
 */
public class Operation extends PlistObject implements Serializable {
	private final String TAG = "Operation";
	private boolean DEBUG = false;

	private int id;
	private long localId;
	private String title;
	private String subTitle;

	private int infoId;

	private int monthPlus;
	private int yearPlus;
	private int dayPlus;

	// reminders are set by app default, else by config
	private boolean useAdvancedSettings;
	// repeat reminders each hour/day/week/... if useAdvancedSettings
	private int repeatEachXSecond;
	// days the reminders should be set, if useAdvancedSettings
	private int nbrOfDays;
	// start-hour for reminders, if useAdvancedSettings
	private int startHour;
	// end-hour for reminders, if useAdvancedSettings
	private int endHour;
	// start-minute for reminders, if useAdvancedSettings
	private int startMinute;
	// end-minute for reminders, if useAdvancedSettings
	private int endMinute;

	/**
	 * Builds one operation from its plist entry. Absent keys keep Java defaults, except localId,
	 * which defaults to -1 so that getLocalId falls back to id. startMinute and endMinute are
	 * always 0 here.
	 */
	public Operation(NSDictionary dic) {
		this.id = getIntegerFromDic("id", dic);
		
		this.dayPlus = getIntegerFromDic("dayPlus", dic);
		this.monthPlus = getIntegerFromDic("monthPlus", dic);
		this.yearPlus = getIntegerFromDic("yearPlus", dic);
		
		this.infoId = getIntegerFromDic("infoID", dic);
		
		this.title = getStringFromDic("title", dic);
		this.localId = getLongFromDic("localId", -1L, dic);

		useAdvancedSettings = getBooleanFromDic("useAdvancedSettings", dic);
		startHour = getIntegerFromDic("startHour", dic);
		startMinute = 0;
		endHour = getIntegerFromDic("endHour", dic);
		endMinute = 0;
		nbrOfDays = getIntegerFromDic("nbrOfDays", dic);
		// Without this key repeatEachXSecond stays 0, which later means one reminder per day.
		// Example: repeatEvery 4 gives 4 * 60 * 60 = 14400 seconds.
		if (dic.containsKey("repeatEvery")) {
			// repeatEvery comes in hours, so calculate in seconds
			this.repeatEachXSecond = getIntegerFromDic("repeatEvery", dic) * 60 * 60;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Any negative localId, including the -1 default, counts as unset.
	 */
	public long getLocalId() {
		// fall back to the id when no local id is set
		if (this.localId < 0) {
			return this.getId();
		}
		return this.localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDayPlus() {
		return dayPlus;
	}

	public void setDayPlus(int dayPlus) {
		this.dayPlus = dayPlus;
	}
	
	public int getMonthPlus() {
		return monthPlus;
	}

	public void setMonthPlus(int monthPlus) {
		this.monthPlus = monthPlus;
	}

	public int getYearPlus() {
		return yearPlus;
	}
	
	public void setYearPlus(int yearPlus) {
		this.yearPlus = yearPlus;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public boolean isUseAdvancedSettings() {
		return useAdvancedSettings;
	}

	public void setUseAdvancedSettings(boolean useAdvancedSettings) {
		this.useAdvancedSettings = useAdvancedSettings;
	}

	public int getRepeatEachXSecond() {
		return repeatEachXSecond;
	}

	public void setRepeatEachXSecond(int repeatEachXSecond) {
		this.repeatEachXSecond = repeatEachXSecond;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getNbrOfDays() {
		return nbrOfDays;
	}

	public void setNbrOfDays(int nbrOfDays) {
		this.nbrOfDays = nbrOfDays;
	}

	/**
	 * Add reminders to the local database with plan-date offset.
	 * 
	 * @param d
	 *            plan-date
	 * @param oc
	 *            the operation-configuration for the reminder
	 * @param appState
	 *            the Global-singleton
	 */
	public synchronized void addRemindersFromOperationDate(DateTime d, OperationConfig oc, Global appState) {

		// Offsets are applied only when positive, in the order days, months, years. The order
		// matters: 31 Jan with dayPlus 1 and monthPlus 1 gives 1 Feb, then 1 Mar.
		DateTime fixedDate = new DateTime(d);

		if (this.getDayPlus() > 0) {
			fixedDate = fixedDate.plusDays(this.getDayPlus());
		}
		if (this.getMonthPlus() > 0) {
			fixedDate = fixedDate.plusMonths(this.getMonthPlus());
		}
		if (this.getYearPlus() > 0) {
			fixedDate = fixedDate.plusYears(this.getYearPlus());
		}

		LogHelper.debug(TAG, "addRemindersFromOperationDate, isUseAdvancedSettings(): " + isUseAdvancedSettings() + ", nbrOfDays: " + this.nbrOfDays + ", startHour: " + this.startHour + ", endHour: " + this.endHour);
		// If advanced settings are used. Add certain reminders every X hours on certain DAYS!
		if (isUseAdvancedSettings()) {
			// i is added to base-date
			for (int i = 0; i < nbrOfDays; i++) {

				// withHourOfDay keeps the minute and second of the plan-date, and startMinute is
				// not applied. Example: startHour 8, endHour 20 and 4 hours repeat give reminders
				// at 8, 12, 16 and 20.
				DateTime startTime = new DateTime(fixedDate).plusDays(i).withHourOfDay(startHour);
				DateTime endTime = new DateTime(fixedDate).plusDays(i).withHourOfDay(endHour);
				// The end hour is inclusive. Unlike the single reminder below, past times are not
				// skipped here.
				while (true) {
					Operation op = this;
					PatientHelper.addReminder(startTime, oc, op, appState);

					// without a repeat interval only one reminder per day is added
					if (getRepeatEachXSecond() <= 0) {
						break;
					}
					startTime = startTime.plusSeconds(getRepeatEachXSecond());
					if (startTime.isBefore(endTime) || startTime.isEqual(endTime)) {
						continue;
					}
					else {
						break;
					}
				}
			}
		}
		else {
			// If no advanced settings. Add one reminder on this day
			DateTime date = new DateTime(fixedDate.getYear(), fixedDate.getMonthOfYear(), fixedDate.getDayOfMonth(), 9, 0);
			// in debug mode, remind shortly after now, with the offsets
			// taken as seconds, in order to view immediate response
			if (DEBUG) {
				DateTime d2 = new DateTime();
				if (this.getDayPlus() > 0)
					d2 = d2.plusSeconds(this.getDayPlus());
				if (this.getMonthPlus() > 0)
					d2 = d2.plusSeconds(this.getMonthPlus() * 30);
				if (this.getYearPlus() > 0)
					d2 = d2.plusSeconds(this.getYearPlus() * 60);
				date = new DateTime(d2.getYear(), d2.getMonthOfYear(), d2.getDayOfMonth(), d2.getHourOfDay(), d2.getMinuteOfHour(), d2.getSecondOfMinute());
			}
			// A reminder already in the past is dropped, so nothing is added for old plan-dates.
			if (date.isBeforeNow()) {
				LogHelper.debug(TAG, " - was before now: " + date);
				return;
			}

			PatientHelper.addReminder(date, oc, this, appState);
		}
	}

}
