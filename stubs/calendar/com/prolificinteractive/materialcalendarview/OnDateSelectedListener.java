/*
 * Stand-in for material-calendarview 2.x's OnDateSelectedListener (the 2.x line is not served):
 * only the members this project calls, written from its callers.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
