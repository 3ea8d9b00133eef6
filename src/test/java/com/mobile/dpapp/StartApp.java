/*
 * Starts the local server, builds the splash activity under Robolectric and advances the main
 * looper 1.5 s, then builds MainActivity from the intent the splash started. Once the grid has an
 * adapter, it alternates looper idling with real sleeps for two seconds, prints the title and cell
 * count, and draws the window's decor view into a bitmap written as a PNG.
 */
package com.mobile.dpapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (README): runs the app in its host, Robolectric, from the launcher activity, with the
 * server stand-in; prints the main screen and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Virtual time. Main-looper tasks posted with delays up to 1500 ms run here, so a start
        // posted any later would leave getNextStartedActivity null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        AppTestCase.waitUntil(() -> grid.getAdapter() != null);
        // Let Picasso put the pictures into the cells.
        long end = System.currentTimeMillis() + 2000;
        // Both steps are needed. idleFor runs work posted to the main thread, and the real sleep
        // lets background threads progress. 2000 ms in 50 ms steps gives about 40 rounds.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("Screen: " + main.getTitle());
        System.out.println("Pictures shown: " + grid.getAdapter().getCount());

        View screen = main.getWindow().getDecorView();
        // The size comes from the laid-out decor view. createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Without a target folder, the stream
        // constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
