/*
 * Checks, without launching the app, how Global matches map rooms to maps and how MapMain reads a
 * room's point. A fresh Global gets an empty settings list, two maps and three rooms built from
 * plist dictionaries, then each lookup is checked.
 */
package com.aldadex.general.mapView;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	/**
	 * Arguments alternate key and value; keys must be Strings, and an odd count ends in an
	 * ArrayIndexOutOfBoundsException.
	 */
	private static NSDictionary dic(Object... kv) {
		NSDictionary d = new NSDictionary();
		for (int i = 0; i < kv.length; i += 2) d.put((String) kv[i], kv[i + 1]);
		return d;
	}

	/**
	 * longStr is "R" + id + mapId, so room 7 on map 2 reads R72, which tells apart rooms that
	 * share an id.
	 */
	private static MapRoomObject room(String id, String mapId, String x, boolean google) {
		return new MapRoomObject(dic("id", id, "mapId", mapId, "isGoogleMaps", google, "point", dic("xCoord", x, "yCoord", "80"),
				"Room", dic("longStr", "R" + id + mapId)));
	}

	@Test
	public void aRoomFindsItsMapAndItsPointOnIt() {
		Global g = new Global();
		g.setSettingsList(new SettingsList(new NSDictionary()));
		g.setMapList(new ArrayList<>(Arrays.asList(new MapObject(dic("id", "1", "title", "Ground")),
				new MapObject(dic("id", "2", "title", "Upper")))));
		// Room 7 appears twice: on map 2 at x 300, and on map 1 with an empty x and the Google
		// flag.
		g.setMapRoomList(new ArrayList<>(Arrays.asList(room("7", "2", "300", false), room("7", "1", "", true), room("8", "1", "5", false))));

		// Lookup by id 7 returns the map-2 entry, the first in the list, so its map is Upper.
		MapRoomObject r = g.getMapRoomObjectFromId("7", "p");
		assertEquals("R72", r.getRoomFull());
		assertEquals("Upper", g.getMapObjectFromMapRoomObject(r, "p").getTitle());
		assertArrayEquals(new float[]{300, 80}, MapMain.getRoomPoint(r), 0);
		// The first room on map 1 is room 7 with an empty x coordinate, for which no point is
		// returned.
		assertNull(MapMain.getRoomPoint(g.getMapRoomList("1", "p").get(0)));
		// The Google-flagged room is dropped, leaving only room 8.
		ArrayList<MapRoomObject> drawn = g.getMapRoomListWithoutGoogleMaps("1", "p");
		assertEquals(1, drawn.size());
		assertEquals("R81", drawn.get(0).getRoomFull());
	}
}
