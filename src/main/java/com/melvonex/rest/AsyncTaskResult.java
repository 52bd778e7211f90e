/*
 * Holds the outcome of a REST call, either a response or an exception; each constructor sets one
 * field and leaves the other null.
 */
package com.melvonex.rest;

import org.springframework.http.ResponseEntity;

public class AsyncTaskResult {
    private ResponseEntity<?> result;
    private Exception error;

    public ResponseEntity<?> getResult() {
        return result;
    }


    public Exception getError() {
        return error;
    }

    public AsyncTaskResult(ResponseEntity<?> result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }
}
