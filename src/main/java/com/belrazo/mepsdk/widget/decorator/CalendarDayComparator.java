/*
 * Raw Comparator that orders CalendarDay values by date, usable with Collections.sort on an
 * untyped list.
 */
package com.belrazo.mepsdk.widget.decorator;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Comparator;

public class CalendarDayComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        // Arguments of any other type throw ClassCastException at this cast.
        return compareDays((CalendarDay)obj1, (CalendarDay)obj2);
    }

    /**
     * Orders days by date; the same day compares as 0.
     */
    public int compareDays(CalendarDay day1, CalendarDay day2) {
        return day1.isBefore(day2) ? -1 : (day2.isBefore(day1) ? 1 : 0);
    }
}
