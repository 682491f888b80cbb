/*
 * Watches accessibility events and intercepts launches of user-installed apps that are missing
 * from the allow-list kept by BlockedAppsManager. On a window-state change it skips this app,
 * non-updated system apps and any package that PasswordActivity reports as still unlocked. For a
 * blocked package it sends the user home and opens PasswordActivity after a short delay.
 * onServiceConnected must run before events arrive, because it creates the manager and the
 * main-thread handler that onAccessibilityEvent uses.
 */
package com.cyrovio.lockerapp;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class AppBlockingService extends AccessibilityService {
    private static final String TAG = "AppBlockingService";
    private BlockedAppsManager blockedAppsManager;
    private Handler handler;
    /**
     * Set only when a block is triggered; together with lastBlockTime it makes further events for
     * the same package within one second be ignored.
     */
    private String lastBlockedPackage = null;
    private long lastBlockTime = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null) {
            return;
        }

        String packageName = event.getPackageName().toString();

        // Don't block our own app
        if (packageName.equals(getPackageName())) {
            return;
        }

        // Don't block system apps
        try {
            // Preinstalled system apps are skipped unless they have been updated, the same rule
            // MainActivity uses to build its list; a package the package manager cannot resolve is
            // also ignored.
            ApplicationInfo appInfo =
                    getPackageManager().getApplicationInfo(packageName, 0);
            // Only block user-installed apps
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                    (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        // Listen for window state changes (app launches)
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Prevent multiple triggers for same app
            long currentTime = System.currentTimeMillis();
            // Example: a block at 5,000 ms and a repeat event for the same package at 5,600 ms
            // gives 600 < 1000, so it is ignored; at 6,200 ms it is handled again.
            if (packageName.equals(lastBlockedPackage) &&
                    currentTime - lastBlockTime < 1000) {
                return; // Already handling this app
            }

            // A package counts as blocked whenever it is absent from the allow-list, so a newly
            // installed app is intercepted until it is allowed; the unlocked check reads
            // PasswordActivity's static state, which lets its own relaunch pass without a new
            // prompt.
            if (blockedAppsManager.isAppBlocked(packageName)) {
                // Check if app is already unlocked
                if (PasswordActivity.isAppUnlocked(packageName, this)) {
                    return; // Allow the app to run
                }

                Log.d(TAG, "Blocking app: " + packageName);
                // Recorded before the prompt is scheduled, so events arriving during the 300 ms
                // wait hit the one-second guard.
                lastBlockedPackage = packageName;
                lastBlockTime = currentTime;

                // Go to home screen first
                performGlobalAction(GLOBAL_ACTION_HOME);

                // Then show password screen after a slight delay
                handler.postDelayed(() -> {
                    // The extra key must match the one PasswordActivity reads, or that activity
                    // finishes at once; packageName is the value captured from the triggering
                    // event.
                    Intent intent = new Intent(AppBlockingService.this, PasswordActivity.class);
                    intent.putExtra("package_name", packageName);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }, 300);
            }
        }
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "Service interrupted");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        blockedAppsManager = new BlockedAppsManager(this);
        // Bound to the main looper so the delayed startActivity runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        Log.d(TAG, "App blocking service connected");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service destroyed");
    }
}
