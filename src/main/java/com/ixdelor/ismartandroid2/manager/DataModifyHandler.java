package com.ixdelor.ismartandroid2.manager;

/**
 * Callback of the managers' asynchronous data work. It is called once per request, on the
 * manager's worker thread: with the resulting object and a null exception on success, or with
 * the exception that stopped the work (the object may then be null).
 */
public interface DataModifyHandler<T> {

    void onResult(T obj, Exception e);
}
