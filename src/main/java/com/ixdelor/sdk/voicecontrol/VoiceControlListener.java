package com.ixdelor.sdk.voicecontrol;

/**
 * Told the outcome of each part of a voice command: once per device action or scene action as
 * SceneRunner reports it, or once with NO_DEVICE / NO_ACTION / PASSWORD_WRONG when nothing could be
 * sent. Calls may come from the network threads that deliver device replies.
 */
public interface VoiceControlListener {

    void onCommandFinish(VoiceControlResult result);
}
