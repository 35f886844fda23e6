/*
 * Orders NameObjects by last-first name, lowercased, through StringComparatorHelper. Each
 * favorited entry's key gets a leading space before comparing, so it differs from an unfavorited
 * entry with the same name.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

public class NameObjectLastComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof NameObject) {
			NameObject no1 = (NameObject) o1;
			NameObject no2 = (NameObject) o2;
			
			String s1 = no1.getLastFirstName().toLowerCase();
			String s2 = no2.getLastFirstName().toLowerCase();
				
			if (no1.isFavorited()) {
				s1 = " " + s1;
			}
				
			if (no2.isFavorited()) {
				s2 = " " + s2;
			}
			
			return StringComparatorHelper.compare(s1,  s2);
		}
		return 0;
	}

}
