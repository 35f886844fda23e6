/*
 * Orders PdfObject or ExhibitorObject items by title, ignoring case, by lowercasing both titles
 * and handing them to StringComparatorHelper.compare.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class TitleComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		// The type of the first argument decides the cast used for both arguments.
		if (o1 instanceof PdfObject) {
			String s1 = ((PdfObject) o1).getTitle().toLowerCase();
			String s2 = ((PdfObject) o2).getTitle().toLowerCase();
			return StringComparatorHelper.compare(s1, s2);
		} else if (o1 instanceof ExhibitorObject) {
			String s1 = ((ExhibitorObject) o1).getTitle().toLowerCase();
			String s2 = ((ExhibitorObject) o2).getTitle().toLowerCase();
			return StringComparatorHelper.compare(s1, s2);
		}
		// Objects of any other type compare as equal.
		return 0;
	}
}
