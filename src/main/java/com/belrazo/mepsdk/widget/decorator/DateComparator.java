/*
 * Raw Comparator that orders Calendar objects by time; configureButtons sorts the preselected
 * range with it.
 */
package com.belrazo.mepsdk.widget.decorator;

import java.util.Calendar;
import java.util.Comparator;

public class DateComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareCalendars((Calendar)obj1, (Calendar)obj2);
    }

    public int compareCalendars(Calendar cal1, Calendar cal2) {
        int result = 0;
        // A null on either side gives 0, so null counts as equal to the other value.
        if (cal1 != null && cal2 != null) {
            result = cal1.compareTo(cal2);
        }
        return result;
    }
}
