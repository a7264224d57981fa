/* Stand-in for the game's native library libcocos2djs.so (the engine is not rebuilt here). It
 * holds only the natives that the Java side calls, each logging what it is given. */
#include <jni.h>

JNIEXPORT void JNICALL Java_gsn_zingplay_utils_social_ZaloUtils_onZaloUploadImg(JNIEnv *env, jclass cls, jstring json)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2djs"), json);
}
