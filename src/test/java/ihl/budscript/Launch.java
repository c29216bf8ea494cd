/*
 * Runs the app as a launcher would and reports what ends up in front. start finds the launcher
 * activity and lets the main looper's clock run past the splash. It then follows the one intent
 * the splash started and hands the front screen to print, which walks its view tree, before the
 * decor view is drawn into a PNG. Nothing is asserted, so the run fails only on an exception, for
 * example when no launcher activity resolves.
 */
package ihl.budscript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

/**
 * The host's part of starting the app: `mvn -q test -Dtest=Launch`. It installs the device's
 * voices, opens the launcher activity, lets the splash's clock run, opens the screen that the app
 * then asks for, prints its texts and saves a screenshot as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Registers the same voices as JobsTest.readyService, so the speech service that the
        // splash starts finds them available.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("yue", "HK"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.TRADITIONAL_CHINESE);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher activity is looked up through the package manager, so the run follows
        // whichever activity the manifest marks as MAIN and LAUNCHER; a null resolve ends it with
        // a NullPointerException.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = open(intent);
        // Seven seconds covers the six-second countdown that JobsTest measures for the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the first screen started nothing, in which case that first screen is the one
        // reported.
        if (next != null) {
            activity = open(next);
        }
        System.out.println("Screen in front: " + activity.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Uses the decor view's laid-out size from setup() in open; NATIVE graphics mode makes
        // draw() put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component: the splash's intent does, and the launcher intent
        // got one from setClassName.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the texts of each group on one line, so that a list row shows its number and title. */
    private static void print(View view) {
        // Only visible groups are walked, so a hidden subtree prints nothing and leaf views return
        // at once.
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct TextView children join this line. Texts inside nested groups are printed
            // by the recursive call on lines of their own, before this group's line.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                line.append(' ').append(((TextView) child).getText());
            }
            print(child);
        }
        // A group with no visible text prints no line.
        if (line.toString().trim().length() > 0) {
            System.out.println(" " + line.toString().trim());
        }
    }
}
