/*
 * Drives the running app through its Info, Media and home screens by tapping labels, and checks
 * the screen each tap reaches. Every test uses the inherited host: tap opens a row or button,
 * shows checks that the printed screen holds the given lines, and back returns so the next label
 * is on screen again. The row labels and targets come from the data the app loads at launch.
 */
package com.aldadex.general.info;

import android.widget.ListView;
import android.widget.VideoView;

import com.aldadex.general.R;
import com.aldadex.general.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTest {
	@Test
	public void infoListShowsItsRowsAndEachRowOpensItsTarget() {
		host.tap("Info");
		shows("== InfoListView", "About the congress", "Welcome", "Website", "Programme (PDF)", "Practical information", "Floor plan");
		// Each pair is a row label and a line expected on the screen it opens; "Practical
		// information" is checked by its content rather than by a screen name.
		String[][] targets = {{"About the congress", "== ExhibitorInner"}, {"Welcome", "== LocalWebViewer"}, {"Website", "== WebBrowser"},
				{"Programme (PDF)", "== PdfViewer"}, {"Floor plan", "== FullScreenImage"}, {"Practical information", "Wi-Fi"}};
		for (String[] t : targets) {
			host.tap(t[0]);
			shows(t[1]);
			host.back();
		}
	}

	@Test
	public void mediaRowsPlayTheVideoStartAMapAppOpenAPageAndTheDiagnoses() {
		host.tap("Media");
		host.tap("Intro video");
		// The VideoView shadow records the URI the player was given; only its end is compared.
		assertTrue(shadowOf((VideoView) host.top().findViewById(R.id.video_player_view)).getVideoURIString().endsWith("/intro.mp4"));
		host.back();
		host.tap("Directions");
		// host.outside holds the intent sent out of the app; Directions opens no screen here, so
		// no back follows before the next tap.
		assertEquals("geo:0,0?q=Congress+Hall", host.outside.getDataString());
		host.tap("Register");
		assertEquals("http://www.example.org/register", host.top().getIntent().getStringExtra("url"));
		host.back();
		host.tap("Diagnoses");
		shows("== DiagnoseListViewNew", "Asthma", "Migraine");
		ListView list = host.top().findViewById(R.id.diagnose_list);
		// Clicking the star of the first row, Asthma, marks it favourite, which the favourites
		// list then has to show without Migraine.
		list.getAdapter().getView(0, null, list).findViewById(R.id.diagnose_cell_star).performClick();
		host.back();
		host.tap("Favourite diagnoses");
		shows("Asthma");
		assertFalse(host.screen().contains("Migraine"));
	}

	@Test
	public void homeButtonsOpenOneInfoRowAPdfAndTheContactAndPoweredByPages() {
		host.tap("About us");
		shows("== ExhibitorInner", "About the congress");
		host.back();
		host.tap("Programme PDF");
		shows("== PdfViewer");
		host.back();
		// Each entry is a button label, the expected url extra and the expected title extra;
		// Powered by is expected to pass an empty title.
		String[][] pages = {{"Contact", "http://www.example.org/contact", "Contact"}, {"Powered by", "http://www.example.org", ""}};
		for (String[] p : pages) {
			host.tap(p[0]);
			assertEquals(p[1], host.top().getIntent().getStringExtra("url"));
			assertEquals(p[2], host.top().getIntent().getStringExtra("title"));
			host.back();
		}
	}
}
