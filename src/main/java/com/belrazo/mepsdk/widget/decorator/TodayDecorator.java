/*
 * Draws a today background on the current date, but only while that date is not among the selected
 * days; a selected today is left to the selection decorators. It skips the superclass drawable
 * pair: decorate sets the drawable loaded in the constructor directly, and getDrawable and
 * createDrawable return null.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class TodayDecorator extends SelectionDecorator {
    private CalendarDay today;
    private LayerDrawable todayDrawable;

    public TodayDecorator(Context context, List<CalendarDay> selectedDays) {
        super(context, selectedDays);
        this.context = context;
        // The date is read once here, so the decorator keeps the day it was built on.
        this.today = CalendarDay.today();
        this.todayDrawable = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.mxdatepicker_today);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return this.today != null && this.today.equals(day) && !this.selectedDays.contains(this.today);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // There is no super call, so only this background is applied.
        view.setBackgroundDrawable(this.todayDrawable);
    }

    @Override
    Drawable getDrawable() {
        return null;
    }

    @Override
    Drawable createDrawable(Context context) {
        return null;
    }
}
