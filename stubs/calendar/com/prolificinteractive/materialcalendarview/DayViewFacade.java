/*
 * Stand-in for material-calendarview 2.x's DayViewFacade (the 2.x line is not served): only the
 * members this project calls, written from its callers. Collects what decorators set on a day;
 * MaterialCalendarView applies it to the day's view.
 */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    Drawable backgroundDrawable;
    Drawable selectionDrawable;
    final List<Object> spans = new ArrayList<>();

    /** Drawn behind the day in every state. */
    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    /** Drawn for the day's states (checked when selected, pressed). */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    /** A text span over the day's number. */
    public void addSpan(Object span) {
        spans.add(span);
    }
}
