/*
 * Declares the desktop-sharing contract as abstract methods, so callers code against this type
 * while a subclass does the work. Loading the class initialises tracing and then loads the native
 * mxds library, before any instance exists. Session operations report their outcome through an
 * ApiCallback, while the capture start methods return success directly as a boolean.
 */
package com.belrazo.mxds;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXTracer;

import java.util.List;

/**
 * Desktop sharing: a presenter starts a session and captures a view or the screen, attendees
 * join it and see the shared screen in their view container. MXDSProvider is the implementation.
 */
public abstract class DSProvider {
    static {
        // Runs once, when the class is initialised: tracing first, then System.loadLibrary, which
        // throws UnsatisfiedLinkError if the library cannot be found and so fails the class load.
        MXTracer.init();
        System.loadLibrary("mxds");
    }

    public abstract void cleanup();

    public abstract void startDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback listener);

    public abstract void joinDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback listener);

    public abstract void stopDSConference(ApiCallback listener);

    public abstract void requestStopPresenter(ApiCallback listener);

    public abstract String getDsId();

    public abstract boolean startCaptureView(View sharedView);

    public abstract boolean startMediaProjection(MediaProjection mediaProjection);

    public abstract void setViewContainer(ViewGroup viewContainer);

    public abstract void pauseCapture(boolean pause);

    public abstract void setIgnoredViews(List<String> viewClasses);

    public abstract void refreshSharing();

    public abstract Bitmap getAttendeeBitmap();

    public abstract void sendAnnotationCommand(int type, int lineColor, int lineWidth, List<Point> points);
}
