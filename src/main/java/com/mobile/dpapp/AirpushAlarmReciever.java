/*
 * Posts a picture notification with a randomly chosen image and status line, at most once every
 * 3.5 hours. onReceive picks the item and checks the timing. If enough time has passed and a
 * network is up, it holds the broadcast open with goAsync, and LongOperation downloads the image
 * in the background. Its onPostExecute calls showNotification, which posts, saves the time as
 * PREV_TIME in the JORDANTRACKER preferences and schedules this receiver again in four hours. The
 * other paths reschedule sooner: five minutes without a network or after an exception, 30 minutes
 * if the interval has not passed.
 */
package com.mobile.dpapp;

import android.app.AlarmManager;
import android.app.Notification;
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
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class AirpushAlarmReciever extends BroadcastReceiver {

    SharedPreferences localSharedPreferences;
    SharedPreferences.Editor localEditor;
    /**
     * Static, so it is shared by every instance; each onReceive overwrites it, and
     * showNotification still uses it after the asynchronous download.
     */
    static Context mContext;
    String notificationHeading="";
    String notificationDetail="";
    Bitmap bitmapIcon;
    Intent notifyIntent;
    String URL="https://apps.example/app-hunter-which-app.html";
    /**
     * Default address only; onReceive replaces it with the chosen ImagesList entry before any
     * download starts.
     */
    String bitmapURL="http://images.example/latest161.jpeg";

    String Error;
    /** Keeps the broadcast, and so the process, alive until LongOperation has posted. */
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext=context;
        localSharedPreferences=context.getSharedPreferences("JORDANTRACKER", Context.MODE_PRIVATE);
        localEditor=localSharedPreferences.edit();

        long currentTime=System.currentTimeMillis();
        // A missing key yields 0, so on the first run the gap equals the whole current time and a
        // notification is due at once.
        long prevTime=localSharedPreferences.getLong("PREV_TIME",0);

        notificationHeading="DP And Status";
        Random indexRandom=new Random();
        // nextInt keeps the index in 0..length-1. The same index selects the image from
        // imagesArray and the text from status, so the two arrays must stay aligned by position.
        int indexToLoad=indexRandom.nextInt(ImagesList.imagesArray.length);
        Log.i("JORDAN","INdex Put : "+indexToLoad);

        bitmapURL=ImagesList.imagesArray[indexToLoad];
        notificationDetail=ImagesList.status[indexToLoad];

        notifyIntent=new Intent(mContext, MainActivity.class);
        notifyIntent.putExtra("INDEX",indexToLoad);

        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            // Check for mobile data
            if (mobile != null) {
                mobile.isConnectedOrConnecting();
            }
            // Check for wifi
            if (wifi != null) {
                wifi.isConnectedOrConnecting();
            }
            // Check for WiMAX
            if (wimax != null) {
                wimax.isConnectedOrConnecting();
            }

            // Show a new notification only after 3.5 hours since the last one
            if((currentTime-prevTime)>(7*60*60*1000L/2) )
            {
                // Reached only when the gap exceeded 12,600,000 ms (7*60*60*1000/2). For example,
                // a 3-hour gap of 10,800,000 ms goes to the 30-minute branch instead. Without a
                // network, the else branch retries in five minutes (300,000 ms).
                if(isInternetConnected(mContext)){

                    Log.i("JORDAN","Airpush Alarm Reciever Executed in DP App");
                    // Must be assigned before execute, because onPostExecute calls finish on this
                    // result.
                    pendingResult = goAsync();
                    new LongOperation().execute(URL);

                }
                else
                {
                    Log.i("JORDAN","Internet not Connected DP App");
                    Calendar calendar=new GregorianCalendar();
                    long callAfter=calendar.getTimeInMillis()+(5*60*1000);
                    Intent alarmIntent = new Intent(mContext, AirpushAlarmReciever.class);
                    // Request code 1 with an equal Intent gives the same PendingIntent on every
                    // path, so AlarmManager.set replaces any earlier alarm for this receiver
                    // instead of adding one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, callAfter, pendingIntent);
                }
            }
            else
            {
                Log.i("JORDAN","Time Not Completed in DP App ");
                Calendar calendar=new GregorianCalendar();

              // 30*60*1000 is 1,800,000 ms, so the interval is checked again in half an hour.
              long callAfter=calendar.getTimeInMillis()+(30*60*1000);
                Intent alarmIntent = new Intent(mContext, AirpushAlarmReciever.class);
                  PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

                  AlarmManager alarmManager = (AlarmManager)
                          mContext.getSystemService(Context.ALARM_SERVICE);
                  alarmManager.set(AlarmManager.RTC_WAKEUP, callAfter, pendingIntent);

            }
        }
        catch (Exception ee){
            // Any failure in the checks or scheduling above falls back to a five-minute retry.
            Calendar calendar=new GregorianCalendar();
            long callAfter=calendar.getTimeInMillis()+(5*60*1000);
            Intent alarmIntent = new Intent(mContext, AirpushAlarmReciever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager)
                    mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, callAfter, pendingIntent);
        }
    }

    /**
     * Both branches post under id 10001, so each new notification replaces the previous one; API
     * 26 and later use channel "0000000123". The timestamp and next alarm are saved only after
     * posting. An exception anywhere in the block skips both and is only logged, so this call sets
     * no alarm.
     */
    void showNotification()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("0000000123", "channel", NotificationManager.IMPORTANCE_HIGH);


                // If the download failed, bitmapIcon is null and is passed on as it is.
                // FLAG_UPDATE_CURRENT makes the request-code-0 PendingIntent carry this call's
                // INDEX extra rather than an earlier one.
                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext,
                        "0000000123")
                        .setContentTitle(notificationHeading)
                        .setAutoCancel(false)
                        .setContentText(notificationDetail)
                        .setContentIntent(PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setLargeIcon(bitmapIcon)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapIcon).bigLargeIcon(null))
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.icon);
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // On API 26 and later the channel must exist before notify. Creating it again with
                // the same id adds no second channel.
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(10001, mNotifyBuilder.build());

            } else {
                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext)
                        .setContentTitle(notificationHeading)
                        .setAutoCancel(false)
                        .setContentText(notificationDetail)
                        .setContentIntent(PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setLargeIcon(bitmapIcon)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapIcon).bigLargeIcon(null))
                        .setOngoing(false)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setSmallIcon(R.drawable.icon);
                NotificationManager mNotificationManager =
                        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify(10001, mNotifyBuilder.build());

            }


            // commit writes synchronously, so the timestamp is stored before the broadcast is
            // finished.
            localEditor.putLong("PREV_TIME",System.currentTimeMillis());
            localEditor.commit();

            Calendar calendar=new GregorianCalendar();
            // 4*60*60*1000 is 14,400,000 ms. This is more than the 3.5-hour gap onReceive
            // requires, so the next run normally passes the check.
            long callAfter=calendar.getTimeInMillis()+(4*60*60*1000L);
            Intent alarmIntent = new Intent(mContext, AirpushAlarmReciever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager)
                    mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, callAfter, pendingIntent);

        }
        catch (Exception e)
        {
            Log.i("JORDAN3","Ecxeption in ShowNotification"+e.getMessage());
        }
    }

    /**
     * Returns true only when the active network uses Wi-Fi, cellular or VPN transport. Another
     * transport, no active network or a null manager gives false. From API 23 it reads the
     * NetworkCapabilities of getActiveNetwork; below that, it reads the type from
     * getActiveNetworkInfo. Only the transport type is tested, not whether the connection reaches
     * the internet.
     */
    public  boolean isInternetConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return true;
                        }
                    }
                }
            } else {
                if (connectivityManager != null) {
                    NetworkInfo networkInfoMobileData = connectivityManager.getActiveNetworkInfo();
                    if (networkInfoMobileData != null) {
                        if (networkInfoMobileData.getType() == ConnectivityManager.TYPE_WIFI) {
                            return true;
                        } else if (networkInfoMobileData.getType() == ConnectivityManager.TYPE_MOBILE) {
                            return true;

                        } else if (networkInfoMobileData.getType() == ConnectivityManager.TYPE_VPN) {
                            return true;

                        }
                    }
                }
            }


        return false;

    }

    /**
     * Downloads and decodes the image at bitmapURL on a background thread into bitmapIcon.
     * onPostExecute then runs on the main thread, posts the notification and releases the goAsync
     * result, whether or not the download succeeded.
     */
    class LongOperation extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {
                URL url = new URL(bitmapURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which leaves the
                // notification without a picture.
                bitmapIcon=BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                Log.i("JORDAN","Do In Background");
            }
            catch (Exception e) {
                // The failure is only recorded and logged. The task still returns normally, so
                // onPostExecute still posts and finishes the broadcast.
                Error=e.getMessage();
                Log.i("JORDAN","Do In Background Exception "+e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("JORDAN","Post Execute");
            showNotification();
            pendingResult.finish();
        }
    }
}
