/*
 * Orders PdfObjects by last-first author name with a Swedish collator and no lowercasing, so the
 * collator itself decides how case differences rank.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AuthorsComparator implements Comparator<PdfObject> {
	
	private Collator collator;
	
	public AuthorsComparator() {
		 // Built once per comparator and reused for every compare call.
		 this.collator = Collator.getInstance(new Locale("sv", "SE"));
	}
	
	@Override
	public int compare(PdfObject p1, PdfObject p2) {
		String s1 = p1.getAuthorLastFirst();
		String s2 = p2.getAuthorLastFirst();
		return collator.compare(s1, s2);
	}
}
