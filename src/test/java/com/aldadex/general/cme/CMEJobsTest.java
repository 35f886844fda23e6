/*
 * Runs the CME flows end to end against the test server. It covers login with a wrong and a right
 * password, and answering self-tests whose summed points are read back both on screen and through
 * a direct POST. It also opens the forgotten-password and register pages, starts with a user
 * stored before launch, and tries a second answer to a self-test already answered. The login,
 * answer and send helpers compose these steps; send fills a fixed set of answers and ratings and
 * checks the toast that follows.
 */
package com.aldadex.general.cme;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CMEJobsTest extends AppTest {
	/** The app as started again with a CME user stored by an earlier run. */
	public static class StoredUser extends Global {
		@Override
		public void onCreate() {
			// The password is stored as its SHA-1 hex digest, and commit writes synchronously so
			// super.onCreate sees the entry.
			getSharedPreferences(getString(R.string.project_name), MODE_PRIVATE).edit().putString("ACTIVE_CME_USER", "{\"username\":\"cme3\","
					+ "\"password\":\"" + DigestUtils.sha1Hex("cme3pass") + "\",\"client\":\"project_456_2019_10_01\"}").commit();
			// Clears any logged-in user left by an earlier test, so the user must come from the
			// preferences.
			setLoggedInCMEUser(null);
			super.onCreate();
		}
	}

	private void login(String user, String password) {
		host.tap("CME");
		host.type("login_username", user);
		host.type("login_password", password);
		host.tap("Logga in");
	}

	@Test
	public void loginRefusesAWrongPasswordAndListsTheUsersProjects() {
		login("cme", "wrong");
		assertEquals("Fel användarnamn/lösenord", ShadowToast.getTextOfLatestToast());
		shows("== CMELoginActivity");
		host.type("login_password", "cme2019");
		host.tap("Logga in");
		shows("== CMEProjectsListView", "Maria Sund", "row: Demo Congress 2019 |   1-2 Oct 2019");
	}

	@Test
	public void answeredSelfTestsAreSavedOnTheServerAndSumInTheBalance() throws Exception {
		login("cme", "cme2019");
		host.tap("Demo Congress 2019");
		shows("== CMESelfTestListView", "row: Measuring quality |   Eva Lind, 09:00 - 10:30, 1 Oct 2019");
		answer("Measuring quality");
		answer("Lean in the ward");
		host.back();
		host.tap("Maria Sund");
		// The two answered self-tests sum to 3.5 points, and the server returns the same total.
		shows("== CMEBalanceListView", "3.5p", "row: Demo Congress 2019 |   1-2 Oct 2019 |   3.5p");
		assertEquals("{\"points\": 3.5}", post("get_cme_points=1&username=cme"));
	}

	@Test
	public void forgottenPasswordAndRegisterOpenTheServersPages() {
		host.tap("CME");
		host.tap("Glömt lösenord");
		page("Glömt lösenord", "kas/CMEUserLogin?box_state=forgot");
		host.back();
		host.tap("Skapa konto");
		page("Nytt konto", "kas/CMEUserLogin?box_state=register&phone_id=");
	}

	private void page(String title, String url) {
		shows("== WebBrowser", title);
		// Reads, through Robolectric's shadow, the URL last loaded into the browser screen's
		// WebView.
		String loaded = shadowOf((WebView) host.top().findViewById(R.id.web_viewer_web_view)).getLastLoadedUrl();
		assertTrue(loaded, loaded.contains(url));
	}

	@Test
	@Config(application = StoredUser.class)
	public void aStoredUserIsLoggedInAtStartAndCMEGoesToTheirProjects() {
		assertEquals("Anna", Global.getLoggedInCMEUser().getFirstName());
		host.tap("CME");
		shows("== CMEProjectsListView", "Anna Berg", "row: Demo Congress 2019");
	}

	@Test
	@Config(application = StoredUser.class)
	public void withCMEAsGeneralAnEventsGeneralTabIsItsSelfTest() {
		host.tap("Program");
		host.tap("Welcome address");
		shows("== AbstractSlideView", "Measuring quality", "1. Which cycle drives improvement?");
		send("Ditt svar sparades");
		assertFalse(host.screen().contains("1. Which cycle"));
	}

	@Test
	public void aSecondAnswerToASelfTestIsAnsweredAsAlreadyAnswered() throws Exception {
		login("cme2", "cme2pass");
		host.tap("Demo Congress 2019");
		shows("Betyg 4.5 / 4 (12), 230 visningar");
		// answered meanwhile on another device
		post("save_self_test={\"selfTestId\":11}&username=cme2");
		host.tap("Measuring quality");
		shows("4.5 av 5", "230");
		// Because the server already holds an answer, sending gets the already-answered toast
		// instead of the saved one.
		send("Du har redan svarat på det här föredraget");
	}

	private String post(String body) throws Exception {
		// Posts the form body to the CME user API at the address in the kvalitet.server property
		// and returns the reply as text.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("kvalitet.server") + "cme/api/CMEAppUser").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes());
		try (InputStream in = c.getInputStream()) {
			// readAllBytes reads to the end of the stream, and try-with-resources closes it.
			return new String(in.readAllBytes());
		}
	}

	private void answer(String title) {
		host.tap(title);
		send("Ditt svar sparades");
	}

	private void send(String toast) {
		Activity a = host.top();
		// Picks the first answer for question 1 and the second for question 2, then sets ratings
		// of 4 and 5.
		a.findViewById(R.id.self_test_q1_a1).performClick();
		a.findViewById(R.id.self_test_q2_a2).performClick();
		((RatingBar) a.findViewById(R.id.self_test_rating_bar_1)).setRating(4);
		((RatingBar) a.findViewById(R.id.self_test_rating_bar_2)).setRating(5);
		host.tap("Skicka in");
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
