/*
 * Takes a new password typed twice and stores it through PasswordManager only when both checks
 * pass. A save click clears both field errors and checks length before the match. At most one
 * field shows a message, and nothing is stored while either check fails. On success it stores the
 * password, shows a toast and closes; on failure it stays open so the user can retry.
 */
package com.cyrovio.lockerapp;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Sets a new password, entered twice. Opened from SettingsActivity.
 */
public class PasswordSetupActivity extends AppCompatActivity {

    private TextInputEditText passwordEditText;
    private TextInputEditText confirmPasswordEditText;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private PasswordManager passwordManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setup);

        passwordManager = new PasswordManager(this);

        passwordEditText = findViewById(R.id.passwordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        passwordLayout = findViewById(R.id.passwordLayout);
        confirmPasswordLayout = findViewById(R.id.confirmPasswordLayout);
        MaterialButton saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(v -> {
            // Trimmed like the lock screens' input, so the stored password is the one they check.
            String password = passwordEditText.getText().toString().trim();
            String confirmation = confirmPasswordEditText.getText().toString().trim();
            // Without this, an error from the last attempt would stay on screen after the input
            // was corrected.
            passwordLayout.setError(null);
            confirmPasswordLayout.setError(null);

            // Length is counted after trimming. For example, " abc " has 3 characters, which is
            // under the minimum of 4, so it is refused.
            if (password.length() < 4) {
                passwordLayout.setError(getString(R.string.password_too_short));
            } else if (!password.equals(confirmation)) {
                confirmPasswordLayout.setError(getString(R.string.password_mismatch));
            } else {
                // This is the only path that stores anything, so the old password keeps working
                // after a failed attempt.
                passwordManager.setPassword(password);
                Toast.makeText(this, R.string.password_set_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
