/*
 * Tests MainActivity's app list against packages faked in Robolectric's shadow PackageManager,
 * reading the rows back from the laid-out RecyclerView. Setup installs two user apps, an updated
 * system app and a plain system app. It also records an unlock so MainActivity shows the list
 * instead of sending the user to the lock screen. The helpers force a layout so that row views
 * exist, then match rows by their package text. The expected lists show that the plain system app
 * is left out and the updated one is kept.
 */
package com.cyrovio.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 and 4: the app list with its block switches, and search. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installAppsAndUnlock() {
        // Flags of 0 make these ordinary user apps.
        install("com.example.maps", "Maps", 0);
        install("com.example.notes", "Jotter", 0);
        // An updated system app; every expected list includes it.
        install("com.example.mail", "Mail", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // A plain system app; no expected list includes it.
        install("com.android.settings", "System Settings", ApplicationInfo.FLAG_SYSTEM);
        // Without a fresh unlock time, MainActivity would finish and start the lock screen instead
        // of listing apps.
        new LockManager(context).updateUnlockTime();
    }

    @Test
    public void listsUserAppsWithSwitchesThatStoreTheChoice() {
        // Only notes gets a stored choice here. Maps is never touched, yet its switch is checked,
        // so an app with no stored choice is expected to start blocked.
        new BlockedAppsManager(context).unblockApp("com.example.notes");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // shownPackages sorts its result, so this compares the set of rows and not their screen
        // order.
        assertEquals(List.of("com.example.mail", "com.example.maps", "com.example.notes"), shownPackages(main));
        assertTrue(row(main, "com.example.maps").isChecked());
        assertFalse(row(main, "com.example.notes").isChecked());
        assertEquals("Maps", ((TextView) rowView(main, "com.example.maps").findViewById(R.id.appName)).getText());

        // Each click flips a switch: maps goes from on to off, and notes from off to on. The
        // adapter passes each change on to the store, which is read back below.
        row(main, "com.example.maps").performClick();
        row(main, "com.example.notes").performClick();
        BlockedAppsManager blocked = new BlockedAppsManager(context);
        assertFalse(blocked.isAppBlocked("com.example.maps"));
        assertTrue(blocked.isAppBlocked("com.example.notes"));

        // A second activity builds its rows from storage, which proves the choices were saved and
        // not only kept in the first adapter.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertFalse(row(again, "com.example.maps").isChecked());
        assertTrue(row(again, "com.example.notes").isChecked());
    }

    @Test
    public void searchFiltersByNameOrPackageAndSurvivesReload() {
        // The controller is kept so the same activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EditText search = main.findViewById(R.id.searchEditText);

        // The mixed-case query still finds "Jotter", because both sides are lowercased before
        // matching.
        search.setText("jOT");
        assertEquals(List.of("com.example.notes"), shownPackages(main));
        // This matches on package: mail and maps contain "example.ma", and notes does not.
        search.setText("example.ma");
        assertEquals(List.of("com.example.mail", "com.example.maps"), shownPackages(main));

        // This app is installed after the list was built, so it can only appear after a reload.
        install("com.example.mars", "Mars", 0);
        // Pausing and resuming reloads the list, and the search text is still applied, so mars
        // joins mail and maps.
        controller.pause().resume();
        assertEquals(List.of("com.example.mail", "com.example.maps", "com.example.mars"), shownPackages(main));

        // An empty query shows all four listed apps: mail, maps, mars and notes.
        search.setText("");
        assertEquals(4, shownPackages(main).size());
    }

    /**
     * Sets a non-localized label so the row shows this name; flags choose between a user app and a
     * system app.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static List<View> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.appsRecyclerView);
        // Runs pending main-thread work, such as adapter updates, before the views are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = main.getWindow().getDecorView();
        // RecyclerView creates its child rows only during layout. Without a measure and layout
        // pass at a fixed 1080x1920 size, getChildCount would stay 0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String packageOf(View row) {
        return ((TextView) row.findViewById(R.id.appPackage)).getText().toString();
    }

    private static List<String> shownPackages(MainActivity main) {
        List<String> packages = new ArrayList<>();
        for (View row : rows(main)) {
            packages.add(packageOf(row));
        }
        // A null comparator sorts the Strings in natural order.
        packages.sort(null);
        return packages;
    }

    private static View rowView(MainActivity main, String packageName) {
        for (View row : rows(main)) {
            if (packageOf(row).equals(packageName)) {
                return row;
            }
        }
        // Fails the test and names the missing package, instead of returning null.
        throw new AssertionError(packageName + " is not listed");
    }

    private static CompoundButton row(MainActivity main, String packageName) {
        return rowView(main, packageName).findViewById(R.id.blockSwitch);
    }
}
