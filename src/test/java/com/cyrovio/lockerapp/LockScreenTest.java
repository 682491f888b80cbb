/*
 * Tests first launch, the AppLockActivity password screen, MainActivity's menu and the relock
 * after time away. Robolectric gives each test a fresh application and empty preferences, so the
 * first-launch test sees no stored password. enterPassword and assertHome are static so
 * BlockingTest and SettingsTest can reuse them. Both lock screens share the same view ids.
 */
package com.cyrovio.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Jobs 1, 2, 5 and 6: first launch, the lock screen, the menu and the relock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchSeedsDefaultPasswordAndShowsLockScreen() {
        // Using the manifest's launch intent tests the real launcher entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // create alone is enough: MainActivity sends the user to the lock screen while it is being
        // created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();

        assertTrue(main.isFinishing());
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The first launch stores "1992" as the password.
        assertTrue(new PasswordManager(context).verifyPassword("1992"));
    }

    @Test
    public void rightPasswordUnlocksAndOpensMainInFreshTask() {
        AppLockActivity lock = Robolectric.setupActivity(AppLockActivity.class);
        // The padding spaces are trimmed away, so this still counts as the right password.
        enterPassword(lock, " 1992 ");

        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Requiring exactly these two flags means the list opens in a new task with earlier
        // activities cleared, so Back cannot return to the lock screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(lock.isFinishing());
        assertFalse(new LockManager(context).isLocked());
    }

    @Test
    public void wrongOrEmptyPasswordShowsErrorAndClearsField() {
        AppLockActivity lock = Robolectric.setupActivity(AppLockActivity.class);
        // An empty attempt gets the same error as a wrong one.
        for (String attempt : new String[] {"1993", ""}) {
            enterPassword(lock, attempt);
            TextInputLayout layout = lock.findViewById(R.id.passwordLayout);
            assertEquals(context.getString(R.string.wrong_password), layout.getError());
            assertEquals("", ((EditText) lock.findViewById(R.id.passwordEditText)).getText().toString());
            assertNull(shadowOf(lock).getNextStartedActivity());
            // A failed attempt records no unlock, so the app stays locked.
            assertTrue(new LockManager(context).isLocked());
        }
    }

    @Test
    public void cancelAndBackGoHome() {
        AppLockActivity lock = Robolectric.setupActivity(AppLockActivity.class);
        lock.findViewById(R.id.cancelButton).performClick();
        assertHome(shadowOf(lock).getNextStartedActivity());
        assertTrue(lock.isFinishing());

        lock = Robolectric.setupActivity(AppLockActivity.class);
        lock.onBackPressed();
        assertHome(shadowOf(lock).getNextStartedActivity());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndLocksAtOnce() {
        // Without this unlock, MainActivity would redirect before its menu existed.
        new LockManager(context).updateUnlockTime();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The lock item locks right away and opens the lock screen.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_lock));
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new LockManager(context).isLocked());
    }

    @Test
    @Config(instrumentedPackages = "com.cyrovio.lockerapp") // its clock then follows the looper's
    public void comingBackAfter100SecondsShowsLockScreen() {
        new LockManager(context).updateUnlockTime();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();

        // Each return to the front restarts the 100 s window.
        controller.pause();
        // 99 seconds in the background is under the limit, so resuming shows no lock screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        controller.resume();
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.pause();
        // A full 100 seconds reaches the limit, so resuming starts the lock screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        controller.resume();
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static void enterPassword(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.unlockButton).performClick();
    }

    /**
     * A Home intent is ACTION_MAIN with CATEGORY_HOME; these two checks are all that is tested.
     */
    static void assertHome(Intent intent) {
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }
}
