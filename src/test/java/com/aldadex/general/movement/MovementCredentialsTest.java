/*
 * Enters a username and password on the credentials screen opened from the Info menu, saves, then
 * checks that the stored username differs from the typed text but decrypts back to it with the
 * app's encryption.
 */
package com.aldadex.general.movement;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class MovementCredentialsTest extends AppTest {
	@Test
	public void theCredentialsAreStoredEncrypted() throws Exception {
		host.tap("Info");
		host.menu("action_list_edit_credentials");
		shows("== MovementCredentialsActivity");
		host.type("medinet_username", "anna");
		host.type("medinet_password", "pw1");
		host.tap(host.top().getString(R.string.save));
		// Waits a second before the preferences are read so the save can complete.
		Thread.sleep(1000);
		Global g = Global.getAppState();
		String stored = g.getSharedPreferences().getString(MovementCredentialsFragment.medinet_username, "");
		assertNotEquals("anna", stored);
		assertEquals("anna", g.getEncryption().decrypt(stored));
	}
}
