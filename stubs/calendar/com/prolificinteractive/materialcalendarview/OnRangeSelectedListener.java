/*
 * Stand-in for material-calendarview 2.x's OnRangeSelectedListener (the 2.x line is not served):
 * only the members this project calls, written from its callers.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.List;

public interface OnRangeSelectedListener {
    /** dates: every day of the range, earliest first. */
    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
