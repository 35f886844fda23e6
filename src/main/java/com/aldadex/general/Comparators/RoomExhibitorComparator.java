/*
 * Orders PdfObjects whose room names have the form room:floor, first by floor and then by room
 * number. If either name lacks a second part, both are compared as lowercased text via
 * StringComparatorHelper.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomExhibitorComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof PdfObject) {
			PdfObject po1 = (PdfObject) o1;
			PdfObject po2 = (PdfObject) o2;
			
			String r1 = po1.getRoomName();
			String r2 = po2.getRoomName();
			
			String[] arr1 = r1.split(":");
			String[] arr2 = r2.split(":");
			
			// Both parts must parse as integers here, or parseInt throws NumberFormatException.
			// "105:" splits into one part and takes the text branch.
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
				String s1 = po1.getRoomName().toLowerCase();
				String s2 = po2.getRoomName().toLowerCase();
				return StringComparatorHelper.compare(s1, s2);
			}
		}
		return 0;
	}
}
