/*
 * Orders MapRoomObjects by exhibitor name through StringComparatorHelper with no lowercasing, so
 * case is left to the Swedish collator; non-MapRoomObjects compare equal.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.MapRoomObject;

import java.util.Comparator;

public class RoomExhibitorNameMapComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof MapRoomObject) {
			MapRoomObject po1 = (MapRoomObject) o1;
			MapRoomObject po2 = (MapRoomObject) o2;
			
			String r1 = po1.getExhibitorName();
			String r2 = po2.getExhibitorName();

			return StringComparatorHelper.compare(r1, r2);
		}
		return 0;
	}

}
