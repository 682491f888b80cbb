/*
 * Tests PasswordManager's rules through the "AppLockerPrefs" SharedPreferences file that it reads.
 * One test writes the stored entry by hand in an older form. The others start from empty
 * preferences, so the first call seeds the default "1992".
 */
package com.cyrovio.lockerapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the password store's rules. */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PasswordManager passwords = new PasswordManager(context);

    @Test
    public void legacyHashCodeEntryIsAcceptedOnceAndUpgraded() {
        SharedPreferences prefs = context.getSharedPreferences("AppLockerPrefs", Context.MODE_PRIVATE);
        // The older form stores the password's String.hashCode as decimal text.
        prefs.edit().putString("password", String.valueOf("4321".hashCode())).apply();
        // A wrong password is refused even while the entry is still in the older form.
        assertFalse(passwords.verifyPassword("1234"));

        assertTrue(passwords.verifyPassword("4321"));
        // After one right guess, the entry is rewritten as two Base64-style parts joined by a
        // colon; the pattern checks only that shape.
        String upgraded = prefs.getString("password", "");
        assertTrue(upgraded.matches("[A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+"));
        // The rewritten entry still accepts the same password and still refuses others.
        assertTrue(passwords.verifyPassword("4321"));
        assertFalse(passwords.verifyPassword("1234"));
    }

    @Test
    public void changeNeedsTheOldPasswordAndFourCharacters() {
        // A wrong old password and a new password under four characters both throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> passwords.changePassword("0000", "abcd"));
        assertThrows(IllegalArgumentException.class, () -> passwords.changePassword("1992", "abc"));
        // Neither failed change replaced the default.
        assertTrue(passwords.verifyPassword("1992"));

        passwords.changePassword("1992", "abcd");
        assertTrue(passwords.verifyPassword("abcd"));
        assertFalse(passwords.verifyPassword("1992"));
    }

    @Test
    public void afterClearNothingVerifies() {
        passwords.isPasswordSet(); // the first launch seeds the default
        passwords.setPassword("abcd");
        // After clearing, no password counts as set, and verifying does not bring the default
        // back.
        passwords.clearPassword();
        assertFalse(passwords.isPasswordSet());
        assertFalse(passwords.verifyPassword("abcd"));
        assertFalse(passwords.verifyPassword("1992"));
    }
}
