/*
 * Launches the app on a local Backend the way a user would and reports what the home screen shows,
 * instead of asserting anything. It starts the Backend, points server.url at it, builds
 * SplashActivity and idles the main looper until the splash starts its next activity, then builds
 * HomeActivity from that intent. After a fixed wait it prints the visible texts of the toolbar,
 * the container and any dialog on top, and draws the window into a PNG under target. The finally
 * block clears server.url and stops the Backend even when a step fails.
 */
package com.welnelor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.SplashActivity;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app with Robolectric as its host. It starts the backend stand-in on
 * 127.0.0.1, points `server.url` at it, launches SplashActivity, follows it to HomeActivity,
 * prints what the home screen shows and saves it as target/home.png. Run it with the README's
 * start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the Backend take any free port; the chosen one is read back for server.url.
        Backend backend = Backend.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + backend.port());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            long end = System.currentTimeMillis() + 10000;
            // Each pass runs the main looper's queue, sleeps so background requests can finish,
            // then checks whether the splash started an activity; after 10 seconds the loop gives
            // up.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash did not open the home screen");
            }
            System.out.println("Splash opened " + next.getComponent().getShortClassName());
            // HomeActivity is built from the splash's own intent, so any extras the splash set
            // reach it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // No condition marks the home screen as ready, so the looper is idled for a fixed 3
            // seconds to let its requests and replies settle.
            end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View screen = home.findViewById(R.id.container);
            System.out.println("Home screen shows:");
            printTexts(home.findViewById(R.id.toolbar));
            printTexts(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on top (" + dialog.getClass().getSimpleName() + "):");
                printTexts(dialog.getWindow().getDecorView());
            }
            View root = home.getWindow().getDecorView();
            // The window is not laid out by a real screen, so it is measured and laid out at
            // exactly 1080 by 1920 before drawing; without this the views have no size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Drawing gives real pixels because the class runs in native graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/home.png");
            // FileOutputStream throws if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            System.clearProperty("server.url");
            backend.stop();
        }
    }

    /** Prints the text of each visible TextView below the view. */
    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are walked in order, depth first, so texts print top to bottom as laid out in
        // the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
