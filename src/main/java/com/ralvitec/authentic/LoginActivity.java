/*
 * Signs the user in with Firebase using email and password, and handles the asynchronous result.
 * On success it opens MainActivity and closes the login screen. On failure it shows a toast and
 * stays put. The sign-up button goes to SetLoginActivity.
 */
package com.ralvitec.authentic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs in with a Firebase email/password account and moves to MainActivity when that succeeds.
 */
public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    ProgressBar progressBar;
    EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // editText2 is the email field and editText is the password field.
        email = findViewById(R.id.editText2);
        password = findViewById(R.id.editText);
        progressBar = findViewById(R.id.progressBar);
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Runs SetLoginActivity's field checks, then signs in.
     */
    public void loginUser(View v) {
        if (!SetLoginActivity.checkFields(email, password)) {
            return;
        }
        // The spinner stays up until the asynchronous sign-in reports back.
        progressBar.setVisibility(View.VISIBLE);
        // Both values are trimmed, so leading or trailing spaces in the password are dropped too.
        mAuth.signInWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString().trim())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Hidden on both success and failure.
                        progressBar.setVisibility(View.INVISIBLE);
                        if (task.isSuccessful()) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the login screen, so Back from MainActivity does
                            // not return to it.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "Error in signing in !", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public void toRegister(View v) {
        startActivity(new Intent(LoginActivity.this, SetLoginActivity.class));
        // The login screen is closed here as well, so Back from the sign-up screen does not return
        // to it.
        finish();
    }
}
