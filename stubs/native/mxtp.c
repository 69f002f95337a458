/*
 * Stand-in for the native transport engine libmxtp, which is not rebuilt here.
 * It holds exactly the native methods of com.belrazo.mxtp.TPProvider; there is no network
 * behind it, every call is accepted.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxtp_TPProvider_NJoinSession(JNIEnv *env, jobject self,
        jobject tpConfig, jobject proxy, jstring channelName) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxtp_TPProvider_NLeaveSession(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}
