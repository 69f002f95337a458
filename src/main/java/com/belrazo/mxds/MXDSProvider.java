/*
 * Connects a native screen-sharing session to Android. The constructor creates a native provider,
 * and the stored handle is passed to native start, join, stop and request-stop calls. When one of
 * these returns PENDING_CALL, the caller's ApiCallback is parked in a field. The public
 * onDSConference* methods later resolve those parked callbacks, forward status and errors to the
 * OnDSEventListener, and feed a lazily created MXDSAttendeeView that draws received frames and the
 * remote cursor. Outgoing frames come from an MXDSCaptureProvider and reach native on the main
 * thread, and a zero handle marks the provider as unusable.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class MXDSProvider extends DSProvider {
    private static final String TAG = MXDSProvider.class.getSimpleName();

    private Context              mContext;
    private OnDSEventListener    mDSProviderCallback;
    /**
     * Non-null only while a capture runs. Both capture starters refuse while it is set, and
     * stopDSConference stops and clears it.
     */
    private MXDSCaptureProvider  mCaptureProvider;
    /**
     * Created by the first onDSConferenceSharingInfo and never cleared in this class.
     * setViewContainer moves it into whichever container is set later.
     */
    private MXDSAttendeeView     mAttendeeView;
    /**
     * Each slot holds the caller of an operation whose native call returned PENDING_CALL, until
     * the matching onDSConference* reply or clearPendingApiCallbacks resolves it. Start, join and
     * request-stop refuse while any slot is set, while stop checks only its own slot.
     */
    private ApiCallback          mStartJoinApiCallback;
    private ApiCallback          mRequestStopApiCallback;
    private ApiCallback          mStopApiCallback;

    private ViewGroup            mViewContainer;   //view container to add session view.
    /**
     * Config of the last start or join. getDsId reads its dsId, which a start clears and a
     * successful onDSConferenceStartDS fills in.
     */
    private MXDSConfConfig       mDSConfConfig;

    /**
     * Main-looper handler made on the first captured frame and nulled when capture stops, so each
     * capture session creates its own.
     */
    private Handler              mCaptureHandler;

    /**
     * Zero means native creation failed or cleanup has destroyed it. Native calls from capture and
     * the capture starters check it first.
     */
    private long                 mNativeProviderHandle;


    private void outputServerClientLog(String log) {
        MXTracer.outputServerLog(TAG, log);
    }

    private void outputClientLog(String log) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, log);
    }

    /**
     * Fails with an exception instead of leaving a half-built provider: the library must be found
     * through a BaseDexClassLoader, and NCreateNativeProvider must return a non-zero handle.
     */
    public MXDSProvider(Context context, OnDSEventListener listener) throws Exception{
        mContext = context;
        mDSProviderCallback = listener;

        // Find so library path
        String libMXDSPath = null;
        ClassLoader classloader = context.getClassLoader();
        if (classloader instanceof BaseDexClassLoader) {
            libMXDSPath = ((BaseDexClassLoader) classloader)
                    .findLibrary("mxds");
            if (libMXDSPath==null) {
                throw new Exception("Can not find libmxds.so!");
            }

            File MXDSFile = new File(libMXDSPath);
            outputClientLog("path of libmxds.so=" + MXDSFile.getPath());
            // Native receives the directory that holds the library, not the file path itself.
            mNativeProviderHandle = NCreateNativeProvider(context,
                    MXDSFile.getParent());
        } else {
            throw new Exception("Class loader not BaseDexClassLoader");
        }

        if (mNativeProviderHandle == 0) {
            Log.e(TAG, "Can't create Native DSProivder Object");
            throw new Exception("Can't create Native DSProivder Object");
        }


    }

    /**
     * Resolves every parked callback with err, and calls onSuccess only when err is NO_ERROR. It
     * returns true if at least one was pending. All three fields are copied and nulled before any
     * callback runs, so a callback that starts a new operation finds free slots and cannot be
     * resolved twice. The request-stop callback is resolved first, then start/join, then stop.
     */
    private boolean clearPendingApiCallbacks(DSErrorCode err) {
        outputClientLog("clearPendingApiCallbacks errorCode=" + err);
        outputServerClientLog("clearPendingApiCallbacks errorCode=" + err);

        boolean bRet = false;
        ApiCallback currRequestStopApiCallback = mRequestStopApiCallback;
        ApiCallback currStartJoinApiCallback = mStartJoinApiCallback;
        ApiCallback currStopApiCallback = mStopApiCallback;

        mStartJoinApiCallback = null;
        mStopApiCallback = null;
        mRequestStopApiCallback = null;

        if (currRequestStopApiCallback != null) {
            bRet = true;
            if (err == DSErrorCode.NO_ERROR) {
                currRequestStopApiCallback.onSuccess();
            } else {
                currRequestStopApiCallback.onFailed(err);
            }
        }
        if (currStartJoinApiCallback != null) {
            bRet = true;
            if (err == DSErrorCode.NO_ERROR) {
                currStartJoinApiCallback.onSuccess();
            } else {
                currStartJoinApiCallback.onFailed(err);
            }
        }
        if (currStopApiCallback != null) {
            bRet = true;
            if (err == DSErrorCode.NO_ERROR) {
                currStopApiCallback.onSuccess();
            } else {
                currStopApiCallback.onFailed(err);
            }
        }

        outputServerClientLog("clearPendingApiCallbacks bRet=" + bRet);
        return bRet;
    }

    /**
     * Safe to call more than once: the handle is zeroed after the stop, so later calls return
     * early. Capture runnables already queued then skip native.
     */
    @Override
    public void cleanup() {
        outputServerClientLog("cleanup start this=" + this + " mNativeProviderHandle="+ mNativeProviderHandle);
        if (mNativeProviderHandle == 0) {
            outputClientLog("cleanup already called, return directly");
            return;
        }
        long currNativeProviderHandle = mNativeProviderHandle;

        // Stop is issued without a callback while the handle is still valid, so native receives
        // the stop before it is destroyed.
        stopDSConference(null);
        mNativeProviderHandle = 0;
        NDestroyNativeProvider(currNativeProviderHandle);

        // Fails with INVALID_STATE any callback still parked, including one parked by an earlier
        // stopDSConference.
        clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);

        // After this, later onDSConference* notifications reach no listener. The attendee view is
        // left in place.
        mDSProviderCallback = null;
        mCaptureProvider = null;
        mViewContainer = null;
        mCaptureHandler = null;
        outputServerClientLog("cleanup end this=" + this);
        System.gc();
    }

    @Override
    public void startDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback listener) {
        outputServerClientLog("startDSConference config=" + config.toString());
        // Without a callback nothing starts, since there would be nowhere to report the result.
        if (listener == null) {
            outputServerClientLog("startDSConference invalid callback");
            return;
        }

        // Start is refused while any operation is parked, a pending stop included.
        if (mStartJoinApiCallback != null || mStopApiCallback != null || mRequestStopApiCallback != null ) {
            outputServerClientLog("startDSConference failed, other operation in progress");
            listener.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // Marks a new share and empties dsId. getDsId stays empty until onDSConferenceStartDS
        // stores the id native reports on success.
        config.isStartDS = true;
        config.dsId = "";
        mDSConfConfig = config;
        DSErrorCode err = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, mDSConfConfig, proxy));
        // PENDING_CALL parks the callback for onDSConferenceStartDS. Any other code goes straight
        // to onFailed.
        if (err == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = listener;
        } else {
            outputServerClientLog("startDSConference failed with error=" + err);
            listener.onFailed(err);
        }
    }

    @Override
    public void joinDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback listener) {
        outputServerClientLog("joinDSConference config=" + config.toString());
        if (listener == null) {
            outputServerClientLog("joinDSConference invalid callback");
            return;
        }

        if (mStartJoinApiCallback != null || mStopApiCallback != null || mRequestStopApiCallback != null ) {
            outputServerClientLog("joinDSConference failed, other operation in progress");
            listener.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // Same flow as start, except isStartDS is false and the caller's dsId is passed to
        // NStartDS unchanged.
        config.isStartDS = false;
        mDSConfConfig = config;
        DSErrorCode err = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, mDSConfConfig, proxy));
        if (err == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = listener;
        } else {
            outputServerClientLog("joinDSConference failed with error=" + err);
            listener.onFailed(err);
        }
    }

    @Override
    public void stopDSConference(ApiCallback listener) {
        outputServerClientLog("stopDSConference callback=" + listener);

        // Stop refuses only while another stop is parked. A parked start/join stays and is later
        // resolved by onDSConferenceStartDS or clearPendingApiCallbacks.
        if (mStopApiCallback != null) {
            outputServerClientLog("stopDSConference failed, other operation in progress");
            if (listener != null) {
                listener.onFailed(DSErrorCode.INVALID_STATE);
            }
            return;
        }

        // A pending request-stop is failed before the full stop proceeds.
        if (mRequestStopApiCallback != null) {
            ApiCallback cb = mRequestStopApiCallback;
            outputServerClientLog("stopDSConference resolve the pending requestStopPresenter");
            cb.onFailed(DSErrorCode.INVALID_STATE);
            mRequestStopApiCallback = null;
        }

        // Local capture ends before native is told to stop. Dropping the handler makes the next
        // capture create a fresh one.
        if (mCaptureProvider != null) {
            mCaptureProvider.stopCapture();
            mCaptureHandler = null;
            mCaptureProvider = null;
        }

        DSErrorCode err = DSErrorCode.valueOf(NStopDS(mNativeProviderHandle));
        // A null listener, as passed by cleanup, still stops native; only the result is logged.
        if (listener != null) {
            if (err == DSErrorCode.PENDING_CALL) {
                mStopApiCallback = listener;
            } else {
                outputServerClientLog("stopDSConference failed err=" + err);
                listener.onFailed(err);
            }
        } else {
            outputServerClientLog("stopDSConference no ApiCallback and err=" + err);
        }
    }

    @Override
    public void requestStopPresenter(ApiCallback listener) {
        outputServerClientLog("requestStopPresenter ");

        if (listener == null) {
            outputServerClientLog("requestStopPresenter invalid callback");
            return;
        }

        // Needs all three slots free, unlike stop.
        if (mStopApiCallback != null || mRequestStopApiCallback != null || mStartJoinApiCallback != null) {
            outputServerClientLog("requestStopPresenter failed, other operation in progress");
            listener.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // With PENDING_CALL, the callback waits for onDSConferenceRequestStop.
        DSErrorCode err = DSErrorCode.valueOf(NRequestStopDS(mNativeProviderHandle));
        if (err == DSErrorCode.PENDING_CALL) {
            mRequestStopApiCallback = listener;
        } else {
            outputServerClientLog("requestStopPresenter failed err=" + err);
            listener.onFailed(err);
        }
    }

    @Override
    public String getDsId() {
        // Empty before any start or join. After a start it stays empty until a successful
        // onDSConferenceStartDS.
        return (mDSConfConfig != null) ? mDSConfConfig.dsId : "";
    }

    @Override
    public boolean startCaptureView(View sharedView) {
        outputServerClientLog("startCaptureView  sharedView=" + sharedView);

        if (mCaptureProvider != null) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }

        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        // Frames are forwarded by posting to a main-looper handler, so NCaptureData runs on the
        // main thread whichever thread delivers the frame. The handle is also checked at post
        // time, so nothing new is queued once cleanup has zeroed it.
        mCaptureProvider = new MXDSCaptureProvider(mContext, new MXDSCaptureProvider.OnDSCaptureEventListener() {

            @Override
            public void OnScreenCaptured(final int width, final int height, final ByteBuffer buffer) {
                Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);

                if (mNativeProviderHandle != 0) {
                    if (mCaptureHandler==null) {
                        // Created here lazily because stopDSConference nulls it between capture
                        // sessions.
                        mCaptureHandler = new Handler(Looper.getMainLooper());
                    }
                    mCaptureHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNativeProviderHandle != 0) {
                                NCaptureData(mNativeProviderHandle, width, height, buffer);
                            }
                        }
                    });
                }
            }
        });

        mCaptureProvider.startCaptureView(sharedView);
        return true;
    }

    @Override
    public boolean startMediaProjection(MediaProjection mediaProjection) {
        outputServerClientLog("startMediaProjection  project");

        // Uses the same single capture slot as startCaptureView, so only one capture source can
        // run at a time.
        if (mCaptureProvider != null) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }

        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        // Frame forwarding identical to startCaptureView's listener.
        mCaptureProvider = new MXDSCaptureProvider(mContext, new MXDSCaptureProvider.OnDSCaptureEventListener() {

            @Override
            public void OnScreenCaptured(final int width, final int height, final ByteBuffer buffer) {
                Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);

                if (mNativeProviderHandle != 0) {
                    if (mCaptureHandler==null) {
                        mCaptureHandler = new Handler(Looper.getMainLooper());
                    }
                    mCaptureHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNativeProviderHandle != 0) {
                                NCaptureData(mNativeProviderHandle, width, height, buffer);
                            }
                        }
                    });
                }
            }
        });

        mCaptureProvider.startMediaProjection(mediaProjection);
        return true;
    }

    @Override
    public void setViewContainer(ViewGroup viewContainer) {
        Log.w(TAG, "setViewContainer set attendee view container");
        // The previous container loses all its children, not only the attendee view.
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
            mViewContainer = null;
        }
        mViewContainer = viewContainer;
        // A view created before any container was set is attached now, then rechecked and laid out
        // in its new parent.
        if (mAttendeeView != null) {
            mViewContainer.addView(mAttendeeView);
            mAttendeeView.recheckChild();
            mViewContainer.requestLayout();
        }
    }

    @Override
    public void pauseCapture(boolean pause) {
        outputServerClientLog("pauseCapture  pause=" + pause);
        // Ignored when no capture is running.
        if (mCaptureProvider != null) {
            mCaptureProvider.setCapturePaused(pause);
        }
    }

    @Override
    public void setIgnoredViews(List<String> viewClasses) {
        // Names are joined only for the log line, each followed by a colon, so [A, B] logs as
        // "A:B:". The list reaches capture only if capture is already running.
        String sViewClasses = "";
        for (String v : viewClasses) {
            sViewClasses = sViewClasses + v +":";
        }
        outputServerClientLog("setIgnoredViews  viewClasses=" + sViewClasses);
        if (mCaptureProvider != null) {
            mCaptureProvider.setIgnoredViews(viewClasses);
        }
    }

    @Override
    public void refreshSharing() {
        Log.w(TAG, "refreshSharing");
        // Re-reports the attendee view's current size. It does nothing before the first sharing
        // info creates the view, or after cleanup drops the listener.
        if (mAttendeeView != null && mDSProviderCallback != null) {
            mDSProviderCallback.OnDSAttendeeSize(this, mAttendeeView.getAttendeeViewWidth(), mAttendeeView.getAttendeeViewHeight());
        }
    }

    @Override
    public Bitmap getAttendeeBitmap() {
        Log.w(TAG, "getAttendeeBitmap");
        // Null until onDSConferenceSharingInfo has created the attendee view.
        if (mAttendeeView != null) {
            return mAttendeeView.getAttendeeBitmap();
        }
        return null;
    }

    @Override
    public void sendAnnotationCommand(int type, int lineColor, int lineWidth, List<Point> points) {
        // Passes the stroke to native unchanged; the boolean result is not reported to anyone.
        NSDSsendAnnotation(mNativeProviderHandle, type, lineColor, lineWidth, points);
    }

    public void onDSConferenceDataPercent(final int nDataPercent) {
        // Values arriving before the attendee view exists are dropped.
        if (mAttendeeView != null) {
            mAttendeeView.OnDSDataPercent(nDataPercent);
        }
    }

    public void onDSNetworkBufferedSize(final int bufferedSize) {
        // Lets the capture provider see how much outgoing data is buffered; ignored when not
        // capturing.
        if (mCaptureProvider != null) {
            mCaptureProvider.setNetworkBufferedSize(bufferedSize);
        }
    }

    /**
     * Receives the remote frame size. It creates the attendee view on first use, filling its
     * parent, reports the size to the listener, and returns the monitor buffer the view creates
     * for that size.
     */
    public ByteBuffer onDSConferenceSharingInfo(int width, int height) {
        outputServerClientLog("onDSConferenceSharingInfo width=" + width + " height=" + height);

        if ( mAttendeeView == null) {
            mAttendeeView = new MXDSAttendeeView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mAttendeeView.setLayoutParams(params);
            // With no container yet, setViewContainer attaches the view later.
            if (mViewContainer != null) {
                mViewContainer.addView(mAttendeeView);
                mViewContainer.requestLayout();
            }
        }
        if (mDSProviderCallback != null) {
            mDSProviderCallback.OnDSAttendeeSize(this, width, height);
        }
        return mAttendeeView.createMonitorBuffer(width, height);
    }

    public void onDSConferenceMonitorUpdated(int dirtyRegionLeft,
                                             int dirtyRegionTopToReal,
                                             int dirtyRegionWidth,
                                             int dirtyRegionHeight) {
        if (mAttendeeView != null) {
            // Converts origin plus size into Rect edges: left 10, top 20, width 100 and height 50
            // give Rect(10, 20, 110, 70).
            mAttendeeView.renderMonitorRect(new Rect(
                    dirtyRegionLeft,
                    dirtyRegionTopToReal,
                    dirtyRegionLeft + dirtyRegionWidth,
                    dirtyRegionTopToReal + dirtyRegionHeight));
        }
    }

    public ByteBuffer onDSConferenceCursorInfo(int width, int height) {
        // Null before the attendee view exists.
        if (mAttendeeView != null) {
            return mAttendeeView.createCursorBuffer(width, height);
        }
        return null;
    }

    public void onDSConferenceMouseInfo(int mouseToOriginX, int mouseToOriginY, int mouseDirtyRectWidth, int mouseDirtyRectHeight) {
        Log.w(TAG, "onDSConferenceMouseInfo mouse {" + mouseToOriginX +"," + mouseToOriginY + ",[" + mouseDirtyRectWidth + "," + mouseDirtyRectHeight + "]}");
        if (mAttendeeView != null) {
            // Same origin-plus-size to edges conversion, applied to the cursor rectangle.
            mAttendeeView.moveCursorRect(new Rect(
                    mouseToOriginX,
                    mouseToOriginY,
                    mouseToOriginX + mouseDirtyRectWidth,
                    mouseToOriginY + mouseDirtyRectHeight));
        }
    }

    public void onDSConferenceStatusNotification(int newState) {
        DSStatus status = DSStatus.valueOf(newState);
        outputServerClientLog("onDSConferenceStatusNotification newState=" + status);

        // a stopped session fails every pending callback
        if (status == DSStatus.PresenterOrAttendeeStopped ) {
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        }
        // The listener is notified only after any pending callbacks have been failed, so no
        // operation is still parked when it runs.
        if (mDSProviderCallback != null) {
            mDSProviderCallback.onDSStatusNotification(this, status);
        }
    }

    public void onDSConferenceErrorNotification(int errorCode) {
        outputServerClientLog("onDSConferenceErrorNotification errCode=" + errorCode);
        DSErrorCode err = DSErrorCode.valueOf(errorCode);
        // An error that resolves at least one parked callback is reported only through those
        // callbacks. The listener hears it only when nothing was pending.
        if ( clearPendingApiCallbacks(err)) {
            outputServerClientLog("onDSConferenceErrorNotification error is swallowed by ApiCallback");
            return;
        }
        if (mDSProviderCallback != null) {
            mDSProviderCallback.onDSErrorNotification(this, err);
        }
    }

    public void onDSConferenceStartDS(boolean isStartDS, int errCode, String dsId) {
        ApiCallback apiCB;
        DSErrorCode err = DSErrorCode.valueOf(errCode);
        outputServerClientLog("onDSConferenceStartDS iStart=" + isStartDS + " err=" + err + " dsId=" + dsId);
        // The slot is taken and cleared before resolving, so the callback may start another
        // operation. On success the config's dsId is replaced by the reported one, which getDsId
        // then returns.
        apiCB = mStartJoinApiCallback;
        mStartJoinApiCallback = null;
        if (apiCB != null) {
            if (err == DSErrorCode.NO_ERROR) {
                mDSConfConfig.dsId = dsId;
                apiCB.onSuccess();
            } else {
                apiCB.onFailed(err);
            }
        } else {
            outputServerClientLog("onDSConferenceStartDS no ");
        }
    }


    public void onDSConferenceRequestStop(int errCode, String dsId) {
        outputServerClientLog("onDSConferenceRequestStop code=" + errCode + " dsId=" + dsId);
        // With no parked request-stop, for example after stopDSConference failed it, the reply is
        // treated as the session ending. The PresenterOrAttendeeStopped status fails parked
        // callbacks and informs the listener.
        if (mRequestStopApiCallback == null) {
            outputServerClientLog("onDSConferenceRequestStop mRequestStopApiCallback has been reset!!!");
            onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
            return;
        }

        ApiCallback apiCB = mRequestStopApiCallback;
        mRequestStopApiCallback = null;

        // On success the requester hears first, then every other parked callback is failed with
        // INVALID_STATE.
        if (errCode == DSErrorCode.NO_ERROR.getValue()) {
            apiCB.onSuccess();
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        } else {
            apiCB.onFailed(DSErrorCode.valueOf(errCode));
        }
    }

    public void onDSConferenceStop(int errCode, String dsId) {
        outputServerClientLog("onDSConferenceStop code=" + errCode + " dsId=" + dsId);
        DSErrorCode err = DSErrorCode.valueOf(errCode);

        // Same fallback as request-stop: a stop reply with no parked callback, as after a stop
        // issued without a listener, becomes a stopped status.
        if (mStopApiCallback == null) {
            outputServerClientLog("onDSConferenceStop mStopApiCallback has been reset!!!");
            onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
            return;
        }

        ApiCallback apiCB = mStopApiCallback;
        mStopApiCallback = null;

        if (err == DSErrorCode.NO_ERROR) {
            apiCB.onSuccess();
            clearPendingApiCallbacks(null);
        } else {
            apiCB.onFailed(err);
        }
    }

    /**
     * Every native call except the creator takes the handle from NCreateNativeProvider. Integer
     * results are decoded with DSErrorCode.valueOf.
     */
    private native long NCreateNativeProvider(Context context, String path);
    private native void NDestroyNativeProvider(long nativeProviderHandle);
    private native int  NStartDS(long nativeProviderHandle, MXDSConfConfig config, NetworkProxy proxy);
    private native int  NStopDS(long nativeProviderHandle);
    private native int  NRequestStopDS(long nativeProviderHandle);
    private native boolean NCaptureData(long nativeProviderHandle, int imgWidth, int imgHeight, ByteBuffer imgData);
    private native boolean NSDSsendAnnotation(long nativeProviderHandle, int mode, int foreColor, int width, List<Point> points);
}
