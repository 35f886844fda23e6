/*
 * Schedules exact wake-up alarms that start ReminderService with the config title and operation
 * title, and cancels them per operation config. addReminder derives a request code, sets the alarm
 * and adds the code to the config's stored set. removeReminders rebuilds a matching PendingIntent
 * for each stored code and cancels it. getOperationConfig reads a config plist from project
 * storage or from bundled raw resources.
 */
package com.aldadex.general.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.reminderService.ReminderService;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.plist.PListHandler;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Post-operation reminders. Each reminder's request code is kept per config under
 * "PATIENT_REMINDERS_<id>", so removeReminders can cancel them all.
 */
public class PatientHelper {

	private static final String TAG = "PatientHelper";
	private static final String ACTION = "reminder_operation";
	private static final String PATIENT_REMINDERS_ = "PATIENT_REMINDERS_";

	/**
	 * Same storage-then-raw lookup as PlistHelper.parseDiagnoseList. Returns null when neither
	 * exists or the plist cannot be parsed.
	 */
	public static OperationConfig getOperationConfig(String filename, String projectName, Global global) {
		File f = new File(global.getStoragePath(projectName), filename);
		PListHandler plistHandler;
		// A stored file wins over the bundled resource of the same name.
		if (f.exists()) {
			plistHandler = new PListHandler(f, global);
		} else {
			int resourceID = global.getResourceIDFromRaw(filename);
			// An id of 0 means no bundled resource has that name.
			if (resourceID == 0) {
				return null;
			}
			plistHandler = new PListHandler(global.getResources().openRawResource(resourceID), global);
		}
		NSObject root = plistHandler.getRootNode();
		// The root is cast to a dictionary, so the plist's top level must be one.
		return root == null ? null : new OperationConfig((NSDictionary) root);
	}

	/**
	 * The same operation at the same time gets the same request code, so adding it again
	 * replaces the alarm.
	 */
	public static void addReminder(DateTime date, OperationConfig oc, Operation op, Global appState) {
		// Arrays.hashCode starts at 1 and folds in each long as 31*h + (int)(v ^ (v >>> 32)); ids
		// 1 and 2 at millis 3 give ((1*31+1)*31+2)*31+3 = 30817.
		int requestCode = Arrays.hashCode(new long[]{oc.getId(), op.getLocalId(), date.getMillis()});
		LogHelper.debug(TAG, "addReminder, " + op.getTitle() + ": " + date);

		Intent intent = getIntent(appState);
		intent.putExtra("title", oc.getTitle());
		intent.putExtra("content", op.getTitle());
		// FLAG_UPDATE_CURRENT puts the new title and content into a matching existing
		// PendingIntent.
		PendingIntent pintent = PendingIntent.getService(appState, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
		// From KitKat on, set may deliver late, so setExact is used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, date.getMillis(), pintent);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, date.getMillis(), pintent);
		}

		SharedPreferences prefs = appState.getSharedPreferences();
		// The set returned by getStringSet must not be modified, so codes are added to a copy.
		Set<String> codes = new HashSet<String>(prefs.getStringSet(PATIENT_REMINDERS_ + oc.getId(), new HashSet<String>()));
		codes.add(String.valueOf(requestCode));
		prefs.edit().putStringSet(PATIENT_REMINDERS_ + oc.getId(), codes).commit();
	}

	public static void removeReminders(Global appState, OperationConfig oc) {
		SharedPreferences prefs = appState.getSharedPreferences();
		AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
		for (String code : prefs.getStringSet(PATIENT_REMINDERS_ + oc.getId(), new HashSet<String>())) {
			// An intent with the same action, component and request code matches the scheduled
			// one, even without the title and content extras.
			PendingIntent pendingIntent = PendingIntent.getService(appState, Integer.parseInt(code), getIntent(appState), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pendingIntent);
			// Cancelling the PendingIntent too ends it beyond the alarm.
			pendingIntent.cancel();
		}
		// The stored set is cleared after cancelling, so later calls start from an empty set.
		prefs.edit().remove(PATIENT_REMINDERS_ + oc.getId()).commit();
	}

	// Alarms match on action, component and request code; the extras do not count.
	private static Intent getIntent(Global appState) {
		return new Intent(ACTION, null, appState, ReminderService.class);
	}
}
