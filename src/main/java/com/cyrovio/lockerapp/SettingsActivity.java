/*
 * Settings screen where the user can open password setup, ask the system to activate device admin
 * for AppLockerDeviceAdminReceiver, jump to the system accessibility settings, and set the unlock
 * duration in seconds through UnlockSettingsManager. Typed durations are checked against the 0 to
 * 3600 range before saving. The label showing the current duration is refreshed after each save
 * and on every resume. Device admin activation is started with a request code, and its result
 * comes back to onActivityResult to show a confirmation toast.
 */
package com.cyrovio.lockerapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Lets onActivityResult tell the device admin activation result apart from any other result.
     */
    private static final int REQUEST_CODE_ENABLE_ADMIN = 1;
    
    private PasswordManager passwordManager;
    private UnlockSettingsManager unlockSettings;
    /**
     * Same receiver component that UninstallProtectionActivity deactivates after a correct
     * password.
     */
    private ComponentName deviceAdminReceiver;
    private DevicePolicyManager devicePolicyManager;
    
    private MaterialButton changePasswordButton;
    private MaterialButton enableDeviceAdminButton;
    private MaterialButton enableAccessibilityButton;
    private MaterialButton saveDurationButton;
    private TextInputEditText durationEditText;
    private TextInputLayout durationLayout;
    private TextView currentDurationText;
    private ScrollView scrollView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        passwordManager = new PasswordManager(this);
        unlockSettings = new UnlockSettingsManager(this);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        deviceAdminReceiver = new ComponentName(this, AppLockerDeviceAdminReceiver.class);
        
        changePasswordButton = findViewById(R.id.changePasswordButton);
        enableDeviceAdminButton = findViewById(R.id.enableDeviceAdminButton);
        enableAccessibilityButton = findViewById(R.id.enableAccessibilityButton);
        saveDurationButton = findViewById(R.id.saveDurationButton);
        durationEditText = findViewById(R.id.durationEditText);
        durationLayout = findViewById(R.id.durationLayout);
        currentDurationText = findViewById(R.id.currentDurationText);
        scrollView = findViewById(R.id.settingsScroll);
        
        // Fills the label before any save, so it shows the stored value or the default of 30
        // seconds.
        updateDurationDisplay();
        
        changePasswordButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, PasswordSetupActivity.class);
            startActivity(intent);
        });
        
        enableDeviceAdminButton.setOnClickListener(v -> {
            // The system activation screen is opened only when the admin is not active yet;
            // otherwise only a toast is shown.
            if (devicePolicyManager.isAdminActive(deviceAdminReceiver)) {
                Toast.makeText(this, "Device Admin is already enabled", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiver);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, 
                    getString(R.string.device_admin_required));
                // The outcome returns to onActivityResult with request code 1.
                startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
            }
        });
        
        enableAccessibilityButton.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
            // The toast is raised right after launching the system screen, so it may show on top
            // of that screen.
            Toast.makeText(this, "Please enable App Locker accessibility service", Toast.LENGTH_LONG).show();
        });
        
        saveDurationButton.setOnClickListener(v -> {
            // Trimming lets input such as " 45 " parse as 45.
            String durationStr = durationEditText.getText().toString().trim();
            if (TextUtils.isEmpty(durationStr)) {
                durationLayout.setError(getString(R.string.invalid_duration));
                return;
            }
            
            try {
                long duration = Long.parseLong(durationStr);
                // Same bounds as the clamp in setUnlockDuration, so out-of-range input is rejected
                // here instead of being silently changed: 4000 shows an error rather than saving
                // 3600, and "-5" parses to -5 and is rejected.
                if (duration < 0 || duration > 3600) {
                    durationLayout.setError(getString(R.string.invalid_duration));
                    return;
                }
                
                unlockSettings.setUnlockDuration(duration);
                // Clears any error left by an earlier invalid entry.
                durationLayout.setError(null);
                // Empties the field so it only holds new input, while the label shows the saved
                // value.
                durationEditText.setText("");
                updateDurationDisplay();
                Toast.makeText(this, R.string.duration_saved, Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                durationLayout.setError(getString(R.string.invalid_duration));
            }
        });
        
        // Ensure content starts at the top, avoiding initial scroll
        scrollView.post(() -> {
            // Posting runs this after the layout pass, so the scroll uses the measured content.
            // Clearing focus keeps the duration field from pulling the view back down.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            durationEditText.clearFocus();
        });
    }
    
    private void updateDurationDisplay() {
        // The stored value in seconds is formatted into the current_duration string resource.
        String text = getString(R.string.current_duration, unlockSettings.getUnlockDuration());
        currentDurationText.setText(text);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
            // A cancelled or declined activation shows no message.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Device Admin enabled", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first start right after onCreate, so a
        // change made elsewhere is shown.
        updateDurationDisplay();
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back button.
        onBackPressed();
        return true;
    }
}
