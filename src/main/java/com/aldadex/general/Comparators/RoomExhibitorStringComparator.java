/*
 * Lets bare room strings sort like PdfObject rooms: on every call, each string is wrapped in a
 * Room on a new PdfObject and both are passed to RoomExhibitorComparator.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Room;

import java.util.Comparator;

public class RoomExhibitorStringComparator implements Comparator<String> {
	
	@Override
	public int compare(String o1, String o2) {

		PdfObject po1 = new PdfObject();
		po1.setRoom(new Room(-1, o1, ""));
		PdfObject po2 = new PdfObject();
		po2.setRoom(new Room(-1, o2, ""));
		
		RoomExhibitorComparator roomComparator = new RoomExhibitorComparator();
		return roomComparator.compare(po1, po2);
	}
}
