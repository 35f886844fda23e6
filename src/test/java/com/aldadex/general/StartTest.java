/*
 * Drives the launched app through the test host. It checks the home buttons loaded from the server
 * and opens the sliding menu and one of its entries. It also runs the client login: the project's
 * settings file is rewritten to mark it as a client project, and the app is relaunched.
 */
package com.aldadex.general;

import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.host.Host;
import com.aldadex.general.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
	@Test
	public void launchShowsTheHomeButtonsFetchedFromTheServer() {
		shows("== ConferenceHomeActivity", "Program", "Speakers", "Exhibitors", "Info", "Map", "Projects");
	}

	@Test
	public void slidingMenuListsItsEntriesAndOneOpensItsScreen() {
		host.menu("action_burger_menu");
		shows("row: My programme", "row: Program", "row: News");
		host.tap("News");
		assertEquals("PushListView", host.top().getClass().getSimpleName());
	}

	/** A client project starts at the login, which refuses a wrong password and opens the user's project. */
	@Test
	public void clientLogin() throws Exception {
		Global global = (Global) RuntimeEnvironment.getApplication();
		File settings = new File(global.getFilesDir(), "project_456_2019_10_01/settings.plist");
		String plist = new String(Files.readAllBytes(new File("stubs/server/data/servers/project_456_2019_10_01/settings.plist").toPath()), "UTF-8");
		// Turns the client flag in the copied plist from false to true; the regex allows
		// whitespace between the key and its value.
		Files.write(settings.toPath(), plist.replaceFirst("<key>client</key>\\s*<false/>", "<key>client</key><true/>").getBytes("UTF-8"));
		// Clears the cached settings so the relaunch reads the rewritten file.
		global.setSettingsList(null);
		host = new Host();
		host.launch();
		assertTrue(host.top() instanceof LoginActivity);
		host.type("login_username", "demo");
		host.type("login_password", "wrong");
		host.tap(global.getString(com.aldadex.general.R.string.login));
		// A wrong password leaves the login screen on top.
		assertTrue(host.top() instanceof LoginActivity);
		host.type("login_password", "demo2019");
		host.tap(global.getString(com.aldadex.general.R.string.login));
		shows("== ConferenceHomeActivity", "Website");
	}
}
