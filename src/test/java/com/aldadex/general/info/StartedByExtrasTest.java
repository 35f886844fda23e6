/*
 * Each test puts together the extras one screen reads, starts that screen from the current top
 * activity and checks what it shows or loads. start sets the target class on the given Intent and
 * settles the host, so host.top() is the new screen before any check runs.
 */
package com.aldadex.general.info;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.aldadex.general.R;
import com.aldadex.general.browser.Browser;
import com.aldadex.general.formView.FormTableView;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.infoView.InfoInner;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.photo.Photo;
import com.aldadex.general.photo.PhotoListView;
import com.aldadex.general.plist.PlistHelper;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Screens that no other screen starts, each started with the extras it reads. */
public class StartedByExtrasTest extends AppTest {
	/**
	 * The application Robolectric creates, cast to the app's Global so the tests can parse data
	 * files and add photos through it.
	 */
	private final Global global = (Global) RuntimeEnvironment.getApplication();

	private void start(Class<?> cls, Intent extras) {
		// setClass returns the same Intent, so the extras put on it beforehand travel with it.
		host.top().startActivity(extras.setClass(host.top(), cls));
		host.settle();
	}

	@Test
	public void infoInnerShowsTheRowItIsGiven() {
		// The first row parsed from about.plist for the current project is the one passed in.
		start(InfoInner.class, new Intent().putExtra("exh", PlistHelper.parseAboutList("about.plist", global.getProjectName(), global).get(0)));
		shows("== InfoInner", "About the congress", "Hall A and Room 101.");
	}

	@Test
	public void browserLoadsTheEventsHomepage() {
		NSDictionary event = new NSDictionary();
		event.put("homepage", "www.example.org/abstract");
		start(Browser.class, new Intent().putExtra("pdf", new PdfObject(event)));
		assertEquals("http://www.example.org/abstract", shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void formTableViewListsTheFormsSectionsAndQuestions() {
		start(FormTableView.class, new Intent());
		shows("row: Feedback", "row: What did you think of the congress?");
	}

	@Test
	public void photoListViewShowsThePhotosOfOneTypeAndOpensOne() throws Exception {
		String path = global.getFile("map.png").getPath();
		// Two photos share the type "program" but have type ids 7 and 8; the grid started for id 7
		// must list only one.
		global.addPhoto(new Photo(path, "program", 7));
		global.addPhoto(new Photo(path, "program", 8));
		start(PhotoListView.class, new Intent().putExtra("type", "program").putExtra("type_id", 7));
		AdapterView<?> grid = host.top().findViewById(R.id.photos_list_grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		// Clicking the cell view the adapter returns opens the full image; settle lets that screen
		// come up before the check.
		grid.getAdapter().getView(0, null, grid).performClick();
		host.settle();
		shows("== FullScreenImage");
		assertEquals(path, host.top().getIntent().getStringExtra("image_path_full"));
	}
}
