/*
 * Marks the last day of a selected range with two layers: a faint band in the selection colour
 * behind a solid shape in the full colour. Its selection callbacks only log and defer to
 * SelectionDecorator, which keeps the day list.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

public class SelectedEndDayDecorator extends SelectionDecorator {

    public SelectedEndDayDecorator(Context context, List<CalendarDay> dates, int color) {
        super(context, dates, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context,
                R.drawable.mxdatepicker_end_day);
        assert layerDrawable != null;
        GradientDrawable drawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(
                R.id.background_dateShapeItem);
        // The band layer takes alpha 0x1A; the foreground layer below gets the opaque colour.
        drawable.setColor(Color.argb(0x1A, Color.red(color),
                Color.green(color), Color.blue(color)));

        drawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(
                R.id.forground_dateShapeItem);
        drawable.setColor(color);

        // Only checked days show the layers; getDrawable returns this state list.
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateDrawable.addState(new int[] {}, createOvalDrawable(Color.TRANSPARENT));

        return layerDrawable;
    }

    @Override
    Drawable getDrawable() {
        return stateDrawable;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        Log.d("SelectedEndDayDecorator", "onDateSelected(), date: " + (date != null ? date.toString() : "null") +
                ", selected: " + selected);
        super.onDateSelected(widget, date, selected);
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        Log.d("SelectedEndDayDecorator", "onRangeSelected(), dates size: " +
                (dates != null ? String.valueOf(dates.size()) : "null"));
        super.onRangeSelected(widget, dates);
    }

    /**
     * Needs at least two days, so a one-day range or a single-date selection, which holds at most
     * one entry, never gets the end mark. With days [3, 4, 5] only day 5 matches.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Log.d("SelectedEndDayDecorator", "shouldDecorate" + (day != null ? day.toString() : "null"));
        int size = selectedDays.size();
        return size > 1 && day.equals(selectedDays.get(size - 1));
    }
}
