/*
 * Case-insensitive natural ordering, done by lowercasing both strings before
 * StringComparatorHelper compares them.
 */
package com.aldadex.general.Comparators;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {
	
	@Override
	public int compare(String o1, String o2) {
		return StringComparatorHelper.compare(o1.toLowerCase(), o2.toLowerCase());
	}
}
