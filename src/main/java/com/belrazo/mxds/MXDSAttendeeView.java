/*
 * Holds two pairs of a direct buffer and an ARGB_8888 bitmap of the same size: native writes into
 * the buffers, and onDraw reads the bitmaps. The create methods must run before the render and
 * cursor calls, which do nothing while their bitmap is null. Render, cursor and percent updates
 * use postInvalidate, so they may arrive from a non-UI thread while drawing happens on the UI
 * thread.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Shows the shared screen to an attendee. Native writes RGBA pixels into the monitor and cursor
 * buffers made here and then reports the dirty region or the cursor position; the view copies
 * the buffer into its bitmap and draws the screen scaled to fit, centred, with the cursor on top.
 */
public class MXDSAttendeeView extends View {
    private ByteBuffer mMonitorBuffer;
    private Bitmap mMonitorBitmap;
    private ByteBuffer mCursorBuffer;
    private Bitmap mCursorBitmap;
    private Rect mCursorRect;
    /**
     * Starts at 100 so no percentage is drawn until a lower value arrives.
     */
    private int mDataPercent = 100;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MXDSAttendeeView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public ByteBuffer createMonitorBuffer(int width, int height) {
        mMonitorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Four bytes per pixel matches ARGB_8888, so the buffer holds exactly one frame; 1280 x
        // 720 gives 3,686,400 bytes. Each call replaces both the bitmap and the buffer.
        mMonitorBuffer = ByteBuffer.allocateDirect(width * height * 4);
        return mMonitorBuffer;
    }

    public ByteBuffer createCursorBuffer(int width, int height) {
        mCursorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCursorBuffer = ByteBuffer.allocateDirect(width * height * 4);
        return mCursorBuffer;
    }

    public void renderMonitorRect(Rect dirtyRect) {
        if (mMonitorBitmap == null) {
            return;
        }
        // copyPixelsFromBuffer reads from the buffer's position and advances it, so without the
        // rewind the next copy would start at the end and fail. The whole frame is copied each
        // time, whatever dirtyRect covers.
        mMonitorBuffer.rewind();
        mMonitorBitmap.copyPixelsFromBuffer(mMonitorBuffer);
        postInvalidate();
    }

    public void moveCursorRect(Rect cursorRect) {
        if (mCursorBitmap == null) {
            return;
        }
        mCursorBuffer.rewind();
        mCursorBitmap.copyPixelsFromBuffer(mCursorBuffer);
        // The rect is drawn inside the scaled canvas, so it is in shared-screen pixels, not view
        // pixels.
        mCursorRect = cursorRect;
        postInvalidate();
    }

    /**
     * How much of the shared screen has arrived; below 100 the percentage is shown.
     */
    public void OnDSDataPercent(int percent) {
        // There is no clamping: any value of 100 or more hides the text.
        mDataPercent = percent;
        postInvalidate();
    }

    /**
     * Called after the view was added to a new container: lays out and draws again there.
     */
    public void recheckChild() {
        requestLayout();
        invalidate();
    }

    public int getAttendeeViewWidth() {
        return mMonitorBitmap != null ? mMonitorBitmap.getWidth() : 0;
    }

    public int getAttendeeViewHeight() {
        return mMonitorBitmap != null ? mMonitorBitmap.getHeight() : 0;
    }

    /**
     * A copy of the shared screen as last rendered, or null before sharing info arrived.
     */
    public Bitmap getAttendeeBitmap() {
        // Returns a separate bitmap, so later frames copied into mMonitorBitmap do not change what
        // the caller holds.
        return mMonitorBitmap != null ? mMonitorBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMonitorBitmap != null) {
            // Fits inside the view while keeping the aspect ratio. A 1280 x 720 screen in a 1080 x
            // 1920 view gives scale 0.84375, so it is drawn at 1080 x 607.5 and shifted down by
            // (1920 - 607.5) / 2 = 656.25 px.
            float scale = Math.min(getWidth() / (float) mMonitorBitmap.getWidth(),
                    getHeight() / (float) mMonitorBitmap.getHeight());
            canvas.save();
            canvas.translate((getWidth() - mMonitorBitmap.getWidth() * scale) / 2,
                    (getHeight() - mMonitorBitmap.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(mMonitorBitmap, 0, 0, mPaint);
            if (mCursorBitmap != null && mCursorRect != null) {
                canvas.drawBitmap(mCursorBitmap, null, mCursorRect, mPaint);
            }
            canvas.restore();
        }
        if (mDataPercent < 100) {
            // The baseline is at the centre, so the text sits just above it, over the shared
            // screen.
            canvas.drawText(mDataPercent + "%", getWidth() / 2f, getHeight() / 2f, mTextPaint);
        }
    }
}
