/*
 * Hooks a caller receives before, after and on cancellation of a request.
 */
package com.melvonex.rest;

public interface RestCallback<T> {
    void preExecute();
    void postExecute(AsyncTaskResult result);
    void cancelExecute();
}
