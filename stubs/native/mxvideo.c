/*
 * Stand-in for the native video engine and renderer libmxvideo, which is not rebuilt here.
 * It holds exactly the native methods of com.belrazo.mxvideo.MXAVProvider. There is no engine:
 * creation returns a 0 handle (the Java side then reports it cannot create the provider),
 * calls answer INVALID_STATE (2), the status is None (0), no camera (-1), no video started.
 */
#include <jni.h>

#define INVALID_STATE 2

JNIEXPORT jlong JNICALL Java_com_belrazo_mxvideo_MXAVProvider_CreateNativeAVProvider(JNIEnv *env, jobject self,
        jobject context, jstring libraryDir) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_MXAVProvider_DestroyNativeAVProvider(JNIEnv *env, jobject self,
        jlong session) {
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NJoinVideo(JNIEnv *env, jobject self,
        jlong session, jobject config, jobject networkProxy) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NLeaveVideo(JNIEnv *env, jobject self, jlong session) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NStartMyVideo(JNIEnv *env, jobject self,
        jlong session, jint cameraId) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NStopMyVideo(JNIEnv *env, jobject self, jlong session) {
    return INVALID_STATE;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NIsMyVideoStarted(JNIEnv *env, jobject self,
        jlong session) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NRequestVideo(JNIEnv *env, jobject self,
        jlong session, jstring rosterId, jobject quality, jobject parent) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NUnRequestVideo(JNIEnv *env, jobject self,
        jlong session, jstring rosterId, jobject parent) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NSetSpotlight(JNIEnv *env, jobject self,
        jlong session, jstring rosterId) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NGetVideoStatus(JNIEnv *env, jobject self,
        jlong session) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NGetGetCurrentCameraId(JNIEnv *env, jobject self,
        jlong session) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NSetCurrentCameraId(JNIEnv *env, jobject self,
        jlong session, jint cameraType) {
    return INVALID_STATE;
}
