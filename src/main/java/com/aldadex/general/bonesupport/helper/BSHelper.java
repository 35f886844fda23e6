/*
 * Defines the fixed order of timer steps and schedules, cancels and totals their timing. Reminders
 * go through AlarmManager to ReminderService with one PendingIntent per step, keyed by the step
 * id. Because of that key, removeLocalReminders must build matching intents for cancellation to
 * find them.
 */
package com.aldadex.general.bonesupport.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.reminderService.ReminderService;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDateTime;

public class BSHelper {

    private static String TAG = "BSHelper";

    /**
     * The index of each step equals its id. Monitor looks steps up by id and sums durations by
     * position, so this order must match the ids.
     */
    public static final ArrayList<Monitor.STEP> stepList =
            new ArrayList<Monitor.STEP>(Arrays.asList(Monitor.STEP.stepMix, Monitor.STEP.stepMixWait,
                    Monitor.STEP.stepInject, Monitor.STEP.stepInjectWait,
                    Monitor.STEP.stepMold, Monitor.STEP.stepMoldWait, Monitor.STEP.stepDone));


    /**
     * Schedules one alarm for each step after the first, at the moment that step begins, counted
     * from now rather than from any stored start date.
     */
    public static void addLocalReminders(Global appState) {

        LogHelper.debug(TAG, "addLocalReminders()");

        LocalDateTime now = new LocalDateTime();
        LocalDateTime reminderTime = new LocalDateTime(now);

        int androidVersion = Build.VERSION.SDK_INT;

        for(int i = 1; i < BSHelper.stepList.size(); i++) {

            Monitor.STEP step = BSHelper.stepList.get(i);

            // Adds the previous step's duration, so with 5-second steps stepMixWait fires at now
            // plus 5 s and stepDone at now plus 30 s.
            reminderTime = reminderTime.plusSeconds(BSHelper.stepList.get(i - 1).durationInSec);

            LogHelper.debug(TAG, "addLocalReminders, remind time: " + reminderTime);

            long remindTimeInMilliSeconds = reminderTime.toDate().getTime();

            // Add reminder
            AlarmManager am = (AlarmManager)appState.getSystemService(Context.ALARM_SERVICE);

            // Create pending intent so that the alarm intent can fire
            Intent alarmintent = new Intent(appState, ReminderService.class);

            alarmintent.putExtra("id", step.id);
            alarmintent.putExtra("title", step.title);
            alarmintent.putExtra("content", "");

            // The request code step.id keeps each step's PendingIntent distinct, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of creating
            // another.
            PendingIntent pintent = PendingIntent.getService(appState, step.id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From API 19, set() may be delivered inexactly, so setExact is used there. RTC does
            // not wake a sleeping device.
            if (androidVersion < 19) {
                am.set(AlarmManager.RTC, remindTimeInMilliSeconds, pintent);
            } else {
                LogHelper.debug(TAG, "addLocalReminders, setExact()");
                am.setExact(AlarmManager.RTC, remindTimeInMilliSeconds, pintent);
            }
        }

    }

    public static void removeLocalReminders(Global appState) {

        for(int i = 1; i < BSHelper.stepList.size(); i++) {

            Monitor.STEP step = BSHelper.stepList.get(i);

            Intent intent = new Intent(appState, ReminderService.class);

            intent.putExtra("id", step.id);
            intent.putExtra("title", step.title);
            intent.putExtra("content", "");

            // PendingIntent matching ignores extras, so the same component and request code return
            // the token made when scheduling. That token is then cancelled both in AlarmManager
            // and itself.
            PendingIntent pendingIntent = PendingIntent.getService(appState, step.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent.cancel();

        }

    }

    /**
     * Includes stepDone's duration, so the seven 5-second steps give 35 seconds.
     */
    public static long getTotalTimerSeconds() {

        long totalSecs = 0;

        for(int i = 0; i < BSHelper.stepList.size(); i++) {
            totalSecs += BSHelper.stepList.get(i).durationInSec;
        }

        return totalSecs;
    }
}
