package com.aldadex.general;

import com.aldadex.general.host.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launchShowsTheHomeButtonsFetchedFromTheServer() {
		shows("== ConferenceHomeActivity", "Program", "Speakers", "Exhibitors", "Info", "Map", "Projects");
	}
}
