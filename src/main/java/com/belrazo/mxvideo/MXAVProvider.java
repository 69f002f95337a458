/*
 * Implements AVProvider on top of a native provider handle created from the directory that holds
 * libmxvideo. Each API call is refused once the object is invalid; otherwise it forwards to native
 * code and maps the return value: 0 succeeds at once, -2 means pending, and any other value
 * becomes an AVErrorCode failure. Pending join, start-video and camera calls keep their callback
 * until an onAV handler reports the outcome, and those handlers also forward events to the sink.
 * cleanup, reached through release, leaveVideo or a Left/None status, destroys the handle and
 * fails any callbacks still pending.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class MXAVProvider extends AVProvider {

    private static final String TAG = "MXAVProvider";

    private static final int NO_ERROR = 0;
    /**
     * For this value, joinVideo, startMyVideo and setCurrentCameraType store the callback to
     * finish it later. The other calls report INTERNAL to the caller at once.
     */
    private static final int PENDING_ERROR = -2;
    private IAVProviderSink mProviderSink;
    /**
     * Handle from CreateNativeAVProvider, passed to every native call. 0 means it was never
     * created or has been destroyed.
     */
    private long mNativeProviderHandle;
    /**
     * Each slot holds at most one pending callback, so a second pending call of the same kind
     * replaces the stored one. A null callback passed on pending also replaces it.
     */
    private ApiCallback mJoinVideoCallback;
    private ApiCallback mStartVideoCallback;
    private ApiCallback mSetCameraCallback;
    /**
     * True from successful construction until cleanup. Every public method and every onAV handler
     * checks it first.
     */
    private boolean mValid;

    private native long CreateNativeAVProvider(Object context, String libraryDir);

    private native void DestroyNativeAVProvider(long session);

    private native int NJoinVideo(long session, VideoConfig config, NetworkProxy networkProxy);

    private native int NLeaveVideo(long session);

    private native int NStartMyVideo(long session, int cameraID);

    private native int NStopMyVideo(long session);

    private native boolean NIsMyVideoStarted(long session);

    private native int NRequestVideo(long session, String rosterId, VideoQuality quality, ViewGroup parent);

    private native int NUnRequestVideo(long session, String rosterId, ViewGroup parent);

    private native int NSetSpotlight(long session, String rosterId);

    private native int NGetVideoStatus(long session);

    private native int NGetGetCurrentCameraId(long session);

    private native int NSetCurrentCameraId(long session, int cameraType);

    /**
     * Asks the app's BaseDexClassLoader for the path of libmxvideo and passes its parent directory
     * to native creation; for example, /data/app/x/lib/arm64/libmxvideo.so gives
     * /data/app/x/lib/arm64. The constructor throws if the loader is another type, the library is
     * not found, or the handle is 0. In those cases mProviderSink is already set but mValid stays
     * false.
     */
    public MXAVProvider(Context context, IAVProviderSink callback) throws Exception {
        mProviderSink = callback;
        ClassLoader loader = context.getClassLoader();
        if (loader instanceof BaseDexClassLoader) {
            String videoSdkPath = ((BaseDexClassLoader) loader).findLibrary("mxvideo");
            if (null == videoSdkPath) {
                throw new Exception("Can not find libmxvideo.so!");
            }
            File videoSdkFile = new File(videoSdkPath);
            outputClientLog("path of libmxvideo.so=" + videoSdkFile.getPath());
            mNativeProviderHandle = CreateNativeAVProvider(context, videoSdkFile.getParent());
            if (0 == mNativeProviderHandle) {
                throw new Exception("Can't Create Native AVProvider");
            }
            mValid = true;
        } else {
            throw new Exception("Class loader not BaseDexClassLoader");
        }
    }

    public void release() {
        cleanup();
    }

    /**
     * The mValid guard makes this run at most once. mValid is cleared first, so onAV handlers or
     * callbacks fired during teardown see an invalid object. The sink is dropped before pending
     * callbacks are failed, so the sink is not told about the teardown.
     */
    private void cleanup() {
        if (mValid) {
            mValid = false;
            outputClientLog("cleanup.");
            outputServerClientLog("cleanup");
            mProviderSink = null;
            if (0 != mNativeProviderHandle) {
                DestroyNativeAVProvider(mNativeProviderHandle);
                mNativeProviderHandle = 0;
            }
            cleanCallbacks();
        }
    }

    private void outputServerClientLog(String log) {
        MXTracer.outputServerLog(TAG, log);
    }

    private void outputClientLog(String log) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, log);
    }

    /**
     * On pending, the callback is stored. It is later completed by onAVStatus with Joined, or
     * failed by onAVError or cleanup.
     */
    @Override
    public void joinVideo(VideoConfig config, NetworkProxy networkProxy, ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }

        int nRet = NJoinVideo(mNativeProviderHandle, config, networkProxy);
        outputServerClientLog("joinVideo and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            if (callback != null) {
                outputClientLog("joinVideo successfully.");
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("joinVideo failed and error code is " + nRet);
            if (callback != null) {
                // Codes the enum does not know are mapped to NO_ERROR, so a native failure such as
                // -5 reaches onFailed as NO_ERROR.
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("joinVideo pending.");
            mJoinVideoCallback = callback;
        }
    }

    /**
     * Leaves by destroying the native provider through cleanup, which fails pending callbacks with
     * INVALID_STATE before this callback succeeds. On an object that is already invalid it still
     * reports success. Afterwards every call on this object fails with INVALID_STATE until
     * AVProvider.releaseInstance and getInstance create a new one.
     */
    @Override
    public void leaveVideo(ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        outputServerClientLog("leaveVideo");
        outputClientLog("leaveVideo successfully.");
        cleanup();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void startMyVideo(int cameraId, ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }

        // A pending start is completed by onAVSelfVideoEnabled(true), or failed by onAVError or
        // cleanup.
        int nRet = NStartMyVideo(mNativeProviderHandle, cameraId);
        outputServerClientLog("startMyVideo and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("startMyVideo successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("startMyVideo failed and error code is " + nRet);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("startMyVideo pending.");
            mStartVideoCallback = callback;
        }
    }

    @Override
    public void stopMyVideo(ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }

        int nRet = NStopMyVideo(mNativeProviderHandle);
        outputServerClientLog("stopMyVideo and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("stopMyVideo successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("stopMyVideo failed and error code is " + nRet);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            // A pending stop is not tracked, so the caller gets INTERNAL at once. requestVideo,
            // unRequestVideo and setSpotlight do the same.
            outputClientLog("stopMyVideo pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    /**
     * Returns false without calling native code when the object is invalid.
     */
    @Override
    public boolean isMyVideoStarted() {
        if (!mValid) {
            return false;
        }

        outputClientLog("isMyVideoStarted");
        return NIsMyVideoStarted(mNativeProviderHandle);
    }

    @Override
    public void requestVideo(String rosterId, VideoQuality quality, ViewGroup parent, ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }
        // A null or empty rosterId, or a null parent, fails with INVALID_PARAM before any native
        // call. quality is passed through unchecked.
        if (null == rosterId || rosterId.isEmpty() || null == parent) {
            outputClientLog("requestVideo failed: rosterID is empty or attachedView is null");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_PARAM);
            }
            return;
        }

        int nRet = NRequestVideo(mNativeProviderHandle, rosterId, quality, parent);
        outputServerClientLog("requestVideo: rosterID = " + rosterId + ",videoQuality = " + quality + ",attachedView = " + parent + ", and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("requestVideo successfully and rosterID=" + rosterId + ",videoQuality=" + quality);
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("requestVideo failed, error code is " + nRet + " and rosterID=" + rosterId + ",videoQuality=" + quality);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("requestVideo pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    @Override
    public void unRequestVideo(String rosterId, ViewGroup parent, ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }
        // Applies the same argument check as requestVideo before any native call.
        if (null == rosterId || rosterId.isEmpty() || null == parent) {
            outputClientLog("unRequestVideo failed: rosterID is empty or attachedView is null");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_PARAM);
            }
            return;
        }

        int nRet = NUnRequestVideo(mNativeProviderHandle, rosterId, parent);
        outputServerClientLog("unRequestVideo: rosterID = " + rosterId + ",attachedView = " + parent + ", and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("unRequestVideo successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("unRequestVideo failed, error code is " + nRet + " and rosterID=" + rosterId);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("unRequestVideo pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    /**
     * rosterId is forwarded without the null or empty check that requestVideo applies.
     */
    @Override
    public void setSpotlight(String rosterId, ApiCallback callback) {
        if (!mValid) {
            if (callback != null) {
                callback.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }

        int nRet = NSetSpotlight(mNativeProviderHandle, rosterId);
        outputServerClientLog("setSpotlight: rosterID = " + rosterId + ", and nRet=" + nRet);
        if (nRet == NO_ERROR) {
            outputClientLog("setSpotlight successfully.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("setSpotlight failed, error code is " + nRet + " and rosterID is " + rosterId);
            if (callback != null) {
                callback.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("setSpotlight pending.");
            if (callback != null) {
                callback.onFailed(AVErrorCode.INTERNAL);
            }
        }
    }

    /**
     * The native status int goes through MXVideoStatus.valueOf, so an unknown value reads as
     * kAVVideoStatusNone.
     */
    @Override
    public MXVideoStatus getVideoStatus() {
        if (!mValid) {
            return MXVideoStatus.kAVVideoStatusNone;
        }
        return MXVideoStatus.valueOf(NGetVideoStatus(mNativeProviderHandle));
    }

    /**
     * -1 means the provider is invalid; otherwise the native camera id is returned unchanged.
     */
    @Override
    public int getCurrentCameraType() {
        if (!mValid) {
            return -1;
        }
        return NGetGetCurrentCameraId(mNativeProviderHandle);
    }

    /**
     * Not declared on AVProvider, so callers need an MXAVProvider reference. A pending result is
     * kept in mSetCameraCallback and resolved the same way as startMyVideo.
     */
    public void setCurrentCameraType(int cameraType, ApiCallback cameraCb) {
        if (!mValid) {
            if (cameraCb != null) {
                cameraCb.onFailed(AVErrorCode.INVALID_STATE);
            }
            return;
        }
        int nRet = NSetCurrentCameraId(mNativeProviderHandle, cameraType);
        if (nRet == NO_ERROR) {
            outputClientLog("setCurrentCameraType successfully and cameraId is " + cameraType);
            if (cameraCb != null) {
                cameraCb.onSuccess();
            }
        } else if (nRet != PENDING_ERROR) {
            outputClientLog("setCurrentCameraType failed, error code is " + nRet + " and cameraId is " + cameraType);
            if (cameraCb != null) {
                cameraCb.onFailed(AVErrorCode.valueOf(nRet));
            }
        } else {
            outputClientLog("setCurrentCameraType pending");
            mSetCameraCallback = cameraCb;
        }
    }

    /**
     * Each field is copied to a local and cleared before its callback runs, so a callback that
     * calls back into this object cannot fire the same callback twice.
     */
    private void cleanCallbacks() {
        outputServerClientLog("cleanCallbacks");

        ApiCallback joinVideoCallback = mJoinVideoCallback;
        if (joinVideoCallback != null) {
            mJoinVideoCallback = null;
            joinVideoCallback.onFailed(AVErrorCode.INVALID_STATE);
        }

        ApiCallback startVideoCallback = mStartVideoCallback;
        if (startVideoCallback != null) {
            mStartVideoCallback = null;
            startVideoCallback.onFailed(AVErrorCode.INVALID_STATE);
        }

        ApiCallback setCameraCallback = mSetCameraCallback;
        if (setCameraCallback != null) {
            mSetCameraCallback = null;
            setCameraCallback.onFailed(AVErrorCode.INVALID_STATE);
        }
    }

    /**
     * While valid, the sink hears each status first. Joined then completes a pending join. Left or
     * None, compared as raw ints, runs cleanup, which fails any remaining callbacks.
     */
    public void onAVStatus(int status, boolean broadcast) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVStatus status=" + status + " broadcasted=" + broadcast);
        if (mProviderSink != null) {
            mProviderSink.onAVStatus(this, MXVideoStatus.valueOf(status), broadcast);
        }

        if (MXVideoStatus.kAVVideoStatusJoined.getValue() == status) {
            outputClientLog("joinVideo successfully.");
            ApiCallback callback = mJoinVideoCallback;
            if (callback != null) {
                mJoinVideoCallback = null;
                callback.onSuccess();
            }
        }

        if (MXVideoStatus.KAVVideoStatusLeft.getValue() == status
                || MXVideoStatus.kAVVideoStatusNone.getValue() == status) {
            cleanup();
        }
    }

    /**
     * While valid, each error goes to the sink and then fails pending start and camera callbacks.
     * A pending join fails for any code except ERR_VIDEO_NO_DEVICE (301), so a missing camera does
     * not abort a join in progress. The provider stays valid afterwards.
     */
    public void onAVError(int code) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVError code=" + code);
        if (mProviderSink != null) {
            mProviderSink.onAVError(this, AVErrorCode.valueOf(code));
        }

        if (AVErrorCode.ERR_VIDEO_NO_DEVICE.getValue() != code) {
            ApiCallback callback = mJoinVideoCallback;
            if (callback != null) {
                mJoinVideoCallback = null;
                callback.onFailed(AVErrorCode.valueOf(code));
            }
        }

        ApiCallback startVideoCallback = mStartVideoCallback;
        if (startVideoCallback != null) {
            mStartVideoCallback = null;
            startVideoCallback.onFailed(AVErrorCode.valueOf(code));
        }

        ApiCallback setCameraCallback = mSetCameraCallback;
        if (setCameraCallback != null) {
            mSetCameraCallback = null;
            setCameraCallback.onFailed(AVErrorCode.valueOf(code));
        }
    }

    /**
     * This handler and the similar ones that follow only forward to the sink, and only while the
     * object is valid and a sink is set.
     */
    public void onAVBroadcasted(boolean broadcasted, String rosterID) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVBroadcasted broadcasted=" + broadcasted + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVBroadcasted(this, broadcasted, rosterID);
        }
    }

    public void onAVBlockedStatus(boolean isBlocked, String rosterID) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVBlockedStatus isBlocked=" + isBlocked + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVBlockedStatus(this, isBlocked, rosterID);
        }
    }

    public void onAVSizeChanged(int width, int height, String rosterID) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVSizeChanged width=" + width + " height=" + height + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVSizeChanged(this, width, height, rosterID);
        }
    }

    public void onAVActiveSpeakerChanged(String rosterID) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVActiveSpeakerChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVActiveSpeakerChanged(this, rosterID);
        }
    }

    public void onAVSpotlightChanged(String rosterID) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVSpotlightChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVSpotlightChanged(this, rosterID);
        }
    }

    /**
     * Enabling completes pending start-video and camera-switch callbacks. isEnabled false leaves
     * them pending.
     */
    public void onAVSelfVideoEnabled(boolean isEnabled) {
        if (!mValid) {
            return;
        }

        outputClientLog("onAVSelfVideoEnabled isEnabled=" + isEnabled);
        if (mProviderSink != null) {
            mProviderSink.onAVSelfVideoEnabled(this, isEnabled);
        }

        if (isEnabled) {
            ApiCallback startVideoCallback = mStartVideoCallback;
            if (startVideoCallback != null) {
                mStartVideoCallback = null;
                startVideoCallback.onSuccess();
            }

            ApiCallback setCameraCallback = mSetCameraCallback;
            if (setCameraCallback != null) {
                mSetCameraCallback = null;
                setCameraCallback.onSuccess();
            }
        }
    }
}
