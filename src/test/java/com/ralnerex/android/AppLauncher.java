/*
 * Runs the app's launch in Robolectric from one test method. A loop follows up to five in-app
 * activity starts, keeping the current intent and the last activity built, and the steps after it
 * render that activity's window and walk its views through printTexts.
 */
package com.ralnerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a device does: Robolectric creates the application named in the
 * manifest, this launches the manifest's launcher activity, lets the main looper run, follows the
 * activities it starts, writes a PNG of the last screen (target/screen.png) and prints its texts.
 * Run it alone: mvn test -Dtest=AppLauncher (optionally -Dlaunch.seconds=N).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Seconds of main-looper time each screen gets; the launch.seconds system property
        // overrides the default of 5.
        final long seconds = Long.getLong("launch.seconds", 5);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The hop limit caps screens that keep starting each other; the loop also ends once no
        // in-app activity was started.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            final Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== screen: " + screen.getName());
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling for the whole span runs posted and delayed work, such as timers, so a next
            // activity has already been started before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent, or one aimed at another package, is not followed, so the current
            // screen stays the last one.
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(context.getPackageName()))) {
                intent = null;
            }
        }
        final View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
        // height.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(final View view) {
        // A hidden view's whole subtree is skipped, including children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents print; empty
        // texts do not.
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
