/*
 * Starts the project timer from the Projects list and checks that the screen changes after a wait.
 * It then checks that seconds are formatted as hours, minutes and seconds.
 */
package com.aldadex.general.bonesupport;

import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class BoneSupportTimerTest extends AppTest {
	/** The counter thread outlives the test's app and would toast into the next tests. */
	@After
	public void stopCounter() {
		Global.getAppState().stopCountThread();
	}

	@Test
	public void theTimerOfTheBoneSupportProjectCounts() throws Exception {
		host.tap("Projects");
		host.tap("Bone Support 2015");
		host.tap("Timer");
		host.tap("Start");
		String first = host.screen();
		// Waits past two seconds so the counter ticks at least once before the screen is read
		// again.
		Thread.sleep(2500);
		host.settle();
		shows("== BoneSupportTimer", "Reset", "Step: ");
		assertNotEquals(first, host.screen());
		assertEquals("00:10:00", Global.getAppState().secondsToTimerString(600));
		// 3661 s is 1 h, 1 min and 1 s.
		assertEquals("01:01:01", Global.getAppState().secondsToTimerString(3661));
	}
}
