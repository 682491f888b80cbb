/*
 * Follows the app's launch chain under Robolectric. Each activity is created, and one that
 * finishes in onCreate is replaced by the intent it started; the first that stays open gets its
 * full lifecycle run. The window's decor view is then given a fixed 1080 by 1920 pixel size,
 * printTexts walks it recursively, and it is drawn into a bitmap that is written as a PNG.
 */
package com.cyrovio.lockerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android's launcher would: the manifest's launcher activity,
 * then each activity it hands over to. Prints the screen left showing and its texts, and saves it
 * as target/screen.png. Not a test (it asserts nothing): mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent).create();
            activity = controller.get();
            // An activity that finishes during onCreate counts as a redirect.
            // getNextStartedActivity gives the intent it launched, or null, and null ends the loop
            // with that finishing activity still the one shown.
            if (activity.isFinishing()) {
                System.out.println(screen.getSimpleName() + " hands over");
                intent = shadowOf(activity).getNextStartedActivity();
            } else {
                // Runs the rest of the lifecycle so the views attach and the window becomes
                // visible; null means there is no saved state.
                controller.start().postCreate(null).resume().visible();
                intent = null;
            }
        }
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the 1080 by 1920 size whatever the content wants. Layout uses the
        // same bounds so the drawing fills the bitmap of that size exactly.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextInputLayout is checked first so a field prints its hint. Its inner EditText is still
        // visited as a child and prints only if it holds text, and empty TextViews print nothing.
        if (view instanceof TextInputLayout) {
            System.out.println("  field: " + ((TextInputLayout) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
