/*
 * Draws a grey full ring with an arc for progressNum out of maxNum over it, in the colour of the
 * current Status. Each setter stores its value and invalidates, so the next onDraw uses the new
 * value.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing how many of a transaction's steps are done, coloured by the transaction's status.
 */
public class TransactionProgressView extends View {
    public enum Status {
        /**
         * Each status carries an opaque ARGB colour for the progress arc.
         */
        PROGRESS(0xFF1E88E5), DONE(0xFF43A047), CANCEL(0xFFE53935);

        final int color;

        Status(int color) {
            this.color = color;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int maxNum;
    private int progressNum;
    private float startAngle;
    private Status status = Status.PROGRESS;

    public TransactionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and the bounds are inset by that much; e.g. a
        // 100x80 view gets an 8px stroke and bounds from 8,8 to 92,72.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        // With maxNum 0 or less only the grey ring is drawn, which avoids dividing by zero.
        // Otherwise the sweep is capped at a full circle; e.g. 3 of 4 steps sweeps 270 degrees
        // from startAngle.
        if (maxNum > 0) {
            paint.setColor(status.color);
            canvas.drawArc(bounds, startAngle, 360f * Math.min(progressNum, maxNum) / maxNum, false, paint);
        }
    }
}
