/*
 * Shows a password prompt, opened by AppBlockingService, for the blocked package passed in the
 * "package_name" extra. A correct password stores the package and time in static fields, shows how
 * long the unlock lasts and relaunches the package. AppBlockingService then asks isAppUnlocked and
 * lets that launch through instead of prompting again. Only one package is unlocked at a time,
 * because a new unlock replaces the stored one, and the values live only in this process's memory.
 */
package com.cyrovio.lockerapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class PasswordActivity extends AppCompatActivity {

    private TextInputEditText passwordEditText;
    private TextInputLayout passwordLayout;
    private MaterialButton unlockButton;
    private MaterialButton cancelButton;
    private String targetPackage;
    private PasswordManager passwordManager;

    // Track the currently unlocked package
    private static long unlockTime = 0;
    /**
     * Shared by every instance and by isAppUnlocked; null means nothing has been unlocked, and
     * unlockTime is meaningful only together with it.
     */
    private static String unlockedPackage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        passwordManager = new PasswordManager(this);
        targetPackage = getIntent().getStringExtra("package_name");

        // Without a target package there is nothing to unlock or relaunch.
        if (targetPackage == null) {
            finish();
            return;
        }

        // Check if app is already unlocked
        UnlockSettingsManager unlockSettings = new UnlockSettingsManager(this);
        long currentTime = System.currentTimeMillis();
        long unlockDuration = unlockSettings.getUnlockDurationMillis();

        // Example: unlocked at 10,000 ms with a 30,000 ms duration; reopened at 35,000 ms the
        // 25,000 ms elapsed is shorter, so the app launches directly, while at 40,000 ms the
        // prompt is shown.
        if (targetPackage.equals(unlockedPackage) &&
                (currentTime - unlockTime) < unlockDuration) {
            // App is still unlocked, launch it immediately
            launchApp();
            finish();
            return;
        }

        passwordEditText = findViewById(R.id.passwordEditText);
        passwordLayout = findViewById(R.id.passwordLayout);
        unlockButton = findViewById(R.id.unlockButton);
        cancelButton = findViewById(R.id.cancelButton);

        unlockButton.setOnClickListener(v -> {
            String password = passwordEditText.getText().toString().trim();

            if (passwordManager.verifyPassword(password)) {
                // Update unlock time
                unlockTime = System.currentTimeMillis();
                // Both fields are set before launchApp, so the window-state event caused by the
                // relaunch finds the package unlocked in AppBlockingService and does not reopen
                // this prompt.
                unlockedPackage = targetPackage;

                // Show how long the app is unlocked for
                long duration = unlockSettings.getUnlockDuration();
                // The duration is shown as seconds, and zero or less is shown as permanent; for
                // example 30 produces "App unlocked for 30 seconds".
                String durationText = duration > 0 ?
                        duration + " seconds" : "permanently";
                Toast.makeText(this, "App unlocked for " + durationText,
                        Toast.LENGTH_SHORT).show();

                launchApp();
                finish();
            } else {
                passwordLayout.setError(getString(R.string.wrong_password));
                passwordEditText.setText("");
            }
        });

        cancelButton.setOnClickListener(v -> {
            // Return to home screen
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        });
    }

    private void launchApp() {
        // getLaunchIntentForPackage returns null for a package without a launcher entry; then
        // nothing is started, although the callers still finish this screen.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(targetPackage);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Go to home screen when back is pressed
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }

    // Static method to check if an app is still unlocked
    public static boolean isAppUnlocked(String packageName, Context context) {
        // Returns false for null, for any package other than the last unlocked one, and once the
        // duration has elapsed since unlockTime; the duration is read from UnlockSettingsManager
        // on each call, so a changed setting applies to an existing unlock.
        if (packageName != null && packageName.equals(unlockedPackage)) {
            UnlockSettingsManager unlockSettings = new UnlockSettingsManager(context);
            long currentTime = System.currentTimeMillis();
            long unlockDuration = unlockSettings.getUnlockDurationMillis();
            return (currentTime - unlockTime) < unlockDuration;
        }
        return false;
    }
}
