/*
 * Stand-in for the Firebase Functions client (not served): the value a callable function
 * returned (the "result" member of its JSON reply).
 */
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
