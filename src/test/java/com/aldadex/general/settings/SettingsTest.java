/*
 * Opens Settings and checks that tapping the reminders switch's OFF label turns Global's local
 * push flag on.
 */
package com.aldadex.general.settings;

import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
	@Test
	public void settingsShowTheLocalPushSwitchWhichTurnsRemindersOn() {
		host.tap("Settings");
		shows("== SettingsListView", "Använd påminnelser", "OFF");
		host.tap("OFF");
		assertTrue(((Global) RuntimeEnvironment.getApplication()).getUseLocalPush());
	}
}
