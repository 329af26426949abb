package com.ixdelor.ismartandroid2.aidl;

/**
 * Receives the parsed reply to one sent packet; CallbackManager looks it up by seq. A reply with
 * func 0x00 (timeout or failure) goes to callbackFail.
 */
public interface ICallback<T> {

	void callbackSuccess(T s);

	void callbackFail(T s);
}
