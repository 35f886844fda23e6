/*
 * Orders PdfObjects by scheme detail number, then by time text, then by title. Each string is
 * lowercased and compared with StringComparatorHelper, and non-PdfObjects compare equal.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class DayTimeComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof PdfObject) {
            PdfObject po1 = (PdfObject) o1;
            PdfObject po2 = (PdfObject) o2;

            // The integer difference gives the sign directly: details 3 and 5 give -2, so the
            // first object sorts earlier.
            int result = po1.getSchemeDetail() - po2.getSchemeDetail();

            // SchemeDetail is the same
            if (result == 0) {
                String s1 = po1.getTime().toLowerCase();
                String s2 = po2.getTime().toLowerCase();

                result = StringComparatorHelper.compare(s1, s2);
                // Time is the same
                if (result == 0) {
                    String t1 = po1.getTitle().toLowerCase();
                    String t2 = po2.getTitle().toLowerCase();

                    result = StringComparatorHelper.compare(t1, t2);
                }
            }

            return result;
        }

        return 0;
    }
}
