/*
 * Stand-in for material-calendarview 2.x's DayViewDecorator (the 2.x line is not served): only
 * the members this project calls, written from its callers.
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
