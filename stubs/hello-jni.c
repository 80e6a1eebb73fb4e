/*
 * Stand-in for the app's native library hello-jni, which is not part of this source.
 * It gives three space-separated tokens in the order MyApplication reads them
 * (app id, home banner id, interstitial id); they name themselves stand-ins, not real ids.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dorvavan_plusplayer_MyApplication_stringSecretKeyFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "stand-in-app-id stand-in-banner-id stand-in-interstitial-id");
}
