/*
 * Unit tests that run without the app host. They check how the two name comparators order
 * NameObject values and which section letter the author table gives each name for a first-name or
 * last-name sort. They also check that a name written to JSON and read back as an exhibitor scan
 * keeps its first name and scan time.
 */
package com.aldadex.general.people;

import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.authorView.AuthorTableAdapter;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.objects.NameObject;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class NameRulesTest {
	private static NameObject no(String first, String last) {
		NameObject n = new NameObject();
		n.setFirstName(first);
		n.setLastName(last);
		return n;
	}

	@Test
	public void sortsByFirstOrLastNameWithSectionLetters() {
		// c has an empty first name and a lower-case last name, so it tests both the empty-string
		// case and case handling.
		NameObject a = no("anna", "Öberg"), b = no("Erik", "Berg"), c = no("", "holm");
		List<NameObject> list = new ArrayList<>(Arrays.asList(a, b, c));
		Collections.sort(list, new NameObjectLastComparator());
		// Berg, holm, Öberg: lower-case "holm" still sorts after "Berg", and Ö sorts after h.
		assertEquals(Arrays.asList(b, c, a), list);
		list.remove(c);
		Collections.sort(list, new NameObjectFirstComparator());
		// "anna" comes ahead of "Erik", so the first-name comparator also ignores case.
		assertEquals(a, list.get(0));
		assertEquals("A", AuthorTableAdapter.getSectionKey(a, AuthorSort.FIRST));
		// c has no first name, so the first-name section key falls back to its last name,
		// upper-cased.
		assertEquals("H", AuthorTableAdapter.getSectionKey(c, AuthorSort.FIRST));
		assertEquals("Ö", AuthorTableAdapter.getSectionKey(a, AuthorSort.LAST));
	}

	@Test
	public void aScanReadBackFromItsJSONKeepsItsDate() {
		NameObject scanned = no("Lars", "Ek");
		// The exact millisecond value must come back from the JSON, so no precision is lost.
		scanned.setScanDate(new DateTime(1569916800000L));
		NameObject read = new NameObject();
		read.setAttributesFromExhibitorScan(scanned.toJSON());
		assertEquals("Lars", read.getFirstName());
		assertEquals(1569916800000L, read.getScanDate().getMillis());
	}
}
