/*
 * Natural-order comparison shared by the comparators. Each string is cut into runs that are all
 * digits or all non-digits. Paired runs compare as integers, or otherwise with a Swedish collator,
 * and the first difference decides.
 */
package com.aldadex.general.Comparators;

import java.math.BigInteger;
import java.text.Collator;
import java.util.Locale;

public class StringComparatorHelper {
	
	private static Collator collator = Collator.getInstance(new Locale("sv", "SE"));
	
	public static int compare(String s1, String s2) {
		// A string equal to "#" sorts after every other string.
		if (s1.equals("#") && s2.equals("#")) {
			return 0;
		}  else if (s1.equals("#"))  {
			return 1;
		} else if (s2.equals("#")) {
			return -1;
		}
		
		int thisMarker = 0;
		int thatMarker = 0;
		int s1Length = s1.length();
		int s2Length = s2.length();
		
		while (thisMarker < s1Length && thatMarker < s2Length) {
			char thisCh = s1.charAt(thisMarker);
			char thatCh = s2.charAt(thatMarker);
			
			// The buffers are sized to the whole string, and their unused tail stays as zero
			// chars; trim removes these before BigInteger parses a numeric run.
			char[] thisChunk = new char[s1Length];
			char[] thatChunk = new char[s2Length];
			
			int thisChunkLength = 0;
			
			do { 
				thisChunk[thisChunkLength++] = thisCh; 
				thisMarker++;
				
				if (thisMarker < s1Length) {
					thisCh = s1.charAt(thisMarker); 
					if (Character.isDigit(thisCh) != Character.isDigit(thisChunk[0])) {
						break; 
					} 
				} else {
					break; 
				}
				
			} while (true);
			
			int thatChunkLength = 0;
			
			do { 
				thatChunk[thatChunkLength++] = thatCh; 
				thatMarker++;
				if (thatMarker < s2Length) { 
					thatCh = s2.charAt(thatMarker); 
					if (Character.isDigit(thatCh) != Character.isDigit(thatChunk[0])) {
						break; 
					} 
				} else {
					break; 
				}
				
			} while (true);
			
			String a = new String(thisChunk);
			String b = new String(thatChunk);
			
			int result = 0;
			
			// Numeric runs use BigInteger, so long digit runs cannot overflow. For "item10"
			// against "item9", "item" ties, then 10 > 9 gives a positive result.
			if (Character.isDigit(thisChunk[0]) && Character.isDigit(thatChunk[0])) {
				BigInteger thisNumber = new BigInteger(a.trim());
				BigInteger thatNumber = new BigInteger(b.trim());
				result = thisNumber.compareTo(thatNumber);
			} else { 
				result = collator.compare(a, b);
			}
			
			if (result != 0) { 
				return result;
			}
		}
		
		// If all paired runs are equal and one string runs out first, the shorter string sorts
		// first.
		return s1Length - s2Length;
	}
}
