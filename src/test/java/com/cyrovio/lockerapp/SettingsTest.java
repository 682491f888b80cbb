/*
 * Tests SettingsActivity's four jobs through its buttons: the unlock duration, changing the
 * password through PasswordSetupActivity, asking for device admin, and opening the accessibility
 * settings. Started intents and toasts are read from Robolectric shadows. Activity results are fed
 * back in by hand.
 */
package com.cyrovio.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 12: unlock duration, change password, device admin and accessibility. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void durationFrom0To3600IsSavedAndShownOtherInputIsRefused() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        TextView current = settings.findViewById(R.id.currentDurationText);
        TextInputLayout layout = settings.findViewById(R.id.durationLayout);
        // The stored duration starts at 30 seconds.
        assertEquals(context.getString(R.string.current_duration, 30), current.getText().toString());

        // The padding is trimmed, and 3600 is the largest value accepted.
        saveDuration(settings, " 3600 ");
        assertEquals(3600, new UnlockSettingsManager(context).getUnlockDuration());
        assertEquals(context.getString(R.string.current_duration, 3600), current.getText().toString());
        assertNull(layout.getError());

        // Empty, non-numeric, negative and over-3600 input each show the error, and the stored
        // 3600 stays.
        for (String input : new String[] {"", "ten", "-1", "3601"}) {
            saveDuration(settings, input);
            assertEquals(context.getString(R.string.invalid_duration), layout.getError());
            assertEquals(3600, new UnlockSettingsManager(context).getUnlockDuration());
        }
    }

    @Test
    public void changePasswordNeedsFourMatchingCharacters() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.changePasswordButton).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordSetupActivity.class.getName(), next.getComponent().getClassName());
        // The setup screen is built from the very intent that Settings started.
        PasswordSetupActivity setup = Robolectric.buildActivity(PasswordSetupActivity.class, next).setup().get();

        // A three-character password fails the length check before the match is compared.
        choosePassword(setup, "123", "123");
        assertEquals(context.getString(R.string.password_too_short),
                ((TextInputLayout) setup.findViewById(R.id.passwordLayout)).getError());
        // The lengths are fine but the two entries differ.
        choosePassword(setup, "sunflower", "sunflowers");
        assertEquals(context.getString(R.string.password_mismatch),
                ((TextInputLayout) setup.findViewById(R.id.confirmPasswordLayout)).getError());
        // Neither failed attempt changed the stored password, and the screen stays open for
        // another try.
        assertTrue(new PasswordManager(context).verifyPassword("1992"));
        assertFalse(setup.isFinishing());

        choosePassword(setup, "sunflower", "sunflower");
        // A valid pair shows the success toast and closes the screen.
        assertEquals(context.getString(R.string.password_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());

        AppLockActivity lock = Robolectric.setupActivity(AppLockActivity.class);
        // The old default no longer unlocks, and the new password opens the list.
        LockScreenTest.enterPassword(lock, "1992");
        assertNull(shadowOf(lock).getNextStartedActivity());
        LockScreenTest.enterPassword(lock, "sunflower");
        assertEquals(MainActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceAdminIsRequestedUnlessActive() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The request must name the admin component built from the receiver class.
        ComponentName admin = new ComponentName(context, AppLockerDeviceAdminReceiver.class);
        settings.findViewById(R.id.enableDeviceAdminButton).performClick();
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(context.getString(R.string.device_admin_required),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

        // This stands for the user accepting the system admin prompt; the result handler shows the
        // toast.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Device Admin enabled", ShadowToast.getTextOfLatestToast());

        // Once the policy manager reports the admin as active, the button shows a toast and starts
        // nothing.
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        settings.findViewById(R.id.enableDeviceAdminButton).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("Device Admin is already enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessibilityButtonOpensAccessibilitySettings() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.enableAccessibilityButton).performClick();
        // The button opens the system accessibility settings page and shows a toast that names the
        // service to turn on.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals("Please enable App Locker accessibility service", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types the input and presses save, the same as a user would.
     */
    private static void saveDuration(SettingsActivity settings, String input) {
        ((EditText) settings.findViewById(R.id.durationEditText)).setText(input);
        settings.findViewById(R.id.saveDurationButton).performClick();
    }

    /**
     * Fills both password fields and then presses save.
     */
    private static void choosePassword(Activity setup, String password, String confirmation) {
        ((EditText) setup.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) setup.findViewById(R.id.confirmPasswordEditText)).setText(confirmation);
        setup.findViewById(R.id.saveButton).performClick();
    }
}
