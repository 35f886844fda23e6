/*
 * Taps through the app to check how map screens are reached: the home Map button, the chooser
 * shown when a project has two maps, an event's see-on-map link and the Google map markers. Checks
 * read the screen text and the extras of the top activity.
 */
package com.aldadex.general.mapView;

import com.aldadex.general.host.AppTest;
import com.aldadex.general.objects.MapObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MapJobsTest extends AppTest {
	@Test
	public void mapButtonWithOneMapOpensIt() {
		host.tap("Map");
		shows("== MapMain", "Map");
		// With only one map the button skips the chooser and passes that map in the map_object
		// extra.
		assertEquals("Venue", ((MapObject) host.top().getIntent().getSerializableExtra("map_object")).getTitle());
	}

	@Test
	public void withTwoMapsTheChooserListsBothAndARowOpensOne() {
		host.tap("Projects");
		host.tap("Spring Symposium 2020");
		host.tap("Map");
		shows("== MapChooseListView", "row: Ground floor", "row: Upper floor");
		host.tap("Upper floor");
		shows("== MapMain", "Upper floor");
	}

	@Test
	public void seeOnMapFromAnEventOpensItsRoom() {
		host.tap("Program");
		host.tap("Workshop: measuring improvement");
		host.tap("Visa på karta");
		shows("== MapMain", "Venue");
		assertEquals("2", host.top().getIntent().getStringExtra("room"));
	}

	@Test
	public void googleMapHasAMarkerPerFlaggedRoomWhoseWindowOpensItsProgramme() {
		// Grants both location permissions before the Google map screen is opened.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION");
		host.tap("Google map");
		shows("== GoogleMapsView", "Hall A", "Room 101");
		assertFalse(host.screen().contains("Booth"));
		host.tap("Hall A");
		// Tapping a marker shows its window, whose label is the room name, a line break and "Visa
		// program"; tapping it lists that room's events only.
		host.tap("Hall A\nVisa program");
		shows("== ProgramListView", "Welcome address", "Opening session");
		assertFalse(host.screen().contains("Workshop"));
	}
}
