/*
 * Checks operation rules that need no screen: the reminder alarms an Operation schedules from an
 * operation date, and finding a stored training by its date. reminders empties the shadow
 * AlarmManager, lets the Operation add its reminders for the given date, and returns their trigger
 * times in ascending order.
 */
package com.aldadex.general.operation;

import android.app.AlarmManager;
import android.content.Context;

import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.operation.trainingCalendar.OperationTraining;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarHelper;
import com.dd.plist.NSDictionary;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OperationRulesTest extends AppTest {
	private List<Long> reminders(NSDictionary d, DateTime opDate) {
		Global g = Global.getAppState();
		ShadowAlarmManager am = shadowOf((AlarmManager) g.getSystemService(Context.ALARM_SERVICE));
		while (am.getNextScheduledAlarm() != null) ;
		new Operation(d).addRemindersFromOperationDate(opDate, new OperationConfig(new NSDictionary()), g);
		List<Long> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) times.add(a.getTriggerAtMs());
		// A null comparator sorts the times in natural order.
		times.sort(null);
		return times;
	}

	@Test
	public void remindersFallOnTheOffsetDays() {
		// 31 January plus one day and one month gives 1 March in either order (Feb 1 then Mar 1,
		// or Feb 28 then Mar 1), with the reminder at 09:00.
		DateTime d = new DateTime(2030, 1, 31, 15, 30);
		NSDictionary simple = new NSDictionary();
		simple.put("id", 1);
		simple.put("dayPlus", 1);
		simple.put("monthPlus", 1);
		assertEquals(List.of(new DateTime(2030, 3, 1, 9, 0).getMillis()), reminders(simple, d));
		// For a date in 2000 the reminder time has passed, so no alarm is set.
		assertEquals(List.of(), reminders(simple, new DateTime(2000, 1, 1, 0, 0)));

		NSDictionary advanced = new NSDictionary();
		advanced.put("id", 2);
		advanced.put("useAdvancedSettings", true);
		advanced.put("startHour", 8);
		advanced.put("endHour", 16);
		advanced.put("nbrOfDays", 2);
		advanced.put("repeatEvery", 4);
		// From 8 to 16 every 4 hours gives 8, 12 and 16 on each of 2 days from the operation day;
		// withHourOfDay keeps the 30 minutes.
		DateTime day = new DateTime(2030, 1, 31, 0, 30);
		assertEquals(List.of(day.withHourOfDay(8).getMillis(), day.withHourOfDay(12).getMillis(), day.withHourOfDay(16).getMillis(),
				day.plusDays(1).withHourOfDay(8).getMillis(), day.plusDays(1).withHourOfDay(12).getMillis(),
				day.plusDays(1).withHourOfDay(16).getMillis()), reminders(advanced, day));
	}

	@Test
	public void aTrainingDayIsFoundOnlyOnItsOwnDate() {
		Global g = Global.getAppState();
		DateTime day = new DateTime(2030, 5, 15, 0, 0);
		// Stores a training of value 3 dated 15 May 2030 through the helper.
		TrainingCalendarHelper.addTraining(new OperationTraining(3, "bike", day.toDate()), g);
		assertEquals(3, TrainingCalendarHelper.getTrainingWithDate(day.toDate(), g).getTrainingActivity());
		// The next day holds no training, so null is returned.
		assertNull(TrainingCalendarHelper.getTrainingWithDate(day.plusDays(1).toDate(), g));
	}
}
