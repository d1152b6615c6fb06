/*
 * Runs the app under Robolectric the way a phone's launcher would. launch resolves the package's
 * launcher intent, start builds whatever activity an intent names, and launch keeps following the
 * activities started by a screen that finished itself. addSharedStorage has to run before the
 * first screen is built, so that screen finds external storage. The test resets the app's
 * singletons, launches, prints every visible text of the final window and saves that window as a
 * PNG, then asserts the file is larger than 1000 bytes.
 */
package com.cylenex.autosync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from its launcher intent as a phone's launcher would, follows the screen it hands
 * on to, prints the texts that screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LaunchScreen {

    /** Runs the activity an intent names, as Android would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, because an implicit intent has none and getComponent
        // would return null here. The named class is loaded in this JVM, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the activity reaches the
        // foreground as it would on a device.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drains the work posted to the main looper during startup, so callers see the screen
        // after it has settled.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Gives the host the phone's shared storage. */
    public static File addSharedStorage() {
        // Creates a directory in Robolectric's temporary area and makes
        // Environment.getExternalStorageDirectory return it. The directory is returned so callers
        // can put files in it.
        File sdcard = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        return sdcard;
    }

    /** Launches the app and returns the activity left in front. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        addSharedStorage();
        // getLaunchIntentForPackage returns null when no activity has the launcher category, and
        // start would then fail on getComponent.
        Activity shown = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Intent next;
        // A screen that finished while starting hands over to the activity it started. The loop
        // stops once a screen stays up or nothing more was started. getNextStartedActivity
        // consumes each intent, so no intent is followed twice.
        while (shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null) {
            shown = start(next);
        }
        return shown;
    }

    /**
     * Walks the tree depth first. The early return skips an invisible or gone view together with
     * all of its children. Buttons are TextViews, so their labels are printed as well.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static File savePicture(View root, String name) throws Exception {
        // The root must already be laid out, because a width or height of 0 makes createBitmap
        // throw IllegalArgumentException. NATIVE graphics mode is what lets draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. An earlier picture with the same name is
        // overwritten.
        File out = new File("target/screenshots", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    @Test
    public void launchFromLauncher() throws Exception {
        FreshProcess.reset();
        Activity shown = launch();
        // The decor view's root covers this activity's window only; dialogs live in windows of
        // their own and are not drawn here.
        View root = shown.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + shown.getClass().getName());
        printTexts(root);
        File picture = savePicture(root, "launch");
        System.out.println("Picture: " + picture.getAbsolutePath());
        assertTrue(picture.length() > 1000);
    }
}
