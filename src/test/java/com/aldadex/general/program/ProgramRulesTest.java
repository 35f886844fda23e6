/*
 * Tests PdfObject rules on the sample scheme file without starting the app. They cover the ongoing
 * check for a given day and time, category filtering, and TimeComparator order.
 */
package com.aldadex.general.program;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.objects.PdfObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the programme screens, on the sample scheme (ids 100, 101, 102, 103 on day 0, 201 on day 1). */
public class ProgramRulesTest {
	/**
	 * Parses the plist from a path relative to the working directory and wraps each dictionary as
	 * a PdfObject in file order.
	 */
	private static List<PdfObject> scheme() throws Exception {
		NSArray arr = (NSArray) PropertyListParser.parse(new File("stubs/server/data/servers/project_456_2019_10_01/scheme.plist"));
		List<PdfObject> list = new ArrayList<>();
		for (int i = 0; i < arr.count(); i++) list.add(new PdfObject((NSDictionary) arr.objectAtIndex(i)));
		return list;
	}

	@Test
	public void ongoingMeansTheSameDayFromStartUntilBeforeTheEnd() throws Exception {
		PdfObject workshop = scheme().get(3);
		// The asserts fix the workshop's window: true on day 1 at 13:00, false at 12:59 and at
		// 14:30, and false on day 0.
		assertTrue(workshop.isOngoing(1, 13, 0, false));
		// With the last argument true, the time is given as minutes in the minute argument:
		// 14*60+29 = 869, that is 14:29, the last minute still ongoing.
		assertTrue(workshop.isOngoing(1, 0, 14 * 60 + 29, true));
		assertFalse(workshop.isOngoing(0, 13, 30, false));
		assertFalse(workshop.isOngoing(1, 14, 30, false));
		assertFalse(workshop.isOngoing(1, 12, 59, false));
	}

	@Test
	public void categoryFilterAndTimeThenTitleOrder() throws Exception {
		List<PdfObject> list = scheme();
		List<Integer> research = new ArrayList<>();
		for (PdfObject p : list) if (p.hasCategory(2)) research.add(p.getId());
		// Only 102 and 201 carry category 2.
		assertEquals("[102, 201]", research.toString());
		list.sort(new TimeComparator());
		List<Integer> ids = new ArrayList<>();
		for (PdfObject p : list) ids.add(p.getId());
		// 101 sorts ahead of 100, so ties are not broken by id.
		assertEquals("[101, 100, 102, 103, 201]", ids.toString());
	}
}
