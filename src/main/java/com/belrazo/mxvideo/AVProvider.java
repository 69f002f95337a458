/*
 * Defines the public video API and the types it shares with callers. The first time the class is
 * initialised, the tracer is set up and the mxvideo native library is loaded. getInstance then
 * lazily creates the single MXAVProvider implementation. Each call reports its outcome through an
 * ApiCallback, while later events reach the caller's IAVProviderSink. The enums turn native
 * integer codes into error, quality and status values, and releaseInstance releases the native
 * side before dropping the shared instance.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxtracer.MXTracer;

public abstract class AVProvider {
    static {
        MXTracer.init();
        System.loadLibrary("mxvideo");
    }

    public enum AVErrorCode {
        INVALID_PARAM(-1),
        NO_ERROR(0),
        TIMEOUT_JOINSERVER(1),
        INVALID_STATE(2),
        INTERNAL(3),
        NETWORK_PROXY_FAILED(9),
        NETWORK_PROXY_PASSWD(13),
        ERR_MODULE_DENIED(30),
        ERR_VIDEO_NO_DEVICE(301), // no camera device
        INTERNAL_SERVER(500);

        private int mValue;

        AVErrorCode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Searches the constants one by one. An unknown code such as 42 falls back to NO_ERROR
         * instead of throwing, so a NO_ERROR result from here does not prove the code meant
         * success.
         */
        public static AVErrorCode valueOf(int value) {
            for (AVErrorCode e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return NO_ERROR;
        }
    }

    public enum VideoQuality {
        Low(0),
        Standard(1),
        High(2),
        HD(3);

        private int code;

        VideoQuality(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public enum MXVideoStatus {
        kAVVideoStatusNone(0),
        kAVVideoStatusJoining(1),
        kAVVideoStatusJoined(2),
        KAVVideoStatusLeaving(3),
        KAVVideoStatusLeft(4);
        private int mValue;

        MXVideoStatus(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unknown code such as 7 maps to kAVVideoStatusNone here, but MXAVProvider compares raw
         * ints for its cleanup decision, so that code does not trigger cleanup.
         */
        public static MXVideoStatus valueOf(int value) {
            for (MXVideoStatus e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return kAVVideoStatusNone;
        }
    }

    /**
     * Passed as a whole to the native join. tpConfig starts as a fresh TPConfig, so it is non-null
     * unless a caller replaces it.
     */
    public static class VideoConfig {
        public VideoQuality quality;
        public boolean isPresenter;
        public boolean isBroadcast;
        public TPConfig tpConfig = new TPConfig();
    }

    public interface IAVProviderSink {
        void onAVStatus(AVProvider avProvider, MXVideoStatus status, boolean broadcast);

        void onAVError(AVProvider avProvider, AVErrorCode code);

        void onAVBroadcasted(AVProvider avProvider, boolean broadcasted, String rosterId);

        void onAVBlockedStatus(AVProvider avProvider, boolean isBlocked, String rosterId);

        void onAVSizeChanged(AVProvider avProvider, int width, int height, String rosterId);

        void onAVActiveSpeakerChanged(AVProvider avProvider, String rosterID);

        void onAVSpotlightChanged(AVProvider avProvider, String rosterID);

        void onAVSelfVideoEnabled(AVProvider avProvider, boolean isEnabled);
    }

    private static MXAVProvider g_inst = null;

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AVErrorCode errCode);
    }

    /**
     * The first successful call fixes the context and sink, and later calls return the same object
     * and ignore both arguments. If the constructor throws, g_inst stays null and the next call
     * tries again.
     */
    public static AVProvider getInstance(Context context, IAVProviderSink providerSink) throws Exception {
        if (null == g_inst) {
            g_inst = new MXAVProvider(context, providerSink);
        }

        return g_inst;
    }

    /**
     * release is a no-op if the provider was already cleaned up, for example after leaveVideo.
     * System.gc only asks the runtime to collect.
     */
    public static void releaseInstance() {
        if (g_inst != null) {
            g_inst.release();
        }
        g_inst = null;
        System.gc();
    }

    public abstract void joinVideo(VideoConfig config, NetworkProxy networkProxy, ApiCallback callback);

    public abstract void leaveVideo(ApiCallback callback);

    public abstract void startMyVideo(int cameraId, ApiCallback callback);

    public abstract void stopMyVideo(ApiCallback callback);

    public abstract boolean isMyVideoStarted();

    public abstract void requestVideo(String rosterId, VideoQuality quality, ViewGroup parent, ApiCallback callback);

    public abstract void unRequestVideo(String rosterId, ViewGroup parent, ApiCallback callback);

    public abstract void setSpotlight(String rosterId, ApiCallback callback);

    public abstract MXVideoStatus getVideoStatus();

    public abstract int getCurrentCameraType();
}
