/*
 * Robolectric journeys through the speaker, attendee and exhibitor lists. They cover opening
 * details, starring rows and finding them under My event, searching speakers, and storing a
 * scanned vCard in the qr_scans favourites. Each test waits on home() for the start screen. Stars
 * are clicked on rows built straight from the list's adapter rather than on laid-out rows.
 */
package com.aldadex.general.people;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.aldadex.general.R;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.objects.NameObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class PeopleTest extends AppTest {
	private void home() {
		for (int i = 0; i < 10 && !host.screen().contains("Speakers"); i++) host.settle();
	}

	/**
	 * Asks the adapter for a fresh view of the row and clicks its star cell, which only works if
	 * getView wires the click itself. The settle lets the saved favourite take effect before the
	 * next tap.
	 */
	private void star(int list, int cell, int row) {
		AdapterView<?> v = (AdapterView<?>) host.top().findViewById(list);
		v.getAdapter().getView(row, null, v).findViewById(cell).performClick();
		host.settle();
	}

	@Test
	public void speakerOpensDetailAndFavouriteShowsInMyEvent() {
		home();
		host.tap("Speakers");
		shows("== AuthorListView", "Professor Anna Berg", "MD Erik Holm", "RN, PhD Sara Nyberg", "Olof Strand");
		// Stars row 1, Erik Holm. Anna Berg is only opened, so My speakers must list Holm and not
		// Berg.
		star(R.id.author_list_grid_view, R.id.author_cell_star, 1);
		host.tap("Professor Anna Berg");
		shows("== AuthorSlideView", "anna.berg@example.org", "Welcome address");
		host.back();
		// Two backs leave the detail and then the list, returning to the home screen.
		host.back();
		host.tap("My event");
		host.tap("My speakers");
		shows("== AuthorListView", "MD Erik Holm");
		assertEquals(false, host.screen().contains("Anna Berg"));
	}

	@Test
	public void searchFiltersSpeakers() {
		home();
		// A search intent aimed straight at AuthorListView. The APP_DATA bundle's listType picks
		// the speaker list, and "nyb" matches only Nyberg.
		Intent i = new Intent(Intent.ACTION_SEARCH).setClass(host.top(), AuthorListView.class).putExtra(SearchManager.QUERY, "nyb");
		Bundle data = new Bundle();
		data.putSerializable("listType", ListType.AUTHORS);
		host.top().startActivity(i.putExtra(SearchManager.APP_DATA, data));
		host.settle();
		shows("Sara Nyberg");
		assertEquals(false, host.screen().contains("Erik Holm"));
	}

	@Test
	public void attendeeOpensDialogAndScannedVCardLandsInScans() {
		home();
		host.tap("Attendees");
		shows("== AttendersListView", "Lars Ek", "Johan Falk", "Maria Sund");
		host.tap("Maria Sund");
		// Tapping an attendee opens a dialog. It is dismissed so the menu tap below reaches the
		// list screen.
		assertNotNull(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().dismiss();
		host.menu("action_qr");
		// The vCard's N field (Lind;Eva) gives the last name that ends up first in qr_scans.
		host.scan("BEGIN:VCARD\nVERSION:3.0\nN:Lind;Eva\nFN:Eva Lind\nEND:VCARD");
		NameObject scan = ((Global) host.top().getApplication()).getAttenderFavoritesList("qr_scans").get(0);
		assertEquals("Lind", scan.getLastName());
	}

	@Test
	public void exhibitorOpensDetailAndFavouriteShowsInMyEvent() {
		home();
		host.tap("Exhibitors");
		shows("== ExhibitorListView", "CareData", "MedTech Nordic");
		// Stars row 0, CareData. The opened but unstarred MedTech Nordic must then be missing from
		// My exhibitors.
		star(R.id.exhibitor_list_grid_view, R.id.exhibitor_cell_star, 0);
		host.tap("MedTech Nordic");
		shows("== ExhibitorSlideView", "MedTech Nordic", "Dokument", "Anteckning");
		host.back();
		host.back();
		host.tap("My event");
		host.tap("My exhibitors");
		shows("== ExhibitorListView", "CareData");
		assertEquals(false, host.screen().contains("MedTech"));
	}

	@Test
	public void exhibitorInnerAndInfoRowOpenOneExhibitor() {
		home();
		// A home-screen row opens one exhibitor's detail directly.
		host.tap("Exhibitor MedTech");
		shows("== ExhibitorSlideView", "MedTech Nordic");
		host.back();
		host.tap("Info");
		host.tap("About the congress");
		shows("== ExhibitorInner", "About the congress");
	}
}
