/*
 * Keeps a clamped fraction and, on each draw, paints a rectangle covering that share of the width
 * from the left edge.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.branding.BrandingConfig;

/**
 * A thin bar filled from the left in the branding colour to the given fraction (0..1).
 */
public class ProgressLineView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is read once when the view is created, so later branding changes do not reach
        // an existing view.
        paint.setColor(BrandingConfig.getInstance().getBrandingColor());
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped; for example, 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At a width of 200 px and progress 0.25, 50 px are filled.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
