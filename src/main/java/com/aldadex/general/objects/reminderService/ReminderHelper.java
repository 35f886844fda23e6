package com.aldadex.general.objects.reminderService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import org.joda.time.DateTime;

/**
 * Local reminders for favourite events: one 5 minutes before the start, one at the end to fill in
 * the event's form. The intent action keeps the two kinds apart, the event id is the request code.
 */
public class ReminderHelper {

    private static final String EVENT = "reminder_event";
    private static final String FORM = "reminder_form";

    public static void addReminderPdf(Global appState, PdfObject pdf) {
        addReminder(appState, EVENT, pdf, pdf.getStartHour(), pdf.getStartMinute(), 5, appState.getString(R.string.reminder_event_starts));
    }

    public static void addReminderPdfForm(Global appState, PdfObject pdf) {
        addReminder(appState, FORM, pdf, pdf.getEndHour(), pdf.getEndMinute(), 0, appState.getString(R.string.reminder_fill_in_form));
    }

    public static void removeReminder(Global appState, PdfObject pdf) {
        cancel(appState, EVENT, pdf);
    }

    public static void removeReminderForm(Global appState, PdfObject pdf) {
        cancel(appState, FORM, pdf);
    }

    private static PendingIntent getPendingIntent(Global appState, String action, PdfObject pdf, String content) {
        Intent intent = new Intent(action, null, appState, ReminderService.class);
        intent.putExtra("title", pdf.getTitle());
        intent.putExtra("content", content);
        return PendingIntent.getService(appState, pdf.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The day is the conference start plus the event's day index. Events without a time, or
     * whose reminder time has passed, get none.
     */
    private static void addReminder(Global appState, String action, PdfObject pdf, int hour, int minute, int minutesBefore, String content) {
        if (hour < 0 || minute < 0) {
            return;
        }
        DateTime time = appState.getSL().getStartDateDate().withTimeAtStartOfDay()
                .plusDays(pdf.getSchemeDetail()).plusHours(hour).plusMinutes(minute - minutesBefore);
        if (time.isBeforeNow()) {
            return;
        }
        AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pintent = getPendingIntent(appState, action, pdf, content);
        if (Build.VERSION.SDK_INT < 19) {
            am.set(AlarmManager.RTC_WAKEUP, time.getMillis(), pintent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, time.getMillis(), pintent);
        }
    }

    private static void cancel(Global appState, String action, PdfObject pdf) {
        PendingIntent pendingIntent = getPendingIntent(appState, action, pdf, "");
        ((AlarmManager) appState.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
