/*
 * Drives the app from its launcher entry, hopping to each activity that the current screen starts,
 * then dumps the final screen's visible texts and a PNG of its window. Each hop builds the
 * activity through setup, waits for it to start another, and stops at a screen that starts nothing
 * or after five hops.
 */
package com.pridevio.velocity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.velocity.server.SchoolServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the school server stand-in, points the setting at it, launches the
 * manifest's launcher activity in Robolectric and follows the started activities to the screen it
 * reaches; prints that screen and saves target/screenshots/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        SchoolServer server = new SchoolServer();
        // start(0) returns the base URL the app is pointed at, written before any activity reads
        // it.
        ServerTest.pointAppAt(RuntimeEnvironment.getApplication(), server.start(0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // The five-hop cap ends the walk even if screens keep starting one another.
        for (int hop = 0; launch != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, launch).setup().get();
            // Copied into a final local so the lambda can capture it.
            Activity current = screen;
            // idleUntil waits up to 10 s and its result is ignored. If nothing was started,
            // getNextStartedActivity gives null and the loop ends on this screen.
            ServerTest.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
            launch = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("screen: " + screen.getClass().getName() + "  title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw below produce real pixels; the size is the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // Creates target/screenshots relative to the working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out);
        server.stop();
    }

    /**
     * Walks the tree depth-first in child order. Any view that is not VISIBLE is skipped along
     * with its whole subtree, and TextView subclasses with non-empty text are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
