/*
 * Tests AppBlockingService together with PasswordActivity. Setup checks that the manifest declares
 * the service under the accessibility interface, then creates and connects it. It installs three
 * user apps that have launcher activities, plus one system app. windowOf() feeds the service a
 * window-state event as if that package came to the front. The service is expected to go Home at
 * once and to start the password prompt only after a delay, so the tests advance the main looper's
 * clock. Unlocking with the right password lets that app through and launches it.
 */
package com.cyrovio.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Jobs 7 and 8: the accessibility service blocks apps, PasswordActivity unlocks one. */
@RunWith(RobolectricTestRunner.class)
public class BlockingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppBlockingService service;

    @Before
    public void connectServiceFromManifest() throws Exception {
        // Resolving this package's handlers for the accessibility intent tests the manifest entry,
        // not only the class.
        List<ResolveInfo> declared = context.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0);
        assertEquals(AppBlockingService.class.getName(), declared.get(0).serviceInfo.name);
        service = Robolectric.setupService(AppBlockingService.class);
        // Robolectric.setupService only creates the service, so the connection callback is called
        // by hand.
        service.onServiceConnected();
        install("com.example.maps", 0);
        install("com.example.notes", 0);
        install("com.example.chat", 0);
        // A system app; another test expects it to pass without being blocked.
        install("com.android.dialer", ApplicationInfo.FLAG_SYSTEM);
    }

    @Test
    public void blockedAppGoesHomeThenAsksForPasswordOnce() {
        // Maps has no stored choice, so it counts as blocked.
        windowOf("com.example.maps");
        // Going Home happens during the event itself, with no wait.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
        // peek checks for a started activity without removing it, and the prompt is not there yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // 300 ms of looper time is enough to release the delayed prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // getNext removes the intent, so the later null check sees only activities started after
        // this point.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.example.maps", prompt.getStringExtra("package_name"));

        // A second event for the same app then brings no second Home action and no second prompt.
        windowOf("com.example.maps");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ownSystemUnknownAndAllowedAppsAreLetThrough() {
        // Chat gets an explicit stored allow.
        new BlockedAppsManager(context).unblockApp("com.example.chat");
        // Four cases: this app itself, a system app, a package that is not installed, and an
        // allowed app.
        for (String app : new String[] {context.getPackageName(), "com.android.dialer",
                "com.example.unknown", "com.example.chat"}) {
            windowOf(app);
        }
        // A full second is longer than the 300 ms delay, so any prompt would already have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rightPasswordUnlocksAndStartsTheApp() {
        PasswordActivity prompt = promptFor("com.example.notes");
        // A wrong attempt leaves the prompt open, shows the error and empties the field.
        LockScreenTest.enterPassword(prompt, "0000");
        assertEquals(context.getString(R.string.wrong_password),
                ((TextInputLayout) prompt.findViewById(R.id.passwordLayout)).getError());
        assertEquals("", ((TextView) prompt.findViewById(R.id.passwordEditText)).getText().toString());

        // This is the default that first use seeds. The toast's 30 seconds matches the starting
        // duration that SettingsTest expects.
        LockScreenTest.enterPassword(prompt, "1992");
        assertEquals("App unlocked for 30 seconds", ShadowToast.getTextOfLatestToast());
        // The started component belongs to the unlocked package, which is why install() registers
        // a launcher activity.
        assertEquals("com.example.notes", shadowOf(prompt).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(prompt.isFinishing());

        // While the app is unlocked, its window event causes no Home action.
        windowOf("com.example.notes");
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        // Only create runs: a prompt for a package that is already unlocked finishes at once and
        // starts the app.
        PasswordActivity relaunch = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("package_name", "com.example.notes")).create().get();
        assertTrue(relaunch.isFinishing());
        assertEquals("com.example.notes", shadowOf(relaunch).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void cancelAndBackGoHomeAndNoPackageCloses() {
        PasswordActivity prompt = promptFor("com.example.maps");
        // Cancel goes Home and finishes the prompt.
        prompt.findViewById(R.id.cancelButton).performClick();
        LockScreenTest.assertHome(shadowOf(prompt).getNextStartedActivity());
        assertTrue(prompt.isFinishing());

        prompt = promptFor("com.example.maps");
        // Back goes Home just as Cancel does.
        prompt.onBackPressed();
        LockScreenTest.assertHome(shadowOf(prompt).getNextStartedActivity());

        // With no package_name extra, the prompt finishes during create.
        assertTrue(Robolectric.buildActivity(PasswordActivity.class).create().get().isFinishing());
    }

    private void windowOf(String packageName) {
        // TYPE_WINDOW_STATE_CHANGED is the event type this test uses to stand for an app coming to
        // the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    /**
     * setup runs the activity up to resumed, so its buttons can be clicked.
     */
    private static PasswordActivity promptFor(String packageName) {
        return Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("package_name", packageName)).setup().get();
    }

    /**
     * Besides installing, this registers a "<package>.Main" activity with a MAIN/LAUNCHER filter,
     * giving the package a launch target that the unlock can start.
     */
    private void install(String packageName, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
