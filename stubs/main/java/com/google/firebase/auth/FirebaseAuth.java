/*
 * Stand-in for Firebase Authentication (not served): a plain sign-in service that keeps its
 * e-mail/password accounts in memory for as long as the process lives. Its tasks complete on
 * the main thread, as the real ones do.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<String, String>();

    /** Told when the signed-in user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /** Registers an account; fails when the e-mail is already registered. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email))
            return complete("The email address is already in use by another account.");
        passwords.put(email, password);
        return complete(null);
    }

    /** Signs in a registered account with its password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String expected = passwords.get(email);
        if (expected == null)
            return complete("There is no user record corresponding to this identifier.");
        if (!expected.equals(password))
            return complete("The password is invalid.");
        return complete(null);
    }

    /** A task that succeeds, or fails with the error given, on the main thread. */
    private Task<AuthResult> complete(final String error) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(new IllegalArgumentException(error));
                } else {
                    source.setResult(new AuthResult());
                }
            }
        });
        return source.getTask();
    }
}
