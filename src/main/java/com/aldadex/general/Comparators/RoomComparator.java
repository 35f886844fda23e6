/*
 * Orders PdfObjects by room. Names that are whole numbers once trimmed and stripped of colons sort
 * numerically, ahead of all other names. The rest compare by lowercased name through
 * StringComparatorHelper, and time breaks ties.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;

			// For example " 12: " becomes "12" and parses, while "hall a" fails to parse and stays
			// non-numeric.
			String r1 = po1.getRoomName().toLowerCase().trim().replace(":", "");
			String r2 = po2.getRoomName().toLowerCase().trim().replace(":", "");

			int i1 = 0;
			int i2 = 0;
			boolean firstIsNumber = false;
			boolean secondIsNumber = false;

			try {
			    i1 = Integer.parseInt(r1);
				firstIsNumber = true;
			} catch(NumberFormatException e) {
			}

			try {
			     i2 = Integer.parseInt(r2);
					secondIsNumber = true;
			} catch(NumberFormatException e) {
			}

			if (firstIsNumber && secondIsNumber) {
				return i1-i2;
			} else if (firstIsNumber && !secondIsNumber) {
				return -1;
			} else if (!firstIsNumber && secondIsNumber) {
				return 1;
			}
			
			// The text fallback uses the untrimmed name with its colons kept.
			String s1 = po1.getRoomName().toLowerCase();
			String s2 = po2.getRoomName().toLowerCase();

			int result = StringComparatorHelper.compare(s1, s2);
			
			if (result == 0) {
				s1 = po1.getTime().toLowerCase();
				s2 = po2.getTime().toLowerCase();
				return StringComparatorHelper.compare(s1, s2);
			} else {
				return result;
			}
		}
		return 0;
	}
}
