package com.aldadex.general.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.aldadex.general.MyFcmListenerService;
import com.aldadex.general.MyInstanceIDListenerService;
import com.aldadex.general.host.AppTest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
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
		data.putString("title", "Room%20change");
		data.putString("message", "Hall+A+is+closed");
		data.putString("project", "project_456_2019_10_01");
		Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("Room change", shadowOf(all.get(0)).getContentTitle());
		assertEquals("Hall A is closed", shadowOf(all.get(0)).getContentText());
	}

	@Test
	public void aNewTokenIsRegisteredWithTheServer() throws Exception {
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		String stored = new Scanner(new URL(System.getProperty("kvalitet.server") + "stored/push_registrations").openStream()).useDelimiter("\\A").next();
		assertTrue(stored.contains(FirebaseInstanceId.getInstance().getToken()));
	}
}
