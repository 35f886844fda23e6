/*
 * Orders PdfObjects by institution name, lowercased and compared with StringComparatorHelper so
 * digit runs compare as numbers; non-PdfObjects compare equal.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class InstitutionComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;
					
			String s1 = po1.getInstitution().toLowerCase();
			String s2 = po2.getInstitution().toLowerCase();
	
			return StringComparatorHelper.compare(s1, s2);
		}
		return 0;
	}
}
