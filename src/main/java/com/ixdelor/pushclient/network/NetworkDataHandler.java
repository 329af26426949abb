package com.ixdelor.pushclient.network;

/**
 * Callbacks TCPManager makes to the push client (GPushManager implements it).
 */
public interface NetworkDataHandler {

	/** The TCP connection to the push server is up. */
	void onConnected();

	/** A complete package arrived from the server. */
	void handleData(Package pkg);

	/** The connection to the given address was closed. */
	void onConnectionClose(String ip);

	/** A package could not be sent. */
	void onSendFail(Package pkg);
}
