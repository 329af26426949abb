package com.p2p.rtdoobell;

/**
 * Messages the door bell sends on its own (not replies), e.g. code 0 with the battery voltage.
 */
public interface PPCSPushListener {
	void pushMsg(AVIOCmdPacket packet);
}
