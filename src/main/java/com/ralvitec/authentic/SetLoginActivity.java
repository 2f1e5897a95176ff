/*
 * Registers a new account with Firebase Authentication by email and password. registerUser
 * validates both fields with checkFields and shows a progress bar while the create call runs. On
 * success it opens MainActivity and finishes this screen; on failure it shows a toast and stays
 * here. toLogin switches to LoginActivity and also finishes this screen.
 */
package com.ralvitec.authentic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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

public class SetLoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    ProgressBar progressBar;
    EditText email, password;
    ProgressDialog pDialog;

    public void showDialog() {
        pDialog = new ProgressDialog(this, 0);
        pDialog.setTitle("Creating account ...");
        pDialog.setCancelable(false);
        pDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login);

        // The email field is editText2 and the password field is editText in the layout.
        email= findViewById(R.id.editText2);
        password= findViewById(R.id.editText);
        progressBar = findViewById(R.id.progressBar);
        mAuth = FirebaseAuth.getInstance();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    public void registerUser(View v) {
        if (!checkFields(email, password)) {
            return;
        }
        // The trimmed text is what goes to Firebase, matching what checkFields validated.
        final  String passwordText = password.getText().toString().trim();
        final String emailText = email.getText().toString().trim();
        progressBar.setVisibility(View.VISIBLE);
        //create user
        mAuth.createUserWithEmailAndPassword(emailText, passwordText)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The progress bar is hidden for both success and failure before the
                        // outcome is handled.
                        progressBar.setVisibility(View.INVISIBLE);
                        //if the creation is successful
                        if (task.isSuccessful()) {
                            Intent intent;
                            intent = new Intent(SetLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish() removes this screen, so back from MainActivity does not
                            // return to it.
                            finish();

                        } else {
                            Toast.makeText(SetLoginActivity.this, "Error in creating User !", Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }

    /**
     * The field checks of registerUser, also used by LoginActivity. Returns true when all pass.
     */
    static boolean checkFields(EditText email, EditText password) {
        final  String passwordText = password.getText().toString().trim();
        final String emailText = email.getText().toString().trim();
        // Checks run in this order and stop at the first failure, so only one field gets an error
        // and the focus: empty email, empty password, password under 6 chars, then email format.
        // Length counts the trimmed text, so "  abc12 " has 5 chars and fails.
        if (TextUtils.isEmpty(emailText)) {
            email.setError("Please enter email");
            email.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(passwordText)) {
            password.setError("Please enter password");
            password.requestFocus();
            return false;
        }

        if (passwordText.length() < 6 ) {
            password.setError("Password at least 6 characters");
            password.requestFocus();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            email.setError("Enter a valid email");
            email.requestFocus();
            return false;
        }
        return true;
    }

    public void toLogin(View v)
    {
        Intent intent;
        intent = new Intent(SetLoginActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


}
