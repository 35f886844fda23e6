/*
 * Runs the app under Robolectric through the shared test host and walks people screens: guest and
 * session speaker lists, speaker and exhibitor notes, exhibitor document and HTML tabs, an info
 * row that opens an exhibitor, and QR scans from the home and attendee screens. Each test first
 * waits on home() until the start screen lists "Speakers". Then it taps through screens by their
 * visible text and reads results back from the screen, from Robolectric shadows, or from Global's
 * stored lists.
 */
package com.aldadex.general.people;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PdfFragment;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSectionsPagerAdapter;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PeopleJobsTest extends AppTest {
	private void home() {
		// Settles at most ten times so a start screen that never loads cannot hang the test. Past
		// that, the later asserts fail instead.
		for (int i = 0; i < 10 && !host.screen().contains("Speakers"); i++) host.settle();
	}

	/** Writes a note on the open detail's note tab, then reopens the detail and finds it there. */
	private void noteIsKept(String row) {
		host.tap("Anteckning");
		host.type("editable_text_field", "Ask about registers");
		// Waits for the "Sparad" confirmation before going back, so the reopened tab reads the
		// saved note.
		shows("Sparad");
		host.back();
		host.tap(row);
		host.tap("Anteckning");
		shows("field: Ask about registers");
	}

	@Test
	public void guestAndSessionSpeakerLists() {
		home();
		host.tap("Guest speakers");
		shows("== AuthorListView", "Sara Nyberg");
		// The guest list shows only guest speakers, so a session-only speaker such as Holm must be
		// absent.
		assertFalse(host.screen().contains("Holm"));
		host.back();
		host.tap("Session speakers");
		shows("== AuthorListView", "Anna Berg", "Erik Holm", "Sara Nyberg");
		assertFalse(host.screen().contains("Strand"));
	}

	@Test
	public void speakerNoteIsKept() {
		home();
		host.tap("Speakers");
		host.tap("Professor Anna Berg");
		noteIsKept("Professor Anna Berg");
	}

	@Test
	public void exhibitorDocumentsHtmlAndNoteTabs() {
		home();
		host.tap("Exhibitors");
		host.tap("MedTech Nordic");
		host.tap("Dokument");
		ExhibitorSlideView v = (ExhibitorSlideView) host.top();
		// After the "Dokument" tap, the pager's fragment at position 1 is the documents page.
		Fragment docs = v.findFragmentByPosition(1);
		// The PDF child fragment receives the document's file name as its argument.
		Fragment pdf = docs.getChildFragmentManager().findFragmentById(R.id.slide_documents_pdf_holder);
		assertEquals("/doc.pdf", pdf.getArguments().getString(PdfFragment.PDF_FILE_NAME));
		ExhibitorObject eo = (ExhibitorObject) v.getIntent().getSerializableExtra("eo");
		// An adapter built with only PAGE_HTML makes getItem(0) the HTML fragment, so the test can
		// check it outside the pager.
		Fragment html = new ExhibitorSectionsPagerAdapter(v.getSupportFragmentManager(), eo,
				new ArrayList<>(Collections.singletonList(ExhibitorSlideView.PAGE_HTML)), v, v).getItem(0);
		// commitNow makes the fragment create its view at once; otherwise getView() on the next
		// line would still be null.
		v.getSupportFragmentManager().beginTransaction().add(html, "html").commitNow();
		WebView web = html.getView().findViewById(R.id.slide_exhibitor_html_web_view);
		// The Robolectric WebView shadow records the URL that was loaded instead of rendering it.
		assertEquals("file:///android_res/raw/test_exhibitor.html", shadowOf(web).getLastLoadedUrl());
		noteIsKept("MedTech Nordic");
	}

	@Test
	public void infoRowTypeEOpensExhibitorWithLogo() {
		home();
		host.tap("Info");
		host.tap("Main sponsor");
		shows("== ExhibitorInner", "Main sponsor");
		// The exhibitor screen opened from this info row shows the company logo.
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.company_logo).getVisibility());
	}

	/** Scans content with the attendee list's QR entry and returns the intent it started for another app, if any. */
	private Intent scan(String content) {
		// Clears the outside intent so a scan that starts no other app returns null, not an intent
		// from an earlier scan.
		host.outside = null;
		host.menu("action_qr");
		host.scan(content);
		return host.outside;
	}

	@Test
	public void scannedMailPhoneLinkAndBadge() {
		home();
		host.tap("QR");
		// A web link scanned from the home QR entry opens the in-app browser on that page.
		host.scan("https://www.example.org/x");
		shows("== WebBrowser", "page: https://www.example.org/x");
		host.back();
		host.tap("Attendees");
		// The mail scan returns a wrapper intent that carries the mail intent as EXTRA_INTENT; in
		// its data the "@" is encoded as %40.
		Intent mail = scan("mailto:lars.ek@example.org").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:lars.ek%40example.org", mail.getData().toString());
		assertEquals("tel:+46701234567", scan("tel:+46701234567").getData().toString());
		// An "AIM:" code with a second part adds that attendee (last name Sund) to the qr_scans
		// favourites.
		scan("AIM:12:1");
		assertEquals("Sund", ((Global) host.top().getApplication()).getAttenderFavoritesList("qr_scans").get(0).getLastName());
		// A code without the second part leaves qr_scans at its single entry.
		scan("AIM:12");
		assertEquals(1, ((Global) host.top().getApplication()).getAttenderFavoritesList("qr_scans").size());
	}
}
