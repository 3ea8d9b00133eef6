package com.mobile.dpapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in, a fresh start for each case, waiting for background
 * work, finding shown text and the network switch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Waits for work on real background threads (OkHttp, AsyncTask, Picasso) to reach the main
     * looper. The clock moves on meanwhile, as Picasso's dispatcher waits on it.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 15 s");
    }

    /**
     * Clears what a new process would start without: the material library's snackbar queue (its
     * timeouts on the main looper end with each test, the queue itself would stay) and the
     * splash's back-hint flag.
     */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
        ActivitySplash.ifResumed = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent inside a chooser. */
    static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** No network is connected. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** MainActivity as the splash opens it, with its first grid loaded. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ((android.widget.GridView) main.findViewById(R.id.gridView)).getAdapter() != null);
        return main;
    }

    /** The first view under root whose text is exactly text, or null; with clickable, a control. */
    static TextView findText(View root, String text, boolean clickable) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && (!clickable || root.isClickable())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger moved across the screen from fromX to toX. */
    static void swipe(Activity activity, float fromX, float toX) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** Clicks the control that shows this word, as a user would. */
    static void click(Activity activity, String word) {
        findText(activity.getWindow().getDecorView(), word, true).performClick();
        idle();
    }

    /** Whether a snackbar with this message is shown over the activity. */
    static boolean snackbarShows(Activity activity, String message) {
        idle();
        TextView text = findText(activity.getWindow().getDecorView(), message, false);
        return text != null && text.getId() == com.google.android.material.R.id.snackbar_text;
    }
}
