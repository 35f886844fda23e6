package com.aldadex.general.cme;

import android.app.Activity;
import android.widget.RatingBar;

import com.aldadex.general.R;
import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;

public class CMEJobsTest extends AppTest {
	private void login(String password) {
		host.tap("CME");
		host.type("login_username", "cme");
		host.type("login_password", password);
		host.tap("Logga in");
	}

	@Test
	public void loginRefusesAWrongPasswordAndListsTheUsersProjects() {
		login("wrong");
		assertEquals("Fel användarnamn/lösenord", ShadowToast.getTextOfLatestToast());
		shows("== CMELoginActivity");
		host.type("login_password", "cme2019");
		host.tap("Logga in");
		shows("== CMEProjectsListView", "Maria Sund", "row: Demo Congress 2019 |   1-2 Oct 2019");
	}

	@Test
	public void answeredSelfTestsAreSavedOnTheServerAndSumInTheBalance() throws Exception {
		login("cme2019");
		host.tap("Demo Congress 2019");
		shows("== CMESelfTestListView", "row: Measuring quality |   Eva Lind, 09:00 - 10:30, 1 Oct 2019");
		answer("Measuring quality");
		answer("Lean in the ward");
		host.back();
		host.tap("Maria Sund");
		shows("== CMEBalanceListView", "3.5p", "row: Demo Congress 2019 |   1-2 Oct 2019 |   3.5p");
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("kvalitet.server") + "cme/api/CMEAppUser").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("get_cme_points=1&username=cme".getBytes());
		try (InputStream in = c.getInputStream()) {
			assertEquals("{\"points\": 3.5}", new String(in.readAllBytes()));
		}
	}

	private void answer(String title) {
		host.tap(title);
		Activity a = host.top();
		a.findViewById(R.id.self_test_q1_a1).performClick();
		a.findViewById(R.id.self_test_q2_a2).performClick();
		((RatingBar) a.findViewById(R.id.self_test_rating_bar_1)).setRating(4);
		((RatingBar) a.findViewById(R.id.self_test_rating_bar_2)).setRating(5);
		host.tap("Skicka in");
		assertEquals("Ditt svar sparades", ShadowToast.getTextOfLatestToast());
	}
}
