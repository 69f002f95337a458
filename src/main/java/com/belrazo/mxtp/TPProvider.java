/*
 * Keeps one process-wide provider that loads the mxtp native library once, joins a session in
 * native code and records whether the join succeeded. createInstance must run before getInstance
 * returns non-null, and releaseInstance leaves the session before dropping the instance.
 */
package com.belrazo.mxtp;

public class TPProvider {

    private static TPProvider g_Inst = null;
    private static boolean gIsLoaded = false;
    private boolean mIsJoin;

    public static void loadSharedLibrary() {
        if (TPProvider.g_Inst == null) {
            // gIsLoaded stays true after releaseInstance nulls the instance, so a later
            // createInstance does not load the library a second time.
            if (!gIsLoaded) {
                System.loadLibrary("mxtp");
                gIsLoaded = true;
            }
        }
    }

    public static boolean createInstance() {
        loadSharedLibrary();

        if (null == g_Inst) {
            g_Inst = new TPProvider();
        }

        return true;
    }

    public static TPProvider getInstance() {
        return g_Inst;
    }

    public static void releaseInstance() {
        if (g_Inst != null) {
            g_Inst.leaveSession();
        }
        g_Inst = null;
    }

    public boolean isJoined() {
        return mIsJoin;
    }

    public void joinSession(TPConfig tpConfig, String channelName) {
        mIsJoin = NJoinSession(tpConfig, null, channelName);
    }

    public void leaveSession() {
        NLeaveSession();
        mIsJoin = false;
    }

    /**
     * native methods
     */
    private native boolean NJoinSession(TPConfig tpConfig, NetworkProxy proxy, String channelName);
    private native boolean NLeaveSession();

}
