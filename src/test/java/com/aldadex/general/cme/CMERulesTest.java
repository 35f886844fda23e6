/*
 * Checks how CME self-tests and projects parse and format their dates, using dictionaries built by
 * dic. dic always sets 1.5 points and leaves out ends when given null.
 */
package com.aldadex.general.cme;

import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.dd.plist.NSDictionary;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CMERulesTest {
	private static NSDictionary dic(String starts, String ends) {
		NSDictionary d = new NSDictionary();
		d.put("points", 1.5);
		d.put("starts", starts);
		if (ends != null) d.put("ends", ends);
		return d;
	}

	@Test
	public void aSelfTestOpensAndClosesToTheMinute() {
		// Fixes the locale so the month formats as "Oct".
		Locale.setDefault(Locale.UK);
		CMESelfTest t = new CMESelfTest(dic("2019-10-01 09:00", "2019-10-01 10:30"));
		// 09:00 to 10:30 is 90 minutes, which is 5,400,000 ms.
		assertEquals(90 * 60000, t.getEnds().getTime() - t.getStarts().getTime());
		assertEquals(1.5, t.getPoints(), 0);
		assertEquals("09:00 - 10:30, 1 Oct 2019", t.getDateSpan());
		assertNull(new CMESelfTest(dic("2019-10-01 09:00", null)).getEnds());
		// A start without a time does not fit the minute format, so the start is null.
		assertNull(new CMESelfTest(dic("2019-10-01", "2019-10-01 10:30")).getStarts());
	}

	@Test
	public void aProjectSpansItsDays() {
		Locale.setDefault(Locale.UK);
		assertEquals("1-2 Oct 2019", new CMEProject(dic("2019-10-01", "2019-10-02")).getDateSpan());
		assertEquals("1 Oct 2019", new CMEProject(dic("2019-10-01", "2019-10-01")).getDateSpan());
		// When the dates fall in different months, the span is the two ISO dates joined by a dash.
		assertEquals("2019-09-30 - 2019-10-02", new CMEProject(dic("2019-09-30", "2019-10-02")).getDateSpan());
	}
}
