package com.cyrovio.lockerapp;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin that guards the uninstall: asking to deactivate it brings up the password gate.
 */
public class AppLockerDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        Intent gate = new Intent(context, UninstallProtectionActivity.class);
        gate.putExtra("uninstall_attempt", true);
        gate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(gate);
        return context.getString(R.string.uninstall_protected);
    }
}
