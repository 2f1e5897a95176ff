/*
 * Stand-in for Firebase Authentication (not served): what a successful sign-in or registration
 * by FirebaseAuth, this project's in-memory sign-in service, yields.
 */
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
