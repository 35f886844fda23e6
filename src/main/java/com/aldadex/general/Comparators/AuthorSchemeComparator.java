/*
 * Orders PdfObjects by the lowercased last-first names of the people shown in their cell, using
 * StringComparatorHelper's natural order; a first argument that is not a PdfObject makes the pair
 * compare equal.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class AuthorSchemeComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;
			
			String s1 = po1.getPeopleToShowInCellLastFirst().toLowerCase();
			String s2 = po2.getPeopleToShowInCellLastFirst().toLowerCase();
			
			return StringComparatorHelper.compare(s1,  s2);
	        
		}
		return 0;
	}
}
