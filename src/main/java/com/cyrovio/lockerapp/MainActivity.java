/*
 * Lists user-installed apps with block switches and writes each toggle to BlockedAppsManager's
 * allow-list, which AppBlockingService reads when it intercepts launches. LockManager gates
 * access: onCreate and onResume hand over to AppLockActivity when the lock has expired, and
 * otherwise restart the 100-second window. The list is rebuilt on each resume with the current
 * search text reapplied. The options menu opens SettingsActivity or locks at once.
 */
package com.cyrovio.lockerapp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private RecyclerView appsRecyclerView;
    private AppAdapter appAdapter;
    private TextInputEditText searchEditText;
    private BlockedAppsManager blockedAppsManager;
    private TextWatcher searchWatcher;
    private List<AppInfo> appList;
    private LockManager lockManager;
    private PasswordManager passwordManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockManager = new LockManager(this);
        passwordManager = new PasswordManager(this);

        // Stores the default password on first launch
        passwordManager.isPasswordSet();

        // Check if app is locked - show login dialog if locked
        if (lockManager.isLocked()) {
            // Returning before setContentView leaves the list, adapter and search fields null;
            // showLockScreen also finishes this activity.
            showLockScreen();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be created before loadInstalledApps, which asks it whether each app is blocked.
        blockedAppsManager = new BlockedAppsManager(this);

        appsRecyclerView = findViewById(R.id.appsRecyclerView);
        searchEditText = findViewById(R.id.searchEditText);

        appsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        appsRecyclerView.setHasFixedSize(true);

        // Load installed apps
        appList = loadInstalledApps();
        // The switch state reported by the adapter maps onto the allow-list: blocking removes the
        // package and unblocking adds it.
        appAdapter = new AppAdapter(appList, (appInfo, isBlocked) -> {
            if (isBlocked) {
                blockedAppsManager.blockApp(appInfo.getPackageName());
            } else {
                blockedAppsManager.unblockApp(appInfo.getPackageName());
            }
        });
        // The adapter has to exist before the search watcher is created and registered next, since
        // that watcher calls appAdapter.filter on every change; createSearchWatcher must also run
        // before registration, or the registered listener would be null.
        appsRecyclerView.setAdapter(appAdapter);

        // Create search watcher
        createSearchWatcher();

        // Setup search
        searchEditText.addTextChangedListener(searchWatcher);

        // Update unlock time since we successfully unlocked
        lockManager.updateUnlockTime();
    }

    /**
     * NEW_TASK with CLEAR_TASK drops the task holding this activity, so back from the lock screen
     * cannot reach the app list.
     */
    private void showLockScreen() {
        Intent intent = new Intent(this, AppLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void createSearchWatcher() {
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                // Runs on every change, including when the field is cleared, so the adapter
                // receives an empty query then.
                appAdapter.filter(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Uses the same own-package and system-app filters as AppBlockingService and leaves out apps
     * with an empty label; each entry's initial switch state comes from the allow-list, so a newly
     * installed app shows as blocked.
     */
    private List<AppInfo> loadInstalledApps() {
        List<AppInfo> apps = new ArrayList<>();
        PackageManager pm = getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            // Skip our own app
            if (applicationInfo.packageName.equals(getPackageName())) {
                continue;
            }

            // Skip system apps
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                    (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                continue;
            }

            String appName = pm.getApplicationLabel(applicationInfo).toString();
            if (appName != null && !appName.isEmpty()) {
                boolean isBlocked = blockedAppsManager.isAppBlocked(applicationInfo.packageName);
                AppInfo appInfo = new AppInfo(
                        applicationInfo.packageName,
                        appName,
                        pm.getApplicationIcon(applicationInfo),
                        isBlocked
                );
                apps.add(appInfo);
            }
        }

        return apps;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check if locked again when activity resumes
        if (lockManager != null && lockManager.isLocked()) {
            // Example: with the last refresh at 0 s, returning at 90 s passes and refreshes the
            // window, while returning at 120 s shows the lock screen.
            showLockScreen();
            return;
        }

        // Update unlock time on resume
        if (lockManager != null) {
            // Each resume restarts the 100-second window, so the lock triggers only after a gap of
            // at least 100 seconds since the last onCreate or resume.
            lockManager.updateUnlockTime();
        }

        // Refresh app list in case apps were installed/uninstalled
        if (appAdapter != null && searchEditText != null) {
            // The query is read before the reload so the refreshed list keeps the user's filter;
            // appAdapter stays null when onCreate left early.
            String currentQuery = searchEditText.getText().toString();
            appList = loadInstalledApps();
            appAdapter.updateAppList(appList, currentQuery);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_lock) {
            // Manually lock the app
            if (lockManager != null) {
                // Zeroing the time makes the next isLocked check true even inside the 100-second
                // window, so coming back requires the password.
                lockManager.lock();
            }
            showLockScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
