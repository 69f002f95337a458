/*
 * Marks a selected day that falls on a Saturday and sits strictly inside the selection, so never
 * its first or last entry. Such a day gets black text and a tinted background while it is checked.
 * createDrawable loads a layered shape, tints its background layer with a faint form of the
 * selection color, and wraps it in a state list. getDrawable hands out that state list, not the
 * layer that createDrawable returns.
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

/**
 * 中间时间段右侧边缘view
 */
public class MiddleDayRightEdgeDecorator extends SelectionDecorator {
    public MiddleDayRightEdgeDecorator(Context context, List<CalendarDay> selectedDays, int color) {
        super(context, selectedDays, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.mxdatepicker_middle_day_right_edge);
        assert layerDrawable != null;

        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(
                R.id.background_dateShapeItem);
        // Alpha 26 of 255 keeps the color's red, green and blue and makes it about 10% opaque; for
        // example 0xFF2196F3 becomes 0x1A2196F3.
        background.setColor(
                Color.argb(26, Color.red(color), Color.green(color), Color.blue(color)));

        stateDrawable = new StateListDrawable();
        // The checked entry must come before the empty state set, which matches every state;
        // listed the other way round, the checked look would never show.
        stateDrawable.addState(new int[]{ android.R.attr.state_checked }, layerDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));
        return layerDrawable;
    }

    @Override
    Drawable getDrawable() {
        return stateDrawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int size = selectedDays.size();
        // More than two entries are needed for any day to lie between the first and the last. With
        // only Friday and Saturday selected nothing matches, while with Thursday to Sunday
        // selected only the Saturday does.
        return size > 2 &&
                !day.equals(selectedDays.get(0)) &&
                !day.equals(selectedDays.get(size - 1)) &&
                selectedDays.contains(day) &&
                day.getDate().getDayOfWeek().getValue() == DayOfWeek.SATURDAY.getValue();
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        // The span is added after the superclass's decoration, so the day's text is black on top
        // of it.
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }
}
