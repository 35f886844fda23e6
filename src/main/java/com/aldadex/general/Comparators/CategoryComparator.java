/*
 * Orders PdfObjects by the name of their first category, case-insensitively. When the
 * abstract-number setting read at construction is on, ties are broken by abstract number.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Object> {

	private boolean useAbsNbr = false;
	
	public CategoryComparator(Global global) {
		useAbsNbr = global.getSL().isUseAbstractNumbers();
	}

	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;

			// Objects with no category come before any that have one, and two without are equal;
			// this also keeps get(0) below from running on an empty list.
			if ((po1.getCategories().size() == 0) && (po2.getCategories().size() == 0)) {
				return 0;
			} else if (po1.getCategories().size() == 0) {
				return -1;
			} else if (po2.getCategories().size() == 0) {
				return 1;
			}

			String s1 = po1.getCategories().get(0).getName();
			String s2 = po2.getCategories().get(0).getName();

			int difference = StringComparatorHelper.compare(s1.toLowerCase(), s2.toLowerCase());

			// Applies only when the names match: two items in "poster" with abstract numbers "12"
			// and "3" order 3 before 12, through the helper's numeric runs.
			if (difference == 0 && useAbsNbr) {
				difference = StringComparatorHelper.compare(po1.getAbstractNbr(), po2.getAbstractNbr());
			}

			return difference;
			
		}
		return 0;
	}
}
