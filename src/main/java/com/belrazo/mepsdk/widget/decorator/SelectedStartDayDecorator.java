/*
 * Decorates the day held first in the selected list. createDrawable builds two looks: a state list
 * whose checked state shows a layered shape with a faint background and a full-color foreground,
 * and a plain one-layer shape in the selection color. getDrawable picks between them with the
 * superclass's rangeSelected flag, giving the state list for a range and the plain shape
 * otherwise. onDateSelected only logs before handing on.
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

/**
 * 开始时间段的背景
 */
public class SelectedStartDayDecorator extends SelectionDecorator {
    /**
     * Look used while no range is selected; it is built alongside the state list in
     * createDrawable.
     */
    private LayerDrawable selectedDrawable;

    public SelectedStartDayDecorator(Context context, List<CalendarDay> selectedDays, int color) {
        super(context, selectedDays, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_start_day);
        assert layerDrawable != null;

        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(
                R.id.background_dateShapeItem);
        GradientDrawable forground = (GradientDrawable) layerDrawable.findDrawableByLayerId(
                R.id.forground_dateShapeItem);
        // Alpha 26 makes the background about 10% opaque, while the foreground below keeps the
        // full color.
        background.setColor(
                Color.argb(26, Color.red(color), Color.green(color), Color.blue(color)));
        forground.setColor(color);

        stateDrawable = new StateListDrawable();
        // The checked entry goes first because the empty state set that follows matches any state.
        stateDrawable.addState(new int[]{ android.R.attr.state_checked }, layerDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));

        // mutate() gives this instance its own drawable state, so coloring its first layer does
        // not change other drawables loaded from the same resource.
        selectedDrawable = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.mxdatepicker_selected_day)
                .mutate();
        ((GradientDrawable) selectedDrawable.getDrawable(0)).setColor(color);
        return layerDrawable;
    }

    @Override
    Drawable getDrawable() {
        return rangeSelected ? stateDrawable : selectedDrawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The size check keeps get(0) from failing on an empty selection.
        return selectedDays.size() > 0 && day.equals(selectedDays.get(0));
    }

    @Override
    public void onDateSelected(
            MaterialCalendarView widget,
            CalendarDay date,
            boolean selected) {
        Log.d("SelectedStartDayDecorator", "onDateSelected(), date: "
                + (date != null ? date.toString() : "null") + ", selected: " + selected);
        super.onDateSelected(widget, date, selected);
    }
}
