package com.lanromex.petition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

import stubs.backend.Backend;

/**
 * Starts the app under its host (not a test: the normal run skips it). Starts the stand-in backend,
 * then the manifest's launcher activity, and every activity it opens in turn, as Android would;
 * saves target/screenshots/start.png of the screen it lands on and prints that screen's texts.
 * Run: mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // Follows each started activity until one starts nothing, so the last screen reached
            // is the one captured. The screen stays null if the package has no launcher intent,
            // and the getWindow call below then fails.
            while (next != null) {
                // setup() drives create, start and resume. visible() attaches the window so the
                // decor view can be measured and drawn.
                screen = Robolectric.buildActivity(TestSupport.activityClass(next), next).setup().visible().get();
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // followed once.
                next = shadowOf(screen).getNextStartedActivity();
            }
            View root = screen.getWindow().getDecorView();
            // 720 x 1280 px is the 360 x 640 dp of the @Config qualifiers at xhdpi, where 1 dp = 2
            // px.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/start.png");
            // Creates target/screenshots on a clean build, where the FileOutputStream would
            // otherwise fail.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + screen.getClass().getName() + "\nScreenshot: " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            // Stops the backend even when an activity or the drawing throws.
            Backend.stop();
        }
    }

    /** The texts shown (an empty field shows its hint). */
    private static void printTexts(View view) {
        // isShown is false for a hidden view or a view under a hidden parent, so whole hidden
        // subtrees print nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint. A null or empty hint prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
