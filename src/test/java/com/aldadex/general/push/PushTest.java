/*
 * Tests push handling under Robolectric: the news lists, a remote message turned into a
 * notification, the chat notification, token registration, and where tapped pushes and
 * notifications lead. Remote messages go straight to MyFcmListenerService.onMessageReceived. The
 * results are read from the shadow NotificationManager and its PendingIntents. notified() clears
 * earlier notifications first, so the one it reads is always the new one.
 */
package com.aldadex.general.push;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.MyFcmListenerService;
import com.aldadex.general.MyInstanceIDListenerService;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.projects.ProjectsActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
	@Test
	public void pushListShowsTheTestPushes() {
		host.tap("News");
		shows("== PushListView", "Welcome", "Registration opens at 08:00.", "Programme updated", "The workshop has moved to Room 101.");
	}

	@Test
	public void anIncomingPushMessageRaisesANotification() {
		Bundle data = new Bundle();
		// The title is percent-encoded and the message uses "+" for spaces; both must arrive
		// decoded in the notification.
		data.putString("title", "Room%20change");
		data.putString("message", "Hall+A+is+closed");
		data.putString("project", "project_456_2019_10_01");
		Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// One message must raise exactly one notification.
		assertEquals(1, all.size());
		assertEquals("Room change", shadowOf(all.get(0)).getContentTitle());
		assertEquals("Hall A is closed", shadowOf(all.get(0)).getContentText());
	}

	@Test
	public void aChatNotificationShowsItsMessageAndOpensTheHomeScreen() {
		Notifyer.showChatNotification("Anna", "See you at lunch", RuntimeEnvironment.getApplication());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("See you at lunch", shadowOf(n).getContentText());
		// The notification's channel must be registered with the manager, not just named.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		// Tapping the chat notification opens ConferenceHomeActivity.
		assertEquals(ConferenceHomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aNewTokenIsRegisteredWithTheServer() throws Exception {
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		// The \A delimiter makes Scanner return the whole response as one token.
		String stored = new Scanner(new URL(System.getProperty("kvalitet.server") + "stored/push_registrations").openStream()).useDelimiter("\\A").next();
		// The server's record must contain the token the Firebase instance reports.
		assertTrue(stored.contains(FirebaseInstanceId.getInstance().getToken()));
	}

	@Test
	public void aTappedPushShowsItsMessageAndOpensItsTarget() {
		host.tap("News");
		host.tap("Programme updated");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The workshop has moved to Room 101.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The negative button opens the push's target, here the programme list.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		shows("== ProgramListView");
	}

	@Test
	public void theNewsFeedShowsOnlyTheNews() {
		host.tap("News feed");
		shows("== PushListView", "Programme updated");
		// The news feed leaves out the welcome push and keeps "Programme updated".
		assertFalse(host.screen().contains("Registration opens"));
	}

	/** The tapped notification opens the home screen with the message, or the projects list once other projects are downloaded. */
	@Test
	public void theNotificationOpensTheHomeScreenOrTheProjectsList() throws Exception {
		host.top().startActivity(notified());
		host.settle();
		shows("== ConferenceHomeActivity");
		// The home screen shows the pushed message, decoded, in a dialog.
		assertEquals("Hall A is closed", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		((Global) RuntimeEnvironment.getApplication()).addDownloadedProjectListAppUser(new AppUser(new JSONObject("{\"project\":{\"name\":\"project_501_2020_03_10\"}}")));
		assertEquals(ProjectsActivity.class.getName(), notified().getComponent().getClassName());
	}

	private Intent notified() {
		Bundle data = new Bundle();
		data.putString("title", "Room%20change");
		data.putString("message", "Hall+A+is+closed");
		data.putString("project", "project_456_2019_10_01");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications makes get(0) below the one raised by this message.
		nm.cancelAll();
		Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
		// The PendingIntent may hold several intents; the last one is the screen that opens on
		// top.
		Intent[] saved = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntents();
		return saved[saved.length - 1];
	}
}
