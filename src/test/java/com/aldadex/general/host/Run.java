package com.aldadex.general.host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): mvn -q test -Dtest=Run [-Ddata=DIR] [-Dsteps="Program;back;..."].
 * Starts the stand-in server, launches the app and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Run {
	@BeforeClass
	public static void server() throws Exception {
		Host.startServer(System.getProperty("data", "stubs/server/data"));
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.launch();
		System.out.println(host.screen());
		String steps = System.getProperty("steps", "");
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			System.out.println("> " + step);
			host.step(step.trim());
			System.out.println(host.screen());
		}
	}
}
