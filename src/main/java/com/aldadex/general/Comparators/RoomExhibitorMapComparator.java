/*
 * Applies the same room:floor ordering to the full room strings of MapRoomObjects: floor first,
 * then room number. Names without a second part fall back to lowercased text comparison via
 * StringComparatorHelper.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.MapRoomObject;

import java.util.Comparator;

public class RoomExhibitorMapComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof MapRoomObject) {
			MapRoomObject po1 = (MapRoomObject) o1;
			MapRoomObject po2 = (MapRoomObject) o2;
			
			String r1 = po1.getRoomFull();
			String r2 = po2.getRoomFull();
			
			String[] arr1 = r1.split(":");
			String[] arr2 = r2.split(":");
			
			// "210:1" sorts before "105:2" because floor 1 is lower, even though room 105 is the
			// lower room number.
			if (arr1.length>1 && arr2.length>1) {
				int floor1 = Integer.parseInt(arr1[1]);
				int floor2 = Integer.parseInt(arr2[1]);
				
				if (floor1 != floor2) {
					return floor1-floor2;
				} else {
					int room1 = Integer.parseInt(arr1[0]);
					int room2 = Integer.parseInt(arr2[0]);
					
					return room1-room2;
				}
			} else {
				String s1 = po1.getRoomFull().toLowerCase();
				String s2 = po2.getRoomFull().toLowerCase();
				return StringComparatorHelper.compare(s1, s2);
			}
		}
		return 0;
	}
}
