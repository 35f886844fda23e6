/*
 * Orders Notes so any with id "-1" come first, then by id text, then by lowercased type name,
 * using a Swedish collator for both.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.Note;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NoteComparator implements Comparator<Note> {

	private Collator collator;

	public NoteComparator() {
		this.collator = Collator.getInstance(new Locale("sv", "SE"));
	}

	@Override
	public int compare(Note o1, Note o2) {
		if (o1.getNoteId().equals("-1") && !o2.getNoteId().equals("-1")) {
	    	return -1;
	    } else if (o2.getNoteId().equals("-1") && !o1.getNoteId().equals("-1")) {
	    	return 1;
	    } else {
	        // Ids compare as text, not numbers, so "10" sorts before "9".
	        int result = collator.compare(o1.getNoteId(), o2.getNoteId());
	        
	        if (result != 0) {
	        	return result;
	        } else {
	        	return collator.compare(o1.getTypeName().toLowerCase(Locale.getDefault()), o2.getTypeName().toLowerCase(Locale.getDefault()));
	        }
        }
	}
}
