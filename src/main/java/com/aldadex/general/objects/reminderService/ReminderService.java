package com.aldadex.general.objects.reminderService;

import android.app.IntentService;
import android.content.Intent;

import com.aldadex.general.global.Global;
import com.aldadex.general.notifyer.Notifyer;

/**
 * Started by AlarmManager with the extras "title" and "content"; posts them as a notification of
 * the active project.
 */
public class ReminderService extends IntentService {

    public ReminderService() {
        super("ReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Global appState = (Global) getApplicationContext();
        Notifyer.showNotification(intent.getStringExtra("title"), intent.getStringExtra("content"), appState.getProjectName(), null, appState);
    }
}
