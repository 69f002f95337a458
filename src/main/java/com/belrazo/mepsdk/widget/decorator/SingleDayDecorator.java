/*
 * Gives every calendar day the same state-driven selection drawable, so the checked day shows a
 * shape filled with the selection colour and a pressed day shows a ripple or oval. shouldDecorate
 * always returns true, leaving the drawable's states to do the choosing.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.os.Build;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SingleDayDecorator extends EmptyDayDecorator {
    private Context context;
    private StateListDrawable stateDrawable;
    private int color;

    public SingleDayDecorator(Context context, int color) {
        this.context = context;
        this.color = color;

        // mutate() gives this drawable its own state, so tinting layer 0 does not change other
        // users of the same resource.
        LayerDrawable layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context,
                R.drawable.mxdatepicker_selected_day).mutate();
        GradientDrawable drawable = (GradientDrawable)layerDrawable.getDrawable(0);
        drawable.setColor(this.color);

        Rect rect = layerDrawable.getBounds();

        stateDrawable = new StateListDrawable();

        // StateListDrawable uses the first matching entry, so checked beats pressed and the empty
        // set, added last, is the fallback.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);

        // Ripples need Lollipop; older versions show a solid oval while pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, createRippleDrawable(this.color, rect));
        } else {
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, createOvalDrawable(this.color));
        }

        stateDrawable.addState(new int[] {}, createOvalDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(stateDrawable);
    }
}
