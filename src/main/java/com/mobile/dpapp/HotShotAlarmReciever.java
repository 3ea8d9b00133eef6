/*
 * An AlarmManager-driven receiver that shows a picture notification only once four hours have
 * passed since the last recorded one. onReceive reads that time from shared preferences. If four
 * hours have passed and a network is up, it starts LongOperation; otherwise it reschedules itself
 * for 5 minutes later when offline or 30 minutes later when it is too early, and for 15 minutes
 * later on any exception. LongOperation fetches a JSON item that sets the notification's link,
 * text and image URL, then downloads the image. onPostExecute calls showNotification when no error
 * was recorded. showNotification posts the notification, stores the time and reschedules for four
 * hours later. Fields carry state between these steps.
 */
package com.mobile.dpapp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class HotShotAlarmReciever extends BroadcastReceiver
{
	/**
	 * Static and set on each onReceive; showNotification uses it after the background task
	 * returns.
	 */
	static Context mContext;
	String notificationHeading = "";
	String notificationDetail = "";
	Intent notifyIntent;
	SharedPreferences localSharedPreferences;
	SharedPreferences.Editor localEditor;
	String URLHotShot = "https://www.gallery-feed.example/server/get_a_gallery_from_db_for_notification.php";
	/**
	 * Image used when the server's STATUS is not OK; replaced by IMAGE_URL otherwise.
	 */
	String bitmapURL = "https://www.gallery-feed.example/server/images/galleryimages/gallery-pic12082.jpg";
	/**
	 * Set by any exception in doInBackground. A non-null value stops showNotification from
	 * running.
	 */
	String Error;
	Bitmap bitmapIcon;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context;
		localSharedPreferences = context.getSharedPreferences("DPAPPTRACKER", Context.MODE_PRIVATE);
		localEditor = localSharedPreferences.edit();
		long CURRENT_TIME = System.currentTimeMillis();
		// Defaults to 0 when no notification was ever recorded, so the first run always passes the
		// time check.
		long PREVIOUS_TIME = localSharedPreferences.getLong("PREV_TIME_HOTSHOT", 0);

		notificationHeading = "Hot Photos and Videos";
		notificationDetail = "Indian Actress Hot Photos and Videos";

		notifyIntent = new Intent(Intent.ACTION_VIEW);
		notifyIntent.setData(Uri.parse("https://gallery-feed.example/"));

		try
		{
			// 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours and fits in an int.
			if ((CURRENT_TIME - PREVIOUS_TIME) > (4 * 60 * 60 * 1000))
			{
				if (isInternetConnected(mContext))
				{
					Log.i("DPAPP", "HotShot Alarm Reciever Executed in DP App");
					new LongOperation().execute(URLHotShot);
				}
				else
				{
					Log.i("DPAPP", "HotShot Internet not Connected DP App");

					long delayInMilliseconds = 5 * 60 * 1000;
					GregorianCalendar calendarForAlarm = new GregorianCalendar();
					long newTimeInMillis = calendarForAlarm.getTimeInMillis() + delayInMilliseconds;
					Intent alarmIntent = new Intent(context, HotShotAlarmReciever.class);
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// Request code 2 with an intent for this receiver matches the other
					// schedulers, so set replaces any alarm still pending from them instead of
					// adding another.
					PendingIntent pi = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
					am.set(AlarmManager.RTC_WAKEUP, newTimeInMillis, pi);
				}
			}
			else
			{
				Log.i("DPAPP", "HotShot Time Not Completed in DP App ");

				// 30 minutes: the time check is retried then, until the four hours have passed.
				long delayInMilliseconds = 30 * 60 * 1000;
				GregorianCalendar calendarForAlarm = new GregorianCalendar();
				long newTimeInMillis = calendarForAlarm.getTimeInMillis() + delayInMilliseconds;
				Intent alarmIntent = new Intent(context, HotShotAlarmReciever.class);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				PendingIntent pi = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
				am.set(AlarmManager.RTC_WAKEUP, newTimeInMillis, pi);
			}
		}
		catch (Exception e)
		{
			long delayInMilliseconds = 15 * 60 * 1000;
			GregorianCalendar calendarForAlarm = new GregorianCalendar();
			long newTimeInMillis = calendarForAlarm.getTimeInMillis() + delayInMilliseconds;
			Intent alarmIntent = new Intent(context, HotShotAlarmReciever.class);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 1 makes this a different PendingIntent from the code-2 ones, so it does
			// not replace an alarm set with code 2.
			PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			am.set(AlarmManager.RTC_WAKEUP, newTimeInMillis, pi);
		}
	}

	void showNotification()
	{
		Log.i("DPAPP", "Hot Shot DP App Show Notification");
		try
		{
			// From Android O a notification needs a channel; creating a channel with an existing
			// id again does not add a second one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				String CHANNEL_ID = "000000012345";
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "channel", NotificationManager.IMPORTANCE_HIGH);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
						.setContentTitle(notificationHeading)
						.setAutoCancel(true)
						.setContentText(notificationDetail)
						.setContentIntent(PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
						.setLargeIcon(bitmapIcon)
						.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapIcon).bigLargeIcon(null))
						.setOngoing(true)
						.setSmallIcon(R.drawable.heart3);

				NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(channel);
				// A fixed id of 10009 makes each new notification replace the previous one instead
				// of stacking.
				notificationManager.notify(10009, mBuilder.build());
			}
			else
			{
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
						.setContentTitle(notificationHeading)
						.setAutoCancel(true)
						.setContentText(notificationDetail)
						.setContentIntent(PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE))
						.setLargeIcon(bitmapIcon)
						.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapIcon).bigLargeIcon(null))
						.setOngoing(true)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setSmallIcon(R.drawable.heart3);
				NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(10009, mBuilder.build());
			}

			// Stored only after notify has succeeded; an exception above leaves the old time, so a
			// later alarm can try again.
			localEditor.putLong("PREV_TIME_HOTSHOT", System.currentTimeMillis());
			localEditor.commit();

			// 240 minutes is four hours, the same span the check in onReceive requires.
			long delayInMilliseconds = 240 * 60 * 1000;

			GregorianCalendar calendarForAlarm = new GregorianCalendar();
			long newTimeInMillis = calendarForAlarm.getTimeInMillis() + delayInMilliseconds;
			Intent alarmIntent = new Intent(mContext, HotShotAlarmReciever.class);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 2, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			am.set(AlarmManager.RTC_WAKEUP, newTimeInMillis, pi);

		}
		catch (Exception e)
		{
			Log.i("DPAPP3", "Ecxeption in ShowNotification" + e.getMessage());
		}
	}


	/**
	 * Inner (non-static) so it can write the receiver's fields: notifyIntent, notificationDetail,
	 * bitmapURL, bitmapIcon and Error.
	 */
	class LongOperation extends AsyncTask<String, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(String... urls)
		{
			try
			{
				// urls[0] is the URLHotShot passed to execute in onReceive.
				URL url = new URL(urls[0]);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(15000);
				urlConnection.connect();

				InputStream is = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder buffer = new StringBuilder();
				String line = "";

				while ((line = reader.readLine()) != null)
				{
					// readLine strips line breaks, which JSON parsing does not need.
					buffer.append(line);
				}
				is.close();
				String finalJson = buffer.toString();


				JSONObject parentObject = new JSONObject(finalJson);
				// Expected keys are STATUS, URL, TITLE and IMAGE_URL. Any missing key throws,
				// which sets Error and suppresses the notification.
				String status = parentObject.getString("STATUS");
				if (status.equals("OK"))
				{
					String newURL = parentObject.getString("URL");
					String title = parentObject.getString("TITLE");
					Uri newUri = Uri.parse(newURL);
					String scheme = newUri.getScheme();
					// Only http or https links replace the data of notifyIntent; any other scheme
					// keeps the default site link.
					if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
					{
						notifyIntent.setData(newUri);
					}
					// This local shadows the field; the copy into the field happens below.
					String bitmapURL = parentObject.getString("IMAGE_URL");
					if (title.contains("Video") || title.contains("video"))
					{
						// Example: TITLE "New Video" gives "New Video,  Watch Video".
						notificationDetail = title + ",  Watch Video";
					}
					else
					{
						notificationDetail = title + ",  See Photos";
					}
					HotShotAlarmReciever.this.bitmapURL = bitmapURL;
				}
				else
				{
					Log.i("DPAPP", "JSON Response Not valid");
				}

				// The image is fetched in either branch. Here bitmapURL is the field, set above from
				// IMAGE_URL or left as its default.
				URL imageUrl = new URL(bitmapURL);
				HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data it cannot decode. No exception is thrown
				// then, so the notification is still shown without a picture.
				bitmapIcon = BitmapFactory.decodeStream(input);

			}
			catch (Exception e)
			{
				Error = e.getMessage();
				Log.i("DPAPP", "HotShot Do In Background Exception " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Error is null only when the whole background step ran without an exception.
			if (Error == null)
			{
				showNotification();
			}
			Log.i("DPAPP", "Post Execute Hot Shot");
		}
	}

	/**
	 * From Android M it checks the active network's capabilities; before that, the active
	 * network's type. Only Wi-Fi, cellular and VPN count; any other transport, a null manager or
	 * no active network gives false.
	 */
	public boolean isInternetConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (connectivityManager != null)
			{
				NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
				if (capabilities != null)
				{
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
					{
						return true;
					}
					else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
					{
						return true;
					}
					else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
					{
						return true;
					}
				}
			}
		}
		else
		{
			if (connectivityManager != null)
			{
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				if (activeNetwork != null)
				{
					if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
					{
						return true;
					}
					else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
					{
						return true;
					}
					else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN)
					{
						return true;
					}
				}
			}
		}

		return false;
	}

}
