package com.p2p.push;

/**
 * Progress of a door-bell push subscription: called once per step with whether it succeeded and
 * the step's return code.
 */
public interface RTPushSubscribeListener {
	void rtPushSubscribeResult(RTPushDoorBellManager.SubscribleStep step, boolean success, int ret);
}
