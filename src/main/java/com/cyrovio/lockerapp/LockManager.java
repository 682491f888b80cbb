/*
 * Records when MainActivity was last unlocked in the shared preferences file and reports it locked
 * when no time is stored or 100 seconds have passed since then.
 */
package com.cyrovio.lockerapp;

import android.content.Context;
import android.content.SharedPreferences;

public class LockManager {
    private static final String PREFS_NAME = "AppLockerPrefs";
    private static final String LAST_UNLOCK_TIME_KEY = "last_unlock_time";
    private static final long LOCK_TIMEOUT_MS = 100000; // 100 seconds

    private SharedPreferences prefs;
    private Context context;

    public LockManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void updateUnlockTime() {
        prefs.edit().putLong(LAST_UNLOCK_TIME_KEY, System.currentTimeMillis()).apply();
    }

    public boolean isLocked() {
        long lastUnlockTime = prefs.getLong(LAST_UNLOCK_TIME_KEY, 0);
        if (lastUnlockTime == 0) {
            return true; // No unlock time recorded, app is locked
        }

        long currentTime = System.currentTimeMillis();
        // Example: unlocked at 1,000,000 ms; at 1,099,999 ms the elapsed 99,999 keeps it unlocked,
        // and at 1,100,000 ms it is locked.
        return (currentTime - lastUnlockTime) >= LOCK_TIMEOUT_MS;
    }

    public void lock() {
        // Stores zero, the value isLocked treats as never unlocked.
        prefs.edit().putLong(LAST_UNLOCK_TIME_KEY, 0).apply();
    }
}
