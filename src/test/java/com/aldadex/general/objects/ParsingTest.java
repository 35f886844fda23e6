/*
 * Feeds short plist XML and JSON texts to the app's two parsers and checks what they build:
 * settings, schedule events, the home grid, exhibitors, info rows, maps, menu items and diagnoses.
 * Both handlers write into one Global g; parsing a schedule fills its event map, block-to-events
 * map and abstract id set, and room names come from the settings list set on g beforehand. Most
 * checks pair a plist input with its JSON form, whose key names and value types differ.
 */
package com.aldadex.general.objects;

import android.graphics.Color;

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.json.JSONFileHandler;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.plist.PListHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {
	private final Global g = new Global();

	/**
	 * Wraps the body in the XML declaration and plist root, so the body must be one top-level
	 * element.
	 */
	private PListHandler plist(String body) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>";
		return new PListHandler(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), g);
	}

	private JSONFileHandler json(String text) {
		return new JSONFileHandler(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), g);
	}

	/**
	 * Builds a dict with id, longStr and shortStr; rooms and categories both use this shape.
	 */
	private static String room(int id, String l, String s) {
		return "<dict><key>id</key><integer>" + id + "</integer><key>longStr</key><string>" + l
				+ "</string><key>shortStr</key><string>" + s + "</string></dict>";
	}

	/**
	 * Category colours lack a leading #, and category 0 sits beside category 1 so the lists with
	 * and without it can be compared; no endDate, navigation bar colour or client flag is given.
	 */
	private static final String SETTINGS = "<dict><key>useImprovedDownload</key><true/><key>useFilter</key><true/>"
			+ "<key>useSplash</key><false/><key>startDate</key><string>2019-10-01</string>"
			+ "<key>supportedLanguages</key><array><string>en</string></array>"
			+ "<key>colorStarSelected</key><string>#00FF00</string><key>colorStarNormal</key><string>#F00</string><key>exhibitorLogoRatio</key><real>0.5</real>"
			+ "<key>categories</key><array>" + room(0, "Other", "O").replace("</dict>", "<key>color</key><string>FF0000</string></dict>")
			+ room(1, "Cardiology", "CAR").replace("</dict>", "<key>color</key><string>E53935</string></dict>") + "</array>"
			+ "<key>rooms</key><array>" + room(1, "Hall A", "A") + "</array></dict>";

	@Test
	public void settingsReadFlagsDatesColoursCategoriesAndRooms() {
		SettingsList sl = plist(SETTINGS).parseSettings("p");
		assertTrue(sl.isUseFilter() && sl.isUseImprovedDownload());
		assertFalse(sl.isUseSplash() || sl.isClient());
		// With no endDate key, the start date is expected back.
		assertEquals("2019-10-01", sl.getEndDate());
		assertEquals(Arrays.asList("en"), sl.getSupportedLanguages());
		// #00FF00 yields GREEN; the short form #F00 below yields RED.
		assertEquals(Color.GREEN, sl.colorStarSelected);
		assertEquals(Color.RED, sl.colorStarNormal);
		// No navigation bar colour is set, so #1565C0 is expected.
		assertEquals(Color.parseColor("#1565C0"), sl.colorNavigationBarBack);
		assertEquals(0.5, sl.getExhibitorLogoRatio(), 0);
		assertEquals(2, sl.getCategories().size());
		// Category 0 is left out of this list, leaving Cardiology alone.
		assertEquals(1, sl.getCategoriesWithoutNotSpec().size());
		// The colour is read as E53935 and returned with # in front.
		assertEquals("#E53935", sl.getCategoriesWithoutNotSpec().get(0).getColor());
		assertEquals(Color.parseColor("#E53935"), sl.getCategoryColor(1));
		assertEquals("Hall A", sl.getRooms().get(0).getName());

		SettingsList atlas = json("{\"rooms\":[{\"id\":4,\"longStr\":\"Hall D\",\"shortStr\":\"D\"}],"
				+ "\"categories\":[{\"id\":2,\"longStr\":\"Onc\",\"shortStr\":\"ONC\",\"color\":\"1E88E5\"}],\"useFilter\":true}").parseSettings("p");
		assertEquals(4, atlas.getRooms().get(0).getId());
		assertEquals("#1E88E5", atlas.getCategories().get(0).getColor());
		// Although the JSON sets useFilter true, the parsed settings report false.
		assertFalse(atlas.isUseFilter());
	}

	@Test
	public void schemeGroupsEventsUnderBlocksAndCollectsAbstracts() {
		SettingsList sl = plist(SETTINGS).parseSettings("p");
		g.setSettingsList(sl);
		// The block entry has type BLOCK and a blockId equal to its own id 10.
		String block = "<dict><key>id</key><integer>10</integer><key>type</key><string>BLOCK</string>"
				+ "<key>blockId</key><integer>10</integer><key>title</key><string>Morning</string></dict>";
		String ev = "<dict><key>id</key><integer>11</integer><key>blockId</key><integer>10</integer>"
				+ "<key>typeShort</key><string>Lecture</string><key>schemeDetail</key><integer>1</integer>"
				+ "<key>startHour</key><integer>9</integer><key>endHour</key><integer>10</integer><key>endMinute</key><integer>30</integer>"
				+ "<key>abstractApproved</key><true/><key>Room</key>" + room(1, "Hall A", "A")
				+ "<key>categories</key><array>" + room(1, "Cardiology", "CAR") + "</array>"
				+ "<key>presentations</key><array><dict><key>title</key><string>Slides</string>"
				+ "<key>filename</key><string>/s.pdf</string></dict></array></dict>";
		// hidden belongs to block 10 but is not scheme-approved; free has no block at all.
		String hidden = "<dict><key>id</key><integer>12</integer><key>blockId</key><integer>10</integer>"
				+ "<key>schemeApproved</key><false/></dict>";
		String free = "<dict><key>id</key><integer>13</integer></dict>";
		// parseSchemeList returns an empty list; the parsed events land in g's maps instead.
		assertTrue(plist("<array>" + block + ev + hidden + free + "</array>").parseSchemeList("p").isEmpty());

		// All four ids are kept, including the block and the unapproved event.
		assertEquals(new HashSet<>(Arrays.asList(10, 11, 12, 13)), g.getEventsMap().keySet());
		// Block 10 maps to 11 and 12; its own id is not listed, and 13, with no blockId, has no
		// entry.
		assertEquals(Collections.singletonMap(10, new HashSet<>(Arrays.asList(11, 12))), g.getBlockToEventIds());
		assertEquals(Collections.singleton(11), g.getAbstractIds());
		PdfObject e = g.getEventsMap().get(11);
		// The typeShort key is read back by getType, while the block's type key is read back by
		// getTypeShort.
		assertEquals("Lecture", e.getType());
		assertEquals("BLOCK", g.getEventsMap().get(10).getTypeShort());
		// Start 9 with no minute key reads 09:00; end 10 and 30 reads 10:30.
		assertEquals("09:00-10:30", e.getTime());
		assertEquals("1", e.getRoomId());
		assertTrue(e.hasCategory(1) && e.isSchemeApproved());
		// With first argument 1, 10:29 lies inside the slot and 10:30 does not, so the end is
		// exclusive; first argument 0 gives false even at 10:00.
		assertTrue(e.isOngoing(1, 10, 29, false));
		assertFalse(e.isOngoing(0, 10, 0, false) || e.isOngoing(1, 10, 30, false));
		assertEquals("/s.pdf", e.getPresentations().get(0).getFilename());
		assertFalse(g.getEventsMap().get(12).isSchemeApproved());
		// An event with no Room gets an empty room id.
		assertEquals("", g.getEventsMap().get(13).getRoomId());

		// Swaps in rooms parsed from JSON so that room_id 4 resolves to Hall D.
		sl.setRooms(json("{\"rooms\":[{\"id\":4,\"longStr\":\"Hall D\",\"shortStr\":\"D\"}]}").parseSettings("p").getRooms());
		// In JSON the author id comes from no_id, and room_id 9 matches no room.
		assertTrue(json("[{\"id\":20,\"blockId\":5,\"type\":\"Talk\",\"room_id\":4,\"abstractApproved\":true,"
				+ "\"authors\":[{\"no_id\":3,\"guest_speaker\":true}]},{\"id\":21,\"room_id\":9,\"schemeApproved\":false}]")
				.parseSchemeList("p").isEmpty());
		PdfObject j = g.getEventsMap().get(20);
		assertEquals("Hall D", j.getRoomName());
		assertEquals("Talk", j.getTypeShort());
		assertEquals(3, j.getAuthorsArray().get(0).getId());
		// The second parse replaces the block map and abstract ids; block 10 and event 11 from the
		// plist are gone.
		assertEquals(Collections.singletonMap(5, Collections.singleton(20)), g.getBlockToEventIds());
		assertEquals(Collections.singleton(20), g.getAbstractIds());
		assertEquals("", g.getEventsMap().get(21).getRoomId());
		assertFalse(g.getEventsMap().get(21).isSchemeApproved());
	}

	@Test
	public void homeConfigGridAndButtons() {
		// A Config holding only LOGO still counts as using buttons, with one button.
		HomeConfig none = plist("<dict><key>Config</key><array><dict><key>Controller</key><string>LOGO</string></dict></array></dict>")
				.parseHomeConfigList("p");
		assertTrue(none.isUseButtons());
		assertEquals(1, none.getButtons().size());
		// Rows 4 and columns 3 under Others, with no Config array, turn buttons off.
		HomeConfig hc = plist("<dict><key>Others</key><dict><key>nbrOfRows</key><integer>4</integer>"
				+ "<key>nbrOfColumns</key><integer>3</integer><key>VERSAL</key><true/></dict></dict>").parseHomeConfigList("p");
		assertFalse(hc.isUseButtons());
		assertTrue(hc.isVersal());
		// Landscape swaps the grid: 4 rows by 3 columns become 3 rows by 4 columns.
		assertEquals(3, hc.getNbrOfRowsLandscape());
		assertEquals(4, hc.getNbrOfColoumnsLandscape());
		// No height is given, so 0.05 is expected.
		assertEquals(0.05, hc.getPoweredByHeight(), 0);

		ArrayList<HomeButton> row = plist("<dict><key>Config</key><array><dict><key>Controller</key><string>A</string></dict>"
				+ "<dict><key>Controller</key><string>B</string></dict><dict><key>Controller</key><string>LOGO</string></dict>"
				+ "</array></dict>").parseHomeConfigList("p").getButtons();
		// In a three-column row of A, B and LOGO, A spans one column and B is expected to span
		// two.
		assertArrayEquals(new int[]{1, 1}, row.get(0).calculateSpan(row, 0, 0, 1, 3));
		assertArrayEquals(new int[]{1, 2}, row.get(1).calculateSpan(row, 0, 1, 1, 3));
	}

	@Test
	public void exhibitorsInfoRowsMapsAndMenusInBothForms() {
		g.setSettingsList(plist(SETTINGS).parseSettings("p"));
		// One id is an integer and one a string; both read as strings, and a missing sponsor key
		// means false.
		ArrayList<ExhibitorObject> ex = plist("<array><dict><key>id</key><integer>5</integer><key>title</key><string>beta</string>"
				+ "<key>sponsor</key><true/><key>contacts</key><array><dict><key>longStr</key><string>Ann</string>"
				+ "<key>shortStr</key><string>CEO</string></dict></array></dict>"
				+ "<dict><key>id</key><string>6</string><key>title</key><string>Alpha</string><key>type</key><string>PDF</string>"
				+ "<key>room</key><string>/a.pdf</string></dict></array>").parseExhibitorList("p");
		assertEquals("5", ex.get(0).getId());
		assertTrue(ex.get(0).isSponsor() && !ex.get(1).isSponsor());
		assertEquals("CEO", ex.get(0).getContactArray().get(0).getShortStr());
		Collections.sort(ex, new TitleComparator());
		assertEquals("Alpha", ex.get(0).getTitle());
		// 20191001123 exceeds the int range, yet "Stand 2" is still expected to sort first.
		ex.get(0).setTitle("Stand 20191001123");
		ex.get(1).setTitle("Stand 2");
		Collections.sort(ex, new TitleComparator());
		assertEquals("Stand 2", ex.get(0).getTitle());

		// The integer id 7 becomes the string "7"; room_id is read as given.
		ExhibitorObject je = json("[{\"id\":7,\"room_id\":\"2\",\"contacts\":[{\"longStr\":\"Bo\",\"shortStr\":\"CTO\"}],"
				+ "\"presentations\":[{\"title\":\"T\",\"filename\":\"/b.pdf\"}]}]").parseAboutInfoList("p").get(0);
		assertEquals("7", je.getId());
		assertEquals("2", je.getRoomId());
		assertEquals("CTO", je.getContactArray().get(0).getShortStr());
		assertEquals("/b.pdf", je.getPresentations().get(0).getFilename());

		assertEquals("3", json("[{\"id\":3,\"title\":\"Floor\",\"file\":\"/m.png\"}]").parseMapList("p").get(0).getId());
		MapObject m = plist("<array><dict><key>id</key><string>1</string><key>file</key><string>/m.png</string></dict></array>")
				.parseMapList("p").get(0);
		assertEquals("/m.png", m.getFile());

		// Menu items accept two key spellings: mini_logo and title, or ImageName and Title.
		ArrayList<MyEventObject> my = plist("<array><dict><key>mini_logo</key><string>i.png</string><key>title</key><string>Notes</string>"
				+ "</dict><dict><key>ImageName</key><string>a.png</string><key>Title</key><string>Map</string></dict></array>").parseMyEventList();
		assertEquals("i.png", my.get(0).getImage());
		assertEquals("Notes", my.get(0).getTitle());
		assertEquals("Map", my.get(1).getTitle());
		// An integer diagnose id is read as the string "1".
		assertEquals("1", plist("<array><dict><key>id</key><integer>1</integer><key>text</key><string>x</string></dict></array>")
				.parseDiagnoseList().get(0).getId());
	}
}
