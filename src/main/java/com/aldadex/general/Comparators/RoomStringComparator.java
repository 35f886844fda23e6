/*
 * Orders room strings. Those that parse as integers after lowercasing, trimming and removing
 * colons and spaces sort numerically, ahead of all others. The rest compare lowercased with a
 * Swedish collator.
 */
package com.aldadex.general.Comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class RoomStringComparator implements Comparator<String> {
	
	private Collator collator;
	
	public RoomStringComparator() {
		this.collator = Collator.getInstance(new Locale("sv", "SE"));
	}
	
	@Override
	public int compare(String o1, String o2) {

		// Removing spaces as well as colons lets both "1 2" and "12:" read as 12.
		String r1 = o1.toLowerCase().trim().replace(":", "").replace(" ", "");
		String r2 = o2.toLowerCase().trim().replace(":", "").replace(" ", "");

		int i1 = 0;
		int i2 = 0;
		boolean firstIsNumber = false;
		boolean secondIsNumber = false;

		try {
		    i1 = Integer.parseInt(r1);
			firstIsNumber = true;
		} catch(NumberFormatException e) {
		}

		try {
		     i2 = Integer.parseInt(r2);
				secondIsNumber = true;
		} catch(NumberFormatException e) {
		}

		if (firstIsNumber && secondIsNumber) {
			return i1-i2;
		} else if (firstIsNumber && !secondIsNumber) {
			return -1;
		} else if (!firstIsNumber && secondIsNumber) {
			return 1;
		}


		// Non-numeric names compare as the original strings, lowercased, with their spaces and
		// colons kept.
		String r1_name = o1.toLowerCase();
		String r2_name = o2.toLowerCase();
		
        int result = collator.compare(r1_name, r2_name);
        
        if (result != 0) {
        	return result;
        } else {
        	return collator.compare(o1.toLowerCase(), o2.toLowerCase());
        }
	}
}
