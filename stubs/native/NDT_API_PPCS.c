/* Stand-in for the PPCS/NDT P2P native library libNDT_API_PPCS (a door-bell device SDK, not rebuilt).
 * Exports the JNI functions com.jaldario.ppcs_api.NDT_API declares and hands each client-side call
 * to the P2P network stand-in com.evsabex.stub.PPCSStandIn (same class loader as NDT_API), whose
 * static methods of the same names take the same arguments. The device-side calls (Recv, SendBack
 * and their breaks) are not the phone's and fail with NDT_ERROR_NotInitialized (-2). */
#include <jni.h>
#include <stdarg.h>

#define NDT_ERROR_NotInitialized (-2)
#define STAND_IN "com/evsabex/stub/PPCSStandIn"

#define F(name) Java_com_jaldario_ppcs_1api_NDT_1API_##name

/* Calls PPCSStandIn.name(sig) and returns its int; -2 if the stand-in is not on the class path. */
static jint call(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass c = (*env)->FindClass(env, STAND_IN);
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return NDT_ERROR_NotInitialized;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, c);
		return NDT_ERROR_NotInitialized;
	}
	va_list args;
	va_start(args, sig);
	jint ret = (*env)->CallStaticIntMethodV(env, c, m, args);
	va_end(args);
	(*env)->DeleteLocalRef(env, c);
	return ret;
}

JNIEXPORT jstring JNICALL F(NDT_1PPCS_1GetAPIVersion)(JNIEnv *env, jclass cls, jintArray version)
{
	(void)cls;
	if (version != NULL && (*env)->GetArrayLength(env, version) > 0) {
		jint v = 0;
		(*env)->SetIntArrayRegion(env, version, 0, 1, &v);
	}
	return (*env)->NewStringUTF(env, "0.0.0.0 (stand-in)");
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1Initialize)(JNIEnv *env, jclass cls, jstring licence, jint maxDevice, jstring initStr, jstring aesKey)
{
	(void)cls;
	return call(env, "initialize", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)I", licence, maxDevice, initStr, aesKey);
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1DeInitialize)(JNIEnv *env, jclass cls)
{
	(void)cls;
	return call(env, "deInitialize", "()I");
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1NetworkDetect)(JNIEnv *env, jclass cls, jobject netInfo, jint timeOutSec)
{
	(void)cls;
	return call(env, "networkDetect", "(Ljava/lang/Object;I)I", netInfo, timeOutSec);
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendToByServer)(JNIEnv *env, jclass cls, jstring did, jbyteArray data, jint dataType, jint timeOutSec, jstring licence, jstring initStr)
{
	(void)cls; (void)licence; (void)initStr;
	return call(env, "sendTo", "(Ljava/lang/String;[BII)I", did, data, dataType, timeOutSec);
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendTo)(JNIEnv *env, jclass cls, jstring did, jbyteArray data, jint dataType, jint timeOutSec)
{
	(void)cls;
	return call(env, "sendTo", "(Ljava/lang/String;[BII)I", did, data, dataType, timeOutSec);
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1SendTo_1Break)(JNIEnv *env, jclass cls, jstring did)
{
	(void)env; (void)cls; (void)did;
	return 0; /* sendTo never blocks in the stand-in: nothing to break */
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
	(void)cls;
	return call(env, "recvFrom", "(I[B[II)I", handle, buffer, value, timeOutSec);
}

JNIEXPORT jint JNICALL F(NDT_1PPCS_1RecvFrom_1Break)(JNIEnv *env, jclass cls, jint handle)
{
	(void)cls;
	return call(env, "recvFromBreak", "(I)I", handle);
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
	(void)cls;
	return call(env, "closeHandle", "(I)I", handle);
}
