/*
 * Logs in through the two profile screens with the test credentials and checks that the user's
 * name appears afterwards. A wrong password must leave the wrong_credentials toast.
 */
package com.aldadex.general.profile;

import com.aldadex.general.R;
import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ProfileLoginTest extends AppTest {
	/**
	 * Resolves labels from the top activity's resources so the tapped text matches the app's
	 * locale.
	 */
	private String string(int id) {
		return host.top().getString(id);
	}

	@Test
	public void aProfileUserLogsInAndAWrongPasswordIsRefused() {
		host.tap("Profile");
		host.type("login_username", "lars");
		host.type("login_password", "wrong");
		host.tap(string(R.string.login));
		assertEquals(string(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		// Only the password is retyped, so the username entered before the refused attempt must
		// still be in its field.
		host.type("login_password", "lars2019");
		host.tap(string(R.string.login));
		shows("== ProfileLoginActivity", "Lars Ek");
	}

	@Test
	public void anAttendeeProfileLogsIn() {
		host.tap("Attendee profile");
		host.type("login_username", "lars");
		host.type("login_password", "lars2019");
		host.tap(string(R.string.login));
		shows("== KardvaskProfileLoginActivity", "Lars Ek");
	}
}
