/*
 * Draws the left-edge band on interior Sundays of a selected range, tinted like the middle band
 * and with black text, using the day list kept by SelectionDecorator.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.DayOfWeek;

import java.util.List;

public class MiddleLeftEdgeDecorator extends SelectionDecorator {

    public MiddleLeftEdgeDecorator(Context context, List<CalendarDay> dates, int color) {
        super(context, dates, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day_left_edge);
        assert layerDrawable != null;
        GradientDrawable drawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(
                R.id.background_dateShapeItem);
        // The band layer gets the selection colour at alpha 0x1A.
        drawable.setColor(Color.argb(0x1A, Color.red(color),
                Color.green(color), Color.blue(color)));

        // Only checked days show the band; getDrawable returns this state list.
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateDrawable.addState(new int[] {}, createOvalDrawable(Color.TRANSPARENT));

        return layerDrawable;
    }

    @Override
    Drawable getDrawable() {
        return stateDrawable;
    }

    /**
     * Uses the same interior test as MiddleDayDecorator, more than two days and neither end, but
     * only Sunday (ISO value 7) passes. In a Wednesday-to-Tuesday range the Sunday between is
     * drawn, while a Sunday that starts or ends a range is not.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int size = selectedDays.size();
        if(size > 2
                && !day.equals(selectedDays.get(0))
                && !day.equals(selectedDays.get(size - 1))
                && selectedDays.contains(day)) {
            int dayOfWeek = day.getDate().getDayOfWeek().getValue();
            return dayOfWeek == DayOfWeek.SUNDAY.getValue();
        } else {
            return false;
        }
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }
}
