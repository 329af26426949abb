/* Stand-in for the PPCS/NDT P2P native library libNDT_API_PPCS (a door-bell device SDK, not rebuilt).
 * Exports the JNI functions com.jaldario.ppcs_api.NDT_API declares. There is no P2P stack, so every
 * call fails with NDT_ERROR_NotInitialized (-2); out-parameters are left untouched. */
#include <jni.h>

#define NDT_ERROR_NotInitialized (-2)

#define F(name) Java_com_jaldario_ppcs_1api_NDT_1API_##name

JNIEXPORT jstring JNICALL F(NDT_1PPCS_1GetAPIVersion)(JNIEnv *env, jclass cls, jintArray version)
{
	(void)cls;
	if (version != NULL && (*env)->GetArrayLength(env, version) > 0) {
		jint v = 0;
		(*env)->SetIntArrayRegion(env, version, 0, 1, &v);
	}
	return (*env)->NewStringUTF(env, "0.0.0.0 (stand-in, no P2P stack)");
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1Initialize)(JNIEnv *env, jclass cls, jstring licence, jint maxDevice, jstring initStr, jstring aesKey)
{
	(void)env; (void)cls; (void)licence; (void)maxDevice; (void)initStr; (void)aesKey;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1DeInitialize)(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1NetworkDetect)(JNIEnv *env, jclass cls, jobject netInfo, jint timeOutSec)
{
	(void)env; (void)cls; (void)netInfo; (void)timeOutSec;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendToByServer)(JNIEnv *env, jclass cls, jstring did, jbyteArray data, jint dataType, jint timeOutSec, jstring licence, jstring initStr)
{
	(void)env; (void)cls; (void)did; (void)data; (void)dataType; (void)timeOutSec; (void)licence; (void)initStr;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendTo)(JNIEnv *env, jclass cls, jstring did, jbyteArray data, jint dataType, jint timeOutSec)
{
	(void)env; (void)cls; (void)did; (void)data; (void)dataType; (void)timeOutSec;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendTo_1Break)(JNIEnv *env, jclass cls, jstring did)
{
	(void)env; (void)cls; (void)did;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1Recv)(JNIEnv *env, jclass cls, jbyteArray buffer, jintArray value, jint timeOutSec, jint minSize)
{
	(void)env; (void)cls; (void)buffer; (void)value; (void)timeOutSec; (void)minSize;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1Recoov_1Break)(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1RecvFrom)(JNIEnv *env, jclass cls, jint handle, jbyteArray buffer, jintArray value, jint timeOutSec)
{
	(void)env; (void)cls; (void)handle; (void)buffer; (void)value; (void)timeOutSec;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1RecvFrom_1Break)(JNIEnv *env, jclass cls, jint handle)
{
	(void)env; (void)cls; (void)handle;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendBack)(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint maxTimeOutSec)
{
	(void)env; (void)cls; (void)handle; (void)data; (void)maxTimeOutSec;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendBack_1Break)(JNIEnv *env, jclass cls, jint handle)
{
	(void)env; (void)cls; (void)handle;
	return NDT_ERROR_NotInitialized;
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1CloseHandle)(JNIEnv *env, jclass cls, jint handle)
{
	(void)env; (void)cls; (void)handle;
	return NDT_ERROR_NotInitialized;
}
