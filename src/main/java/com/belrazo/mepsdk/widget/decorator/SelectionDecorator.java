/*
 * Abstract base for the range decorators. It keeps the currently selected days, updated by the
 * calendar's single-date and range callbacks. Subclasses pick days in shouldDecorate and supply
 * the drawable that decorate() applies. They build that drawable in createDrawable, which the
 * constructor calls once.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SelectionDecorator implements DayViewDecorator, OnDateSelectedListener, OnRangeSelectedListener {

    protected Context context;
    protected int color = Color.TRANSPARENT;
    protected LayerDrawable layerDrawable;
    protected StateListDrawable stateDrawable;
    protected boolean rangeSelected = false;
    /**
     * Replaced whole by each callback; subclasses read index 0 as the first day and the last index
     * as the final day.
     */
    protected List<CalendarDay> selectedDays;

    /**
     * A non-empty list is kept as given, so later clear and add calls change the caller's list;
     * null or empty gets a fresh list. context and color are set before createDrawable runs
     * because subclasses tint with color there. Fields declared in a subclass are not yet
     * initialised at that point.
     */
    public SelectionDecorator(Context context, List<CalendarDay> dates, int color) {
        if(dates != null && dates.size() > 0) {
            selectedDays = dates;
        } else {
            selectedDays = new ArrayList<CalendarDay>(0);
        }
        this.context = context;
        this.color = color;

        createDrawable(context);
    }

    public SelectionDecorator(Context context, List<CalendarDay> dates) {
        this(context, dates, Color.TRANSPARENT);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(getDrawable());
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Any single-date event replaces the list. A selection leaves exactly that day, and a
        // deselection, such as the neutral button's, leaves it empty.
        selectedDays.clear();
        rangeSelected = false;
        if(selected) {
            selectedDays.add(date);
            if(selectedDays.size() > 1) {
                Collections.sort(selectedDays, new CalendarDayComparator());
            }
        }
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        // Takes the range in the order given; null leaves the list empty.
        selectedDays.clear();
        rangeSelected = true;
        if(dates != null) {
            selectedDays.addAll(dates);
        }
    }

    abstract Drawable createDrawable(Context context);
    abstract Drawable getDrawable();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return false;
    }

    protected Drawable createOvalDrawable(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        return oval;
    }
}
