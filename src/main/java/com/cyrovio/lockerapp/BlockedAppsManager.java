/*
 * Persists an allow-list of package names in the shared AppLockerPrefs file; a package counts as
 * blocked when it is not on the list, so an empty or removed list blocks every package.
 */
package com.cyrovio.lockerapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class BlockedAppsManager {
    private static final String PREFS_NAME = "AppLockerPrefs";
    private static final String ALLOWED_APPS_KEY = "allowed_apps";

    private SharedPreferences prefs;

    public BlockedAppsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Set<String> getAllowedApps() {
        // A missing key yields a new empty set, meaning nothing is allowed.
        return prefs.getStringSet(ALLOWED_APPS_KEY, new HashSet<>());
    }

    public boolean isAppBlocked(String packageName) {
        Set<String> allowedApps = getAllowedApps();
        // App is blocked if it's NOT in the allowed list
        return !allowedApps.contains(packageName);
    }

    public void blockApp(String packageName) {
        // The set is copied before editing, because the set returned by getStringSet must not be
        // modified in place.
        Set<String> allowedApps = new HashSet<>(getAllowedApps());
        allowedApps.remove(packageName);
        prefs.edit().putStringSet(ALLOWED_APPS_KEY, allowedApps).apply();
    }

    public void unblockApp(String packageName) {
        Set<String> allowedApps = new HashSet<>(getAllowedApps());
        allowedApps.add(packageName);
        prefs.edit().putStringSet(ALLOWED_APPS_KEY, allowedApps).apply();
    }

    /**
     * After the allow-list is removed, isAppBlocked returns true for every package.
     */
    public void clearBlockedApps() {
        prefs.edit().remove(ALLOWED_APPS_KEY).apply();
    }
}
