/*
 * Exposes a native library to Java as static methods on one class, loading it once when the class
 * is initialized. Every method except NDT_PPCS_GetAPIVersion is declared to return an int, which
 * matches the int NDT_ERROR_ constants defined alongside. Two positive subscription codes are kept
 * apart from that error numbering.
 */
package com.jaldario.ppcs_api;

/**
 * With default JNI linking, each native symbol is built from this package, class and method name,
 * so renaming any of them can stop the library from binding.
 */
public class NDT_API {
	/**
	 * Zero means no error and every NDT_ERROR_ failure code is negative, so a single test for less
	 * than zero catches them all.
	 */
	public static final int NDT_ERROR_NoError				=  0;
	public static final int NDT_ERROR_AlreadyInitialized 	= -1;
	public static final int NDT_ERROR_NotInitialized     	= -2;
	public static final int NDT_ERROR_TimeOut            	= -3;
	public static final int NDT_ERROR_ScketCreateFailed  	= -4;
	public static final int NDT_ERROR_ScketBindFailed    	= -5;
	public static final int NDT_ERROR_HostResolveFailed  	= -6;
	public static final int NDT_ERROR_ThreadCreateFailed 	= -7;
	public static final int NDT_ERROR_MemoryAllocFailed  	= -8;

	public static final int NDT_ERROR_NotEnoughBufferSize   = -9;
	public static final int NDT_ERROR_InvalidInitString     = -10;
	public static final int NDT_ERROR_InvalidAES128Key		= -11;
	public static final int NDT_ERROR_InvalidDataOrSize		= -12;
	public static final int NDT_ERROR_InvalidDID			= -13;
	public static final int NDT_ERROR_InvalidNDTLicense		= -14;
	public static final int NDT_ERROR_InvalidHandle			= -15;

	public static final int NDT_ERROR_ExceedMaxDeviceHandle	= -16;
	public static final int NDT_ERROR_ExceedMaxClientHandle	= -17;
	public static final int NDT_ERROR_NetworkDetectRunning	= -18;
	public static final int NDT_ERROR_SendToRunning			= -19;
	public static final int NDT_ERROR_RecvRunning			= -20;
	public static final int NDT_ERROR_RecvFromRunning		= -21;
	public static final int NDT_ERROR_SendBackRunning		= -22;
	public static final int NDT_ERROR_DeviceNotOnRecv		= -23;
	public static final int NDT_ERROR_ClientNotOnRecvFrom	= -24;

	public static final int NDT_ERROR_NoAckFromCS			= -25;
	public static final int NDT_ERROR_NoAckFromPushServer	= -26;
	public static final int NDT_ERROR_NoAckFromDevice		= -27;
	public static final int NDT_ERROR_NoAckFromClient		= -28;
	public static final int NDT_ERROR_NoPushServerKnowDevice= -29;
	public static final int NDT_ERROR_NoPushServerKnowClient= -30;

	public static final int NDT_ERROR_UserBreak  			= -31;
	public static final int NDT_ERROR_SendToNotRunning   	= -32;
	public static final int NDT_ERROR_RecvNotRunning     	= -33;
	public static final int NDT_ERROR_RecvFromNotRunning 	= -34;
	public static final int NDT_ERROR_SendBackNotRunning 	= -35;
	public static final int NDT_ERROR_RemoteHandleClosed	= -36;

	/**
	 * These two sit at -100 and -99, outside the -1 to -36 run, so a range check on that run would
	 * miss them.
	 */
	public static final int NDT_ERROR_InvalidParameter		= -100;
	public static final int NDT_ERROR_FAESupportNeeded		= -99;
	
	
	  /**
	   * Positive values, unlike the NDT_ERROR_ codes, so a "negative means failure" test treats
	   * them as non-errors.
	   */
	  public static final int DID_ALREAD_SUBSCRIBLE      = 1000;
	  public static final int DID_ALREAD_UNSUBSCRIBLE    = 1001;
	
	
	static{
		// A load failure is only printed, not rethrown, so the class still initializes and the
		// problem shows up later as an UnsatisfiedLinkError on the first native call.
		try {
		    System.loadLibrary("NDT_API_PPCS");
		    } catch (UnsatisfiedLinkError ule) {
		    System.out.println("!!!!! loadLibrary(NDT_API_PPCS), Error:" + ule.getMessage());
		}
	}
	
	public static native String NDT_PPCS_GetAPIVersion(int Version[]);
	
	public static native int NDT_PPCS_Initialize(
			String Licence,int MaxDevice,
			String InitStr,String AES128Key
			);
	
	public static native int NDT_PPCS_DeInitialize();
	
	public static native int NDT_PPCS_NetworkDetect(
			st_NDT_NetInfo NetInfo, int TimeOutSec
			);
	
	public static native int NDT_PPCS_SendToByServer(
			String DID       , byte[] Data,int DataTypeResByServer  , 
			int TimeOutSec   , String LicenceToServer, String InitStrToServer
			);
	
	public static native int NDT_PPCS_SendTo(
			String DID, byte[] Data, int DataTypeResByServer, int TimeOutSec
			);
	
	public static native int NDT_PPCS_SendTo_Break(
			String DID
			);
	
	public static native int NDT_PPCS_Recv(
			byte[] buffer, int[] Value, int TimeOutSec, int MinimuOutFromToDataSize256
			);
	
	public static native int NDT_PPCS_Recoov_Break();
	
	public static native int NDT_PPCS_RecvFrom(
			int nHandle, byte[] buffer, int[] Value, int TimeOutSec
			);
	
	public static native int NDT_PPCS_RecvFrom_Break(
			int nHandle
			);
	
	public static native int NDT_PPCS_SendBack(
			int nHandle,byte[] Data,int MaxTimeOutSec
			);
	
	public static native int NDT_PPCS_SendBack_Break(
			int nHandle
			);
	
	public static native int NDT_PPCS_CloseHandle(
			int nHandle
			);
}
