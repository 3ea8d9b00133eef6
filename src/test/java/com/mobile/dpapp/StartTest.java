/*
 * Checks the launch path: the splash starts MainActivity, and its grid lists a fixed first tile
 * followed by picture URLs on a gallery host. Opening it also schedules an alarm aimed at
 * HotShotAlarmReciever and shows a dialog. app and waitUntil come from AppTestCase.
 */
package com.mobile.dpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class StartTest extends AppTestCase {

    @Test
    public void splashOpensMainActivityWithTheGalleryGrid() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class is checked before building, so a wrong start fails here rather than
        // inside the build.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null);

        // The stand-in's four pictures behind the fixed first tile.
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/gamezz.jpg"));
        // From item 1 on, the cells are URLs built on the gallery host, which gives 1 + 4 = 5
        // cells.
        assertTrue(((String) grid.getAdapter().getItem(1)).startsWith("http://gallery-a.example/tredingandlatest/images/"));

        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        // Two shadows are needed: one gives the next scheduled alarm, and the other gives the
        // intent saved in that alarm's PendingIntent. With no alarm, getNextScheduledAlarm gives
        // null and this line throws.
        assertEquals(HotShotAlarmReciever.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // Only the presence of a dialog is checked, not its text.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
