/*
 * Turns either a live view or a media projection into RGBA frames and hands each frame to the
 * listener. The view path redraws the shared view onto a bitmap every 200 ms, blacks out views of
 * ignored classes, and copies the pixels out. The projection path mirrors the screen into an
 * ImageReader, and the newest image is copied row by row on the main thread. Both paths drop a
 * frame rather than queue it while capture is paused or while the reported network backlog is too
 * large. stopCapture tears down whichever source was started.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Captures a view (redrawn on a timer) or a media projection (through a virtual display) into
 * RGBA frames of 4 bytes per pixel, handed to the listener.
 */
public class MXDSCaptureProvider {
    private static final int CAPTURE_INTERVAL_MS = 200;
    /** while the network holds more unsent bytes than this, frames are skipped */
    private static final int MAX_BUFFERED_SIZE = 2 * 1024 * 1024;

    public interface OnDSCaptureEventListener {
        /**
         * A new direct buffer positioned at 0 is allocated for every frame, so the receiver may
         * keep it.
         */
        void OnScreenCaptured(int width, int height, ByteBuffer buffer);
    }

    private Context mContext;
    private OnDSCaptureEventListener mListener;
    private MXUITimer mTimer;
    private View mSharedView;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    private boolean mPaused;
    /**
     * Holds the last value given to setNetworkBufferedSize until the caller reports again, so a
     * large stale value keeps blocking frames.
     */
    private int mBufferedSize;
    private List<String> mIgnoredViews = new ArrayList<>();
    private Paint mMaskPaint = new Paint();

    public MXDSCaptureProvider(Context context, OnDSCaptureEventListener listener) {
        mContext = context;
        mListener = listener;
        mMaskPaint.setColor(Color.BLACK);
    }

    public void startCaptureView(View sharedView) {
        mSharedView = sharedView;
        mTimer = new MXUITimer();
        mTimer.startTimer(new MXUITimer.OnTimerListener() {
            @Override
            public void onTimer() {
                captureView();
            }
        }, CAPTURE_INTERVAL_MS);
    }

    public void startMediaProjection(MediaProjection mediaProjection) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // With maxImages of 2, acquiring more than two unclosed images fails, which is why every
        // acquired image is closed below.
        mImageReader = ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage drops older queued images so only the newest is copied, and
                // it returns null when nothing is queued.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                if (canSend()) {
                    sendImage(image);
                }
                // Closed whether or not it was sent, so a skipped frame still frees its slot in
                // the reader.
                image.close();
            }
        }, new Handler(Looper.getMainLooper()));
        // AUTO_MIRROR makes the virtual display show the default display's content, at the screen
        // size read above.
        mVirtualDisplay = mediaProjection.createVirtualDisplay("MXDSCapture", dm.widthPixels, dm.heightPixels,
                dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
    }

    public void stopCapture() {
        if (mTimer != null) {
            mTimer.stopTimer();
            mTimer = null;
        }
        // Cleared so captureView returns early if it runs again.
        mSharedView = null;
        if (mVirtualDisplay != null) {
            // The display is released before the reader is closed, so it stops drawing into the
            // reader's surface first.
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    public void setCapturePaused(boolean pause) {
        mPaused = pause;
    }

    /**
     * Views of these classes (full class names) are painted black in view captures.
     */
    public void setIgnoredViews(List<String> viewClasses) {
        // Copied, so later changes to the caller's list have no effect; a null list throws
        // NullPointerException.
        mIgnoredViews = new ArrayList<>(viewClasses);
    }

    public void setNetworkBufferedSize(int bufferedSize) {
        mBufferedSize = bufferedSize;
    }

    private boolean canSend() {
        return !mPaused && mBufferedSize <= MAX_BUFFERED_SIZE;
    }

    private void captureView() {
        View view = mSharedView;
        // A view not yet laid out has zero width or height, which createBitmap rejects, so that
        // tick is skipped.
        if (view == null || !canSend() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        int[] origin = new int[2];
        // The captured view's window position is the origin that ignored views are placed against.
        view.getLocationInWindow(origin);
        // Masking runs after draw and before the copy, so the black boxes cover the drawn pixels
        // in the frame.
        maskIgnoredViews(view, canvas, origin);

        ByteBuffer frame = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(frame);
        // copyPixelsToBuffer leaves the position at the end; rewind returns it to 0 so the
        // listener reads from the first pixel.
        frame.rewind();
        mListener.OnScreenCaptured(bitmap.getWidth(), bitmap.getHeight(), frame);
        // The frame is a separate copy, so the bitmap can be recycled once the listener returns.
        bitmap.recycle();
    }

    private void maskIgnoredViews(View view, Canvas canvas, int[] origin) {
        // Views that are not VISIBLE were not drawn, so they and their children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Matches the exact runtime class name, so a subclass of a listed class is masked only if
        // it is listed too.
        if (mIgnoredViews.contains(view.getClass().getName())) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // For example, origin (0, 72) and a view at (40, 300) give a black box starting at
            // (40, 228) in the bitmap.
            int left = location[0] - origin[0];
            int top = location[1] - origin[1];
            canvas.drawRect(left, top, left + view.getWidth(), top + view.getHeight(), mMaskPaint);
            // The children lie inside the masked box, so they are not visited.
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                maskIgnoredViews(group.getChildAt(i), canvas, origin);
            }
        }
    }

    /**
     * Copies the image row by row, leaving out the padding at the end of each row.
     */
    private void sendImage(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer src = plane.getBuffer();
        // rowStride can exceed width * 4 because of padding; width 1080 with stride 4352 copies
        // 4320 bytes per row and skips 32.
        int rowStride = plane.getRowStride();
        ByteBuffer frame = ByteBuffer.allocateDirect(width * height * 4);
        for (int row = 0; row < height; row++) {
            // The limit is set before the position: with padded rows the new row start lies past
            // the previous row's limit, and position() rejects values above the limit.
            src.limit(row * rowStride + width * 4);
            src.position(row * rowStride);
            frame.put(src);
        }
        // The puts left the position at the end of the frame, so it is rewound for the listener.
        frame.rewind();
        mListener.OnScreenCaptured(width, height, frame);
    }
}
