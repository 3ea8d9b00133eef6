/*
 * Reacts to phone-state broadcasts. When the state becomes idle, it schedules two one-shot alarms:
 * AirpushAlarmReciever 15 seconds later and HotShotAlarmReciever 30 seconds later. The ringing and
 * off-hook states do nothing.
 */
package com.mobile.dpapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.GregorianCalendar;

public class IncomingCallReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The state string identifies the phone state; it is compared against the three
		// TelephonyManager state constants.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
		{
			// Phone is Ringing
		}
		else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
		{
			// Phone is OFFHOOK
		}
		else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
		{
			// Phone Cut or Rejected Either it is not answered or disconnected

			GregorianCalendar calendar = new GregorianCalendar();
			long triggerTimeInMillis = calendar.getTimeInMillis() + (15 * 1000);

			Intent intentAirpush = new Intent(context, AirpushAlarmReciever.class);
			AlarmManager amAirpush = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent piAirpush = PendingIntent.getBroadcast(context, 1, intentAirpush, PendingIntent.FLAG_IMMUTABLE);
			amAirpush.set(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, piAirpush);
			Log.i("DPAPP", "Call Ended Alarm Scheduled");

			// Uses the same calendar instant as above, so this alarm fires 15 seconds after the
			// first one.
			long triggerTimeHotShot = calendar.getTimeInMillis() + (30 * 1000);

			Intent intentHotShot = new Intent(context, HotShotAlarmReciever.class);
			AlarmManager amHotShot = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 2 with the same receiver intent matches HotShotAlarmReciever's own
			// scheduling, so this replaces any alarm of that receiver still pending.
			PendingIntent piHotShot = PendingIntent.getBroadcast(context, 2, intentHotShot, PendingIntent.FLAG_IMMUTABLE);
			amHotShot.set(AlarmManager.RTC_WAKEUP, triggerTimeHotShot, piHotShot);
		}

		Log.i("DPAPP", "Call Receiver DP App");
	}
}
