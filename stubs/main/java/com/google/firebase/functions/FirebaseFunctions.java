/*
 * Stand-in for the Firebase Functions client (not served): hands out the callable functions
 * that live under one base URL.
 */
package com.google.firebase.functions;

public class FirebaseFunctions {
    private final String baseUrl;

    public FirebaseFunctions(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(baseUrl + "/" + name);
    }
}
