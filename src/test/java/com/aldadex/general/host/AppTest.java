package com.aldadex.general.host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Base of the job tests: the stand-in server with the sample data, and the app launched from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Host host;

	@BeforeClass
	public static void server() throws Exception {
		Host.startServer("stubs/server/data");
	}

	@Before
	public void launch() {
		host = new Host();
		host.launch();
		// under load the home grid may come after the start work: give it a few more rounds
		for (int i = 0; i < 5 && !host.screen().contains("Program"); i++) host.settle();
	}

	/** Asserts that the top screen shows each text. */
	protected void shows(String... texts) {
		String screen = host.screen();
		for (String t : texts) assertTrue("missing " + t + " in\n" + screen, screen.contains(t));
	}
}
