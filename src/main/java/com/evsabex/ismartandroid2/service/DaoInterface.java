package com.evsabex.ismartandroid2.service;

/**
 * The app-side name of the DAO operations; they are the ones of com.ixdelor.sdk.dao.DaoInterface.
 */
public interface DaoInterface<T> extends com.ixdelor.sdk.dao.DaoInterface<T> {
}
