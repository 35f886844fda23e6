/*
 * Orders PdfObjects by time text and then by title, both lowercased and compared with
 * StringComparatorHelper. So "9:30" precedes "10:00", because the digit runs compare as numbers.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class TimeComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;
			
			String s1 = po1.getTime().toLowerCase();
			String s2 = po2.getTime().toLowerCase();

			int i = StringComparatorHelper.compare(s1, s2);

			if (i != 0) {
				return i;
			} else {
				s1 = po1.getTitle().toLowerCase();
				s2 = po2.getTitle().toLowerCase();
				return StringComparatorHelper.compare(s1, s2);
			}
		}
		return 0;
	}
}
