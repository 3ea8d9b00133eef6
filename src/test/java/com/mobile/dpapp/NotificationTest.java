/*
 * Drives the two alarm receivers and the broadcasts that schedule them, then checks the posted
 * notifications, the saved last-run times and the next alarms through Robolectric's shadows.
 * deliver backdates a receiver's last-run time in its preferences and then broadcasts to that
 * receiver, so each test chooses how long ago the previous notification was. assertAlarm then
 * finds the alarm whose pending intent targets a receiver and compares its trigger time with now
 * plus a delay. Notifications whose pictures arrive on background threads are awaited with
 * waitUntil rather than idle.
 */
package com.mobile.dpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.GregorianCalendar;

/** Notifications and their triggers: jobs 13 to 15. */
public class NotificationTest extends AppTestCase {

    static final long MINUTE = 60 * 1000L;

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Asserts that an alarm for this receiver is set about delay from now. */
    static void assertAlarm(Class<?> receiver, long delay) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Computed after the receiver has run, so it lies slightly after the real trigger time;
        // the half-minute tolerance (30 000 ms) covers that gap.
        long expected = new GregorianCalendar().getTimeInMillis() + delay;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only the first alarm aimed at this receiver is checked; if no alarm matches, the
            // loop falls through to the error below.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                assertTrue(Math.abs(alarm.triggerAtTime - expected) < MINUTE / 2);
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    static void deliver(Class<?> receiver, String tracker, String key, long sinceLast) {
        // commit() writes synchronously, so the receiver reads the backdated time; for example,
        // sinceLast of four hours stores now minus 14 400 000 ms.
        app().getSharedPreferences(tracker, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis() - sinceLast).commit();
        // The explicit intent reaches the receiver class directly, and idle() runs its onReceive
        // before the caller checks alarms or notifications.
        app().sendBroadcast(new Intent(app(), receiver));
        idle();
    }

    @Test
    public void pictureNotificationPostsAPictureWithItsStatusAndOpensIt() {
        // Four hours since the last picture notification is enough for the receiver to post one.
        deliver(AirpushAlarmReciever.class, "JORDANTRACKER", "PREV_TIME", 4 * 60 * MINUTE);
        // The broadcast is held open while the picture downloads, so the process lives on.
        assertTrue(shadowOf(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().map(r -> r.broadcastReceiver)
                .filter(r -> r instanceof AirpushAlarmReciever).findFirst().get()).wentAsync());
        // The notification appears only after the picture download finishes on a background
        // thread, so this waits rather than idling once.
        waitUntil(() -> shadowOf(notifications()).getNotification(10001) != null);
        Notification notification = shadowOf(notifications()).getNotification(10001);
        assertEquals("DP And Status", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The default of -1 would make the status lookup below throw, so a missing INDEX extra
        // fails the test.
        int index = open.getIntExtra("INDEX", -1);
        assertEquals(ImagesList.status[index], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        long stored = app().getSharedPreferences("JORDANTRACKER", Context.MODE_PRIVATE).getLong("PREV_TIME", 0);
        // The receiver stores the time it posted, so the saved value must now be within a minute
        // of the current time.
        assertTrue(System.currentTimeMillis() - stored < MINUTE);
        assertAlarm(AirpushAlarmReciever.class, 4 * 60 * MINUTE);

        // MainActivity, opened with the notification's intent, is expected to start
        // NotificationHandlerActivity, which is read from the next started activity.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        NotificationHandlerActivity shown = Robolectric.buildActivity(NotificationHandlerActivity.class, nextStarted()).setup().get();
        assertEquals(ImagesList.status[index], ((TextView) shown.findViewById(R.id.textViewNotification)).getText().toString());
        // The stand-in's pictures are 120 px wide; the placeholders are smaller.
        ImageView picture = shown.findViewById(R.id.imageViewNotification);
        waitUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 120);
    }

    @Test
    public void pictureNotificationWaitsWhenTooSoonOrOffline() {
        // Three hours is too soon: nothing is posted and the next try comes in 30 minutes. Offline
        // with four hours elapsed, the retry comes in 5 minutes instead.
        deliver(AirpushAlarmReciever.class, "JORDANTRACKER", "PREV_TIME", 3 * 60 * MINUTE);
        assertAlarm(AirpushAlarmReciever.class, 30 * MINUTE);
        offline();
        deliver(AirpushAlarmReciever.class, "JORDANTRACKER", "PREV_TIME", 4 * 60 * MINUTE);
        assertAlarm(AirpushAlarmReciever.class, 5 * MINUTE);
        // Neither delivery may have posted a notification.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void feedNotificationPostsTheFeedsTitlePictureAndLink() {
        // Five hours since the last feed notification is enough for the feed receiver to post.
        deliver(HotShotAlarmReciever.class, "DPAPPTRACKER", "PREV_TIME_HOTSHOT", 5 * 60 * MINUTE);
        waitUntil(() -> shadowOf(notifications()).getNotification(10009) != null);
        Notification notification = shadowOf(notifications()).getNotification(10009);
        assertEquals("Hot Photos and Videos", notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The regular expression matches the two spaces before "See" literally.
        assertTrue(text, text.matches("[A-Z][a-z]+ Photos,  See Photos"));
        assertNotNull(notification.getLargeIcon());
        Uri link = shadowOf(notification.contentIntent).getSavedIntent().getData();
        assertEquals("www.gallery-feed.example", link.getHost());
        assertTrue(link.getPath().startsWith("/gallery/"));
        assertAlarm(HotShotAlarmReciever.class, 4 * 60 * MINUTE);
    }

    @Test
    public void feedNotificationWaitsWhenTooSoonOrOffline() {
        // Three hours is too soon for the feed too: a 30-minute retry. Offline with five hours
        // elapsed, it retries in 5 minutes.
        deliver(HotShotAlarmReciever.class, "DPAPPTRACKER", "PREV_TIME_HOTSHOT", 3 * 60 * MINUTE);
        assertAlarm(HotShotAlarmReciever.class, 30 * MINUTE);
        offline();
        deliver(HotShotAlarmReciever.class, "DPAPPTRACKER", "PREV_TIME_HOTSHOT", 5 * 60 * MINUTE);
        assertAlarm(HotShotAlarmReciever.class, 5 * MINUTE);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void anEndedCallAndAPackageChangeScheduleTheNotifications() {
        // A call state of idle, sent as a phone-state broadcast, schedules both receivers: the
        // picture one after 15 s and the feed one after 30 s.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertAlarm(AirpushAlarmReciever.class, 15 * 1000L);
        assertAlarm(HotShotAlarmReciever.class, 30 * 1000L);

        // The package broadcast is sent only after MainActivity has been set up, and it must move
        // the picture alarm to three hours from now.
        Robolectric.buildActivity(MainActivity.class).setup();
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:some.other.app")));
        idle();
        assertAlarm(AirpushAlarmReciever.class, 3 * 60 * MINUTE);
    }
}
