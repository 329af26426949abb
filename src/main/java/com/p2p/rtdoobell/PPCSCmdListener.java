package com.p2p.rtdoobell;

/**
 * Results of the commands a screen sends through PPCSDevManager with the seq it got from
 * regPPCSCmdListener.
 */
public interface PPCSCmdListener {
	/** The door bell answered; the reply's code is the command's code. */
	void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet);

	/** The command failed: {@code errorRet} is an NDT_API error code (e.g. NDT_ERROR_TimeOut). */
	void ppcsCmdCallBcakFail(int cmdCode, int errorRet);
}
