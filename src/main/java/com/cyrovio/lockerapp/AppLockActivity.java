/*
 * Guards MainActivity: it reuses the password layout with lock-screen texts and checks the entered
 * text against PasswordManager. On success it records the unlock time in LockManager and opens
 * MainActivity in a fresh task. Cancel or back sends the user to the home screen and finishes. The
 * recorded time is what lets MainActivity.onCreate pass its isLocked check instead of returning
 * here.
 */
package com.cyrovio.lockerapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class AppLockActivity extends AppCompatActivity {

    private TextInputEditText passwordEditText;
    private TextInputLayout passwordLayout;
    private MaterialButton unlockButton;
    private PasswordManager passwordManager;
    private LockManager lockManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        passwordManager = new PasswordManager(this);
        lockManager = new LockManager(this);

        // Customize the UI for lock screen
        TextView titleText = findViewById(R.id.titleText);
        TextView messageText = findViewById(R.id.messageText);

        // The title and message views are treated as optional in the shared layout and set only
        // when present; the other views are used without such checks.
        if (titleText != null) {
            titleText.setText(R.string.app_locked_enter_password);
        }
        if (messageText != null) {
            messageText.setText(R.string.enter_passcode_to_unlock);
        }

        passwordEditText = findViewById(R.id.passwordEditText);
        passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordLayout = findViewById(R.id.passwordLayout);
        unlockButton = findViewById(R.id.unlockButton);
        MaterialButton cancelButton = findViewById(R.id.cancelButton);

        unlockButton.setOnClickListener(v -> {
            // Leading and trailing spaces are trimmed, so they are ignored when the password is
            // compared.
            String password = passwordEditText.getText().toString().trim();

            if (passwordManager.verifyPassword(password)) {
                // Update unlock time
                lockManager.updateUnlockTime();

                // Start main activity
                Intent intent = new Intent(this, MainActivity.class);
                // This runs after updateUnlockTime, because MainActivity checks isLocked in
                // onCreate and would send the user straight back here otherwise; CLEAR_TASK leaves
                // this screen out of the new task, so back from MainActivity cannot return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // A wrong entry empties the field and leaves the error on the layout; attempts are
                // not counted.
                passwordLayout.setError(getString(R.string.wrong_password));
                passwordEditText.setText("");
            }
        });

        cancelButton.setOnClickListener(v -> {
            // Go to home screen
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        });
    }

    /**
     * Back is redirected to the home screen, so the lock screen cannot be dismissed into whatever
     * was below it.
     */
    @Override
    public void onBackPressed() {
        // Go to home screen
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }
}
