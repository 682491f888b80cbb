/*
 * Keeps the unlock duration in seconds in the private "AppLockerPrefs" preferences, returns 30
 * when nothing is stored, clamps writes to 0 to 3600 and offers the value in milliseconds.
 */
package com.cyrovio.lockerapp;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockSettingsManager {
    private static final String PREFS_NAME = "AppLockerPrefs";
    private static final String UNLOCK_DURATION_KEY = "unlock_duration_seconds";
    private static final long DEFAULT_UNLOCK_DURATION = 30; // 30 seconds default

    private SharedPreferences prefs;

    public UnlockSettingsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getUnlockDuration() {
        return prefs.getLong(UNLOCK_DURATION_KEY, DEFAULT_UNLOCK_DURATION);
    }

    public void setUnlockDuration(long seconds) {
        if (seconds < 0) seconds = 0;
        // Clamped instead of rejected: 5000 is stored as 3600 and -10 as 0.
        if (seconds > 3600) seconds = 3600; // Max 1 hour
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // following getUnlockDuration sees it.
        prefs.edit().putLong(UNLOCK_DURATION_KEY, seconds).apply();
    }

    public long getUnlockDurationMillis() {
        // Converts seconds to milliseconds, for example the default of 30 becomes 30000.
        return getUnlockDuration() * 1000;
    }
}
