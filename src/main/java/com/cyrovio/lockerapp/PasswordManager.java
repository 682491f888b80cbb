/*
 * Stores and checks the app password in the shared preferences file as a salted PBKDF2 hash
 * written as Base64 "salt:hash". isPasswordSet seeds a built-in default the first time no password
 * exists and records that it did so. verifyPassword calls it first, so verification works before
 * the user picks a password. Entries without a colon are checked in an older format and rewritten
 * as salted hashes on a match.
 */
package com.cyrovio.lockerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordManager {
    private static final String PREFS_NAME = "AppLockerPrefs";
    private static final String PASSWORD_KEY = "password";
    private static final String DEFAULT_PASSWORD_SET_KEY = "default_password_set";
    private static final String DEFAULT_PASSWORD = "1992";
    private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int HASH_ITERATIONS = 10000;
    /**
     * 256 bits gives a 32-byte hash; with the 16-byte salt the stored value is 24 + 1 + 44 = 69
     * characters of Base64 and separator.
     */
    private static final int HASH_KEY_LENGTH = 256;
    private static final int SALT_LENGTH = 16;

    private SharedPreferences prefs;
    private Context context;

    public PasswordManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPasswordSet() {
        // Check if password exists, if not set default password
        if (!prefs.contains(PASSWORD_KEY) &&
                !prefs.getBoolean(DEFAULT_PASSWORD_SET_KEY, false)) {
            // The flag prevents reseeding: after clearPassword removes the hash the flag is still
            // true, so this method returns false and verifyPassword rejects any input.
            setPassword(DEFAULT_PASSWORD);
            prefs.edit().putBoolean(DEFAULT_PASSWORD_SET_KEY, true).apply();
            return true;
        }
        return prefs.contains(PASSWORD_KEY);
    }

    public void setPassword(String password) {
        // Only the length is checked: a three-character password throws, while a four-character
        // one is hashed with a new salt.
        if (password.length() < 4) {
            throw new IllegalArgumentException("Password must be at least 4 digits");
        }
        String hashedPassword = hashPassword(password);
        prefs.edit().putString(PASSWORD_KEY, hashedPassword).apply();
    }

    public boolean verifyPassword(String password) {
        if (!isPasswordSet()) {
            return false;
        }
        String storedPassword = prefs.getString(PASSWORD_KEY, "");
        // The Base64 alphabet has no colon, so for values written by hashPassword the first colon
        // separates salt from hash.
        int separator = storedPassword.indexOf(':');
        if (separator < 0) {
            // Older entries hold the plain String.hashCode value; upgrade on match
            boolean matches = storedPassword.equals(String.valueOf(password.hashCode()));
            if (matches) {
                // The value is rewritten with a fresh salt, so the next check takes the PBKDF2
                // path.
                prefs.edit().putString(PASSWORD_KEY, hashPassword(password)).apply();
            }
            return matches;
        }
        byte[] salt;
        byte[] expected;
        try {
            // NO_WRAP matches the encoding in hashPassword; malformed Base64 makes decode throw
            // IllegalArgumentException, which is treated as a mismatch.
            salt = Base64.decode(storedPassword.substring(0, separator), Base64.NO_WRAP);
            expected = Base64.decode(storedPassword.substring(separator + 1), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // The hash is re-derived with the stored salt; hashing the input again through
        // hashPassword would not match, since that draws a new salt each time.
        return MessageDigest.isEqual(expected, deriveKey(password, salt));
    }

    public void changePassword(String oldPassword, String newPassword) {
        // setPassword can still throw after the old password has been verified, when the new one
        // is shorter than four characters; the stored password then stays unchanged.
        if (!verifyPassword(oldPassword)) {
            throw new IllegalArgumentException("Old password is incorrect");
        }
        setPassword(newPassword);
    }

    private String hashPassword(String password) {
        // Salted PBKDF2 hash, stored as "salt:hash" in Base64
        byte[] salt = new byte[SALT_LENGTH];
        // A new salt per call means the same password yields different stored strings.
        new SecureRandom().nextBytes(salt);
        byte[] hash = deriveKey(password, salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" +
                Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    /**
     * Runs PBKDF2 with HMAC-SHA1 for 10,000 iterations; a missing algorithm or bad spec is
     * rethrown unchecked, and the finally block clears the spec's copy of the password characters
     * even when derivation fails.
     */
    private byte[] deriveKey(String password, byte[] salt) {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt,
                HASH_ITERATIONS, HASH_KEY_LENGTH);
        try {
            return SecretKeyFactory.getInstance(HASH_ALGORITHM).generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new IllegalStateException(e);
        } finally {
            spec.clearPassword();
        }
    }

    public void clearPassword() {
        // Only the hash is removed; DEFAULT_PASSWORD_SET_KEY stays, so isPasswordSet does not seed
        // the default again.
        prefs.edit().remove(PASSWORD_KEY).apply();
    }
}
