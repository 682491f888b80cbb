package com.cyrovio.lockerapp;

import android.graphics.drawable.Drawable;

/**
 * One installed app in MainActivity's list. The blocked flag follows the row's switch; the stored
 * choice lives in BlockedAppsManager.
 */
public class AppInfo {
    private final String packageName;
    private final String appName;
    private final Drawable icon;
    private boolean isBlocked;

    public AppInfo(String packageName, String appName, Drawable icon, boolean isBlocked) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.isBlocked = isBlocked;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
}
