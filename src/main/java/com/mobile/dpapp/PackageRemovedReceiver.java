/*
 * Schedules a one-shot alarm three hours ahead each time a registered package broadcast arrives.
 * The alarm's PendingIntent uses request code 1 and a fixed receiver class, so each new broadcast
 * replaces the pending alarm and the three hours count from the latest event.
 */
package com.mobile.dpapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.GregorianCalendar;

public class PackageRemovedReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("AppLog", "Package Removed Receiver, Alarm Scheduled ");

        GregorianCalendar calendar = new GregorianCalendar();
        // 3 * 60 * 60 * 1000 = 10,800,000 ms, i.e. three hours from the moment the broadcast is
        // received.
        long alarmTime = calendar.getTimeInMillis() + 3 * 60 * 60 * 1000;

        Intent alarmIntent = new Intent(context, AirpushAlarmReciever.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }
}
