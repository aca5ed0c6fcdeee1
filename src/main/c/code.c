/*
 * Native library "code" loaded by com.ixvebex.fyt.core.NativeCode.
 * isSameSign is the licence check against the official release signature. No official signature
 * is held in this build, so no signature ever matches and the check refuses every caller.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_ixvebex_fyt_core_NativeCode_isSameSign(JNIEnv *env, jobject thiz, jboolean isTest, jstring str)
{
	(void) env;
	(void) thiz;
	(void) isTest;
	(void) str;
	return JNI_FALSE;
}
