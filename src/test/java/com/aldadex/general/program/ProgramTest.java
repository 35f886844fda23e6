package com.aldadex.general.program;

import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgramTest extends AppTest {
	@Test
	public void programListsTheSchemeAndARowOpensTheEventWithItsTabs() {
		host.tap("Program");
		shows("== ProgramListView", "Opening session", "Welcome address", "Quality registers in daily care", "Workshop: measuring improvement");
		host.tap("Quality registers in daily care");
		shows("== AbstractSlideView", "Tuesday, 09:20-10:30", "Erik Holm", "Allmänt", "Anteckning");
	}

	@Test
	public void starredEventShowsInMyProgrammeAndItsNoteInNotes() {
		host.tap("Program");
		host.tap("Welcome address");
		host.tap("Lägg till i Mitt event");
		host.type("editable_text_field", "Bring the register report");
		host.tap("Spara");
		host.back();
		host.back();
		host.tap("My programme");
		shows("== ProgramListView", "Welcome address");
		assertFalse(host.screen().contains("Workshop"));
		host.back();
		host.tap("Notes");
		shows("Bring the register report");
	}

	@Test
	public void menuEntriesOpenOngoingAbstractsScheduleFiltersMyEventAndMessageBoard() {
		host.menu("action_burger_menu");
		host.tap("Ongoing");
		assertEquals(-1, DateHelper.getTodaySchemeDetail());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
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
}
