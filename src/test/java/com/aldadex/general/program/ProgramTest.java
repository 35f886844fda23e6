/*
 * Robolectric journeys through the programme. They cover the scheme list and event detail,
 * starring with a note, and the side-menu entries, including the filters, Ongoing, and the message
 * board. They also cover a flipped schedule whose cell opens its event, and the moderator
 * question, vote and unconference calls. Server-side effects are read back with stored(), which
 * fetches what the test server recorded under "stored/". Expected texts mix English titles with
 * the app's Swedish labels.
 */
package com.aldadex.general.program;

import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.host.AppTest;

import android.app.AlertDialog;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.aldadex.general.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgramTest extends AppTest {
	@Test
	public void programListsTheSchemeAndARowOpensTheEventWithItsTabs() {
		host.tap("Program");
		shows("== ProgramListView", "Opening session", "Welcome address", "Quality registers in daily care", "Workshop: measuring improvement");
		host.tap("Quality registers in daily care");
		// The detail header joins the weekday with the start and end times.
		shows("== AbstractSlideView", "Tuesday, 09:20-10:30", "Erik Holm", "Allmänt", "Anteckning");
	}

	@Test
	public void starredEventShowsInMyProgrammeAndItsNoteInNotes() {
		host.tap("Program");
		host.tap("Welcome address");
		// Adding the event to My event also opens the note field that is filled next.
		host.tap("Lägg till i Mitt event");
		host.type("editable_text_field", "Bring the register report");
		host.tap("Spara");
		host.back();
		host.back();
		host.tap("My programme");
		shows("== ProgramListView", "Welcome address");
		// Only the starred event is in My programme, so the workshop must be absent.
		assertFalse(host.screen().contains("Workshop"));
		host.back();
		host.tap("Notes");
		shows("Bring the register report");
	}

	@Test
	public void menuEntriesOpenOngoingAbstractsScheduleFiltersMyEventAndMessageBoard() {
		host.menu("action_burger_menu");
		host.tap("Ongoing");
		// With the test clock, no scheme day is today (-1). Ongoing then shows a dialog, which is
		// dismissed before the next menu tap.
		assertEquals(-1, DateHelper.getTodaySchemeDetail());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// Each row holds the menu label to tap, a text proving which screen opened, and a text
		// that screen must show. The loop goes back to the menu after each row.
		String[][] targets = {{"Abstracts", "== AbstractListView", "Quality registers in daily care"},
				{"Schedule", "== GraphicalScheduleRotate", "Opening session"}, {"Research", "== ProgramListView", "Workshop: measuring improvement"},
				{"Day 2", "Wednesday, 2 Oct", "Workshop: measuring improvement"}, {"My event", "== MyEventListView", "My notes"},
				{"General note", "== NoteView", "Spara"}};
		for (String[] t : targets) {
			host.tap(t[0]);
			shows(t[1], t[2]);
			host.back();
		}
		host.tap("Message board");
		host.type("message_board_text", "Is the register open to all?");
		host.tap("Skicka");
		shows("row: Is the register open to all?");
	}

	@Test
	public void innerEntryWorkshopsAndFlippedScheduleWhoseCellOpensTheEvent() {
		host.menu("action_burger_menu");
		host.tap("Featured lecture");
		shows("== AbstractSlideView", "Quality registers in daily care");
		host.back();
		host.tap("Workshops");
		shows("== GraphicalSchedule", "Tuesday, 1 Oct", "Workshop: register data hands-on");
		host.back();
		host.tap("Schedule by room");
		// A schedule cell's text is the title, a newline, then the time range.
		host.tap("Opening session\n09:00-10:30");
		shows("== AbstractSlideView", "Opening session", "Welcome and the first results of the year.");
	}

	private static String stored(String name) throws Exception {
		// Reads everything the test server recorded under this name from the URL in the
		// kvalitet.server system property.
		return new String(new URL(System.getProperty("kvalitet.server") + "stored/" + name).openStream().readAllBytes());
	}

	@Test
	public void eventAsksTheModeratorVotesOnceAndAnAbstractStarRegistersForTheUnconference() throws Exception {
		// The device id is set first, so the uploads below carry phone_id "phone-1".
		Settings.Secure.putString(host.top().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
		host.menu("action_burger_menu");
		host.tap("Featured lecture");
		host.tap("Fråga moderatorn");
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) Shadows.shadowOf(ask).getView()).setText("Which registers?");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(stored("kas_askmoderatorupload").contains("\"question\": \"Which registers?\""));
		host.tap("Rösta");
		DialogFragment vote = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("vote");
		// The same B button is clicked twice: the first click is thanked and the second is refused
		// as already voted.
		for (String answer : new String[]{"Tack för din röst!", "Du har redan röstat"}) {
			vote.getView().findViewById(R.id.mentometer_vote_button_b).performClick();
			host.settle();
			assertEquals(answer, ShadowToast.getTextOfLatestToast());
		}
		// The recorded vote names answer B, the project, event 102 and the device id.
		assertTrue(stored("votes").contains("\"answer\": \"B\", \"project\": \"project_456_2019_10_01\", \"id\": \"102\", \"phone_id\": \"phone-1\""));
		host.back();
		host.tap("Abstracts");
		ListView list = (ListView) host.top().findViewById(R.id.slide_abstract_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.abstract_cell_star_button).performClick();
		host.settle();
		// Starring the first abstract sends a registration for event 102 with register "true".
		assertTrue(stored("unconference").contains("\"phoneId\": \"phone-1\", \"project\": \"project_456_2019_10_01\", \"id\": \"102\", \"register\": \"true\""));
	}
}
