/*
 * Makes the admin component active and calls the receiver's disable-requested callback. The
 * callback must return the uninstall-protected message and start UninstallProtectionActivity,
 * whose password dialog each test then drives. A wrong password must leave the admin active and
 * the gate open, and the right one, typed key by key, must remove the admin. Cancel closes the
 * gate without removing the admin, and a gate created from a default intent must finish at once.
 */
package com.cyrovio.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: deactivating the device admin asks for the password first. */
@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(context, AppLockerDeviceAdminReceiver.class);
    private DevicePolicyManager devicePolicy;
    private UninstallProtectionActivity gate;
    private AlertDialog dialog;

    @Before
    public void requestDisable() {
        devicePolicy = context.getSystemService(DevicePolicyManager.class);
        // Marking the admin active in the shadow makes isAdminActive start true, so its removal
        // can be observed later.
        shadowOf(devicePolicy).setActiveAdmin(admin);
        CharSequence warning = new AppLockerDeviceAdminReceiver().onDisableRequested(context,
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertEquals(context.getString(R.string.uninstall_protected), warning.toString());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is started from the application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        gate = Robolectric.buildActivity(UninstallProtectionActivity.class, started).setup().get();
        // The latest dialog is the one the gate showed during setup(). It is cast to the appcompat
        // AlertDialog so its buttons can be fetched.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void onlyTheRightPasswordRemovesTheAdmin() {
        EditText field = dialog.findViewById(R.id.passwordEditText);
        // The test expects "1234" to be rejected. It should show a toast, clear the field, keep
        // the admin and leave the gate open for another try.
        field.setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        assertTrue(devicePolicy.isAdminActive(admin));
        assertFalse(gate.isFinishing());

        // Change password allows letters, and the dialog must let them be typed.
        new PasswordManager(context).setPassword("pass1");
        field.requestFocus();
        // Real key events are sent instead of setText so the field's input type and filters apply.
        // A digits-only field would drop the letters of "pass1", and the admin would stay active.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("pass1".toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(devicePolicy.isAdminActive(admin));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void cancelClosesAndNoExtraClosesAtOnce() {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any posted dismiss and finish work before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        assertTrue(devicePolicy.isAdminActive(admin));

        // The gate is created with no intent from the receiver and must finish itself during
        // onCreate.
        assertTrue(Robolectric.buildActivity(UninstallProtectionActivity.class).create().get().isFinishing());
    }
}
