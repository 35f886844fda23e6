/*
 * Orders PdfObjects by the author's last-first name, lowercased and compared with
 * StringComparatorHelper's natural order, so digit runs compare as numbers; anything that is not a
 * PdfObject compares as equal.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class AuthorComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {

        if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;

            String s1 = po1.getAuthorLastFirst().toLowerCase();
            String s2 = po2.getAuthorLastFirst().toLowerCase();

            return StringComparatorHelper.compare(s1, s2);
		}

        return 0;

	}

}
