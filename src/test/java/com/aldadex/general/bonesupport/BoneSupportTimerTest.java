package com.aldadex.general.bonesupport;

import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertNotEquals;

public class BoneSupportTimerTest extends AppTest {
	@Test
	public void theTimerOfTheBoneSupportProjectCounts() throws Exception {
		host.tap("Projects");
		host.tap("Bone Support 2015");
		// the app restarts with the chosen project kept, as after a new process start
		Global.getAppState().onCreate();
		host = new Host();
		host.launch();
		host.tap("Projects");
		host.tap("Bone Support 2015");
		host.tap("Timer");
		host.tap("Start");
		String first = host.screen();
		Thread.sleep(2500);
		host.settle();
		shows("== BoneSupportTimer", "Reset", "Step: ");
		assertNotEquals(first, host.screen());
	}
}
