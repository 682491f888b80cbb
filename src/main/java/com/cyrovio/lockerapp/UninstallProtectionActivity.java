/*
 * Password gate that runs only when started with the boolean extra "uninstall_attempt" set;
 * otherwise it finishes at once. It shows a dialog that cannot be dismissed by back or an outside
 * tap. A password that verifyPassword accepts makes the activity remove the active device admin
 * for AppLockerDeviceAdminReceiver, then close. A rejected password clears the field and keeps the
 * dialog open, and Cancel closes the activity without touching the admin state.
 */
package com.cyrovio.lockerapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

public class UninstallProtectionActivity extends AppCompatActivity {
    private PasswordManager passwordManager;
    private TextInputEditText passwordEditText;
    /**
     * Read once from the launching intent, defaulting to false when the extra is absent.
     */
    private boolean isUninstallAttempt = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        passwordManager = new PasswordManager(this);
        isUninstallAttempt = getIntent().getBooleanExtra("uninstall_attempt", false);
        
        if (isUninstallAttempt) {
            showPasswordDialog();
        } else {
            finish();
        }
    }
    
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_password);
        builder.setMessage(R.string.password_required_to_uninstall);
        
        View view = getLayoutInflater().inflate(R.layout.dialog_password, null);
        passwordEditText = view.findViewById(R.id.passwordEditText);
        passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | 
                                     android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        builder.setView(view);
        // A null listener here, with the real one attached after show, stops the dialog's
        // automatic dismiss on the positive button, so a wrong password leaves the dialog open.
        builder.setPositiveButton(R.string.unlock, null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> finish());
        // Only the two buttons can close the dialog.
        builder.setCancelable(false);
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        // getButton returns the button only after show has been called, which is why this comes
        // after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String password = passwordEditText.getText().toString();
            if (passwordManager.verifyPassword(password)) {
                // Disable device admin to allow uninstall
                disableDeviceAdmin();
                dialog.dismiss();
                finish();
            } else {
                Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            }
        });
    }
    
    private void disableDeviceAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(this, AppLockerDeviceAdminReceiver.class);
        // The removal is skipped when the admin is already inactive.
        if (dpm.isAdminActive(adminComponent)) {
            dpm.removeActiveAdmin(adminComponent);
        }
    }
}
