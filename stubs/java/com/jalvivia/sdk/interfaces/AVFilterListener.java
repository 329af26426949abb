// Stand-in for the jalvivia media SDK (outside codec code, not rebuilt): receives encoded microphone audio.
package com.jalvivia.sdk.interfaces;

public interface AVFilterListener {
	/** One encoded (G.711 A-law) microphone frame, ready to send. */
	void audioFramelen(byte[] data);
}
