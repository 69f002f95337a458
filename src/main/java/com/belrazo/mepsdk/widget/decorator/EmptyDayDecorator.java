/*
 * Decorator that claims no day and draws nothing, serving as a base that supplies oval and ripple
 * drawable helpers to subclasses such as SingleDayDecorator.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class EmptyDayDecorator implements DayViewDecorator {
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
    }

    /**
     * Plain filled oval; its size comes from whatever bounds it is later given.
     */
    protected static Drawable createOvalDrawable(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        return oval;
    }

    /**
     * Ripple in the given colour, confined by an opaque white oval mask so it stays round. Bounds
     * are set explicitly only on Android 5.0. On 5.1 the hotspot narrows to a vertical line
     * through the centre: left 0 and right 100 give x 50.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static Drawable createRippleDrawable(int color, Rect bounds) {
        ColorStateList colors = ColorStateList.valueOf(color);
        Drawable mask = createOvalDrawable(Color.WHITE);
        RippleDrawable res = new RippleDrawable(colors, null, mask);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            res.setBounds(bounds);
        }

        // set the click area for 5.1
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            final int xPivot = (bounds.left + bounds.right) / 2;
            res.setHotspotBounds(xPivot, bounds.top, xPivot, bounds.bottom);
        }
        return res;
    }
}
