/*
 * Stand-in for the native desktop-sharing engine libmxds, which is not rebuilt here.
 * It holds exactly the native methods of com.belrazo.mxds.MXDSProvider. There is no engine:
 * creation returns a 0 handle (the Java side then reports it cannot create the provider) and
 * every other call answers INVALID_STATE (2) or false.
 */
#include <jni.h>

#define INVALID_STATE 2

JNIEXPORT jlong JNICALL Java_com_belrazo_mxds_MXDSProvider_NCreateNativeProvider(JNIEnv *env, jobject self,
        jobject context, jstring path) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_belrazo_mxds_MXDSProvider_NDestroyNativeProvider(JNIEnv *env, jobject self,
        jlong handle) {
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxds_MXDSProvider_NStartDS(JNIEnv *env, jobject self,
        jlong handle, jobject config, jobject proxy) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxds_MXDSProvider_NStopDS(JNIEnv *env, jobject self, jlong handle) {
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxds_MXDSProvider_NRequestStopDS(JNIEnv *env, jobject self, jlong handle) {
    return INVALID_STATE;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxds_MXDSProvider_NCaptureData(JNIEnv *env, jobject self,
        jlong handle, jint width, jint height, jobject data) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxds_MXDSProvider_NSDSsendAnnotation(JNIEnv *env, jobject self,
        jlong handle, jint mode, jint foreColor, jint width, jobject points) {
    return JNI_FALSE;
}
