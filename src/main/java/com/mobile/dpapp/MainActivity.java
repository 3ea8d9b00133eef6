/*
 * Main screen of the app: it builds the navigation drawer, shows a default fragment, and swaps
 * content fragments or starts other screens when a drawer item is picked. On start it clears this
 * app's notifications, sets a one-shot alarm for about ten seconds later, listens for package
 * install and removal broadcasts, fetches the messaging token, and asks for phone and, on newer
 * Android, notification permission. Interstitial ads are loaded ahead of time and shown through
 * showAdsIfLoaded, which counts navigations in adCounter and uses the ad only on every fourth one.
 * A launch carrying an "INDEX" extra is passed on to NotificationHandlerActivity and skips the
 * initial ad load.
 */
package com.mobile.dpapp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.GregorianCalendar;

/**
 * Also acts as the drawer's item listener, so onNavigationItemSelected receives every drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    final String TAG = "AppLog";
    /**
     * These three are static, so all instances share them and they hold whatever the most recently
     * created activity or the last drawer choice stored; metrics and layoutMain stay null until
     * onCreate has run.
     */
    static DisplayMetrics metrics;
    static DrawerLayout layoutMain;
    static String categorySelected;

    DrawerLayout drawer;
    String[] permissionsRequired;
    String[] permissionsRequired33;

    /**
     * Opens the same "FAVORITEMESSAGES" preference file that RandomStatusActicity uses for its
     * "FAVORITE_MESSAGES" key.
     */
    SharedPreferences localSharedPreferences;
    SharedPreferences.Editor localEditor;

    AdRequest admobAdRequest;
    String admobTestAd = "ca-app-pub-3940256099942544/1033173712";
    String admobAdID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Holds at most one preloaded ad; it is set by loadAdmobAd's success callback and cleared on
     * failure or as soon as it is shown.
     */
    InterstitialAd adMobInterstitialAd;

    boolean isAdShowed = false;
    /**
     * Starts at 2 so the second call to showAdsIfLoaded (3, then 4) is the first that can show an
     * ad.
     */
    int adCounter = 2;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    PackageRemovedReceiver packageRemovedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list makes the drawer draw item icons in their own colors instead of tinting
        // them all.
        navigationView.setItemIconTintList(null);
        // Puts FragmentMain into content_frame as the first screen; drawer choices later replace
        // it in the same container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FragmentMain main = new FragmentMain();
        fragmentTransaction.replace(R.id.content_frame, main);
        fragmentTransaction.commit();

        // Two sets of permissions: POST_NOTIFICATIONS only exists from Android 13 (TIRAMISU), so
        // older versions request just the phone state permission.
        permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE};
        permissionsRequired33 = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

        localSharedPreferences = getSharedPreferences("FAVORITEMESSAGES", MODE_PRIVATE);
        localEditor = localSharedPreferences.edit();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG, "Admob Initiallized");
            }
        });
        // One request object is built here and reused by every later loadAdmobAd call.
        admobAdRequest = new AdRequest.Builder().build();

        // Fills the shared static metrics with the default display's size and density.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutMain = findViewById(R.id.drawer_layout);
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, so opening the activity dismisses any
        // that are pending.
        notifyManager.cancelAll();

        GregorianCalendar calendar = new GregorianCalendar();
        // Alarm time is now plus 10000 ms, so the alarm receiver fires about ten seconds after the
        // activity is created.
        long alarmTime = calendar.getTimeInMillis() + 10000;

        Intent alarmIntent = new Intent(MainActivity.this, HotShotAlarmReciever.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 1 with the same receiver class yields the same PendingIntent each time, so
        // AlarmManager.set replaces an earlier pending alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        // Launches carrying "INDEX" forward that index to NotificationHandlerActivity and set
        // adCounter to 1, so no ad is preloaded and the count toward the fourth navigation
        // restarts; other launches preload an ad now.
        if (getIntent().hasExtra("INDEX")) {
            int index = getIntent().getIntExtra("INDEX", 0);
            Intent notificationIntent = new Intent(getApplicationContext(), NotificationHandlerActivity.class);
            notificationIntent.putExtra("INDEX", index);
            isAdShowed = true;
            adCounter = 1;
            startActivity(notificationIntent);
        } else {
            Log.i(TAG, "Get Extra Null ");
            loadAdmobAd();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package: URI, so the filter must declare this scheme or none
        // of the three actions would match.
        filter.addDataScheme("package");
        packageRemovedReceiver = new PackageRemovedReceiver();
        // Registered at runtime, the receiver only gets these broadcasts while this activity is
        // alive, until onDestroy unregisters it.
        registerReceiver(packageRemovedReceiver, filter);

        // The token result is only logged; a failure returns early after logging the exception.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.i(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        Log.i(TAG, "TOKEN received");
                    }
                });

        // On Android 13 and later, a missing grant of either permission shows the combined dialog;
        // below that only the phone state permission is checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestForPermissions33();
            }
        }else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestForPermissions();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, before the activity is torn down.
        unregisterReceiver(packageRemovedReceiver);
        super.onDestroy();
    }

    /**
     * Loads asynchronously: the field is filled only when onAdLoaded runs, so an ad requested now
     * is not available to an immediate showAdsIfLoaded call.
     */
    void loadAdmobAd() {
        InterstitialAd.load(this, admobAdID, admobAdRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        adMobInterstitialAd = interstitialAd;
                        Log.i(TAG, "Admob Ad Loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "Admob failed to load, Error : " + loadAdError.toString());
                        adMobInterstitialAd = null;
                    }
                });
    }

    /**
     * Increments the counter first and shows the ad only when one is loaded and the new count is a
     * multiple of 4; e.g. from 2, calls give 3 (no ad) then 4 (ad). Whenever no ad is loaded a new
     * load is started, and a shown ad is cleared so the next call begins loading a fresh one.
     */
    void showAdsIfLoaded() {
        adCounter++;
        Log.i(TAG, " Ad Counter : " + adCounter);
        if (adMobInterstitialAd != null && adCounter % 4 == 0) {
            isAdShowed = true;
            adMobInterstitialAd.show(this);
            adMobInterstitialAd = null;
        } else if (adMobInterstitialAd == null) {
            loadAdmobAd();
        }
    }

    /**
     * Explains the request in a dialog first; the system permission prompt (request code 1)
     * appears only after the user taps OK.
     */
    void requestForPermissions() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Need Phone Permission");
        alertDialogBuilder.setMessage("This app needs Phone permission to work better.\n" +
                "We promise to not misuse the permission.\n\n" +
                "Please click on allow to give permission.");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ActivityCompat.requestPermissions(MainActivity.this, permissionsRequired, 1);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Same flow as requestForPermissions but asks for both phone and notification permission, for
     * Android 13 and later.
     */
    void requestForPermissions33() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Need Phone and Notification Permission");
        alertDialogBuilder.setMessage("This app needs Phone and Notification Permission.\n" +
                "This is required to post a new Thought Daily.\n\n" +
                "Please click on allow to give permission.");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ActivityCompat.requestPermissions(MainActivity.this, permissionsRequired33, 1);
            }
        });
        alertDialogBuilder.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Stays null for items that start another screen, so only the category items reach the
        // fragment swap below.
        Fragment fragment = null;

        int id = item.getItemId();

        // Branches that return early open another screen or an external app and skip the
        // closeDrawer call at the end, leaving the drawer as it was.
        if (id == R.id.Status) {
            Intent intentStatus = new Intent(MainActivity.this, StatusMainActivity.class);
            startActivity(intentStatus);
            return true;
        } else if (id == R.id.statusOfday) {
            Intent intentStatusOfDay = new Intent(MainActivity.this, StatusOfTheDay.class);
            startActivity(intentStatusOfDay);
            // Opening the status of the day counts toward the interstitial just like a category
            // change.
            showAdsIfLoaded();
            return true;
        } else if (id == R.id.openWebsite) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://website.example/"));
            startActivity(i);
            return true;
        } else if (id == R.id.playGamezop) {
            CustomTabsIntent.Builder customTabIntent = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = customTabIntent.build();
            customTabsIntent.launchUrl(this, Uri.parse("https://0000.play.gamezop.com/"));
            return true;
        } else if (id == R.id.trending) {
            // Each category item creates its fragment and records its display name in the static
            // categorySelected.
            fragment = new FragmentTrending();
            categorySelected = "Trending";
        } else if (id == R.id.latest) {
            fragment = new FragmentLatest();
            categorySelected = "Latest";
        } else if (id == R.id.liked) {
            fragment = new FragmentLiked();
            categorySelected = "Favorites";
        } else if (id == R.id.funny) {
            fragment = new FragmentFunny();
            categorySelected = "Funny";
        } else if (id == R.id.Romantic) {
            fragment = new FragmentRomantic();
            categorySelected = "Romantic";
        } else if (id == R.id.Motivational) {
            fragment = new FragmentMotivational();
            categorySelected = "Motivational";
        } else if (id == R.id.GoodMorning) {
            fragment = new FragmentGoodMorning();
            categorySelected = "Good Morning";
        } else if (id == R.id.GoodNight) {
            fragment = new FragmentGoodNight();
            categorySelected = "Good Night";
        } else if (id == R.id.Attitude) {
            fragment = new FragmentAttitude();
            categorySelected = "Attitude";
        } else if (id == R.id.Smileys) {
            fragment = new FragmentSmiley();
            categorySelected = "Smileys";
        } else if (id == R.id.Festivals) {
            fragment = new FragmentFestivals();
            categorySelected = "Festivals";
        } else if (id == R.id.Devotional) {
            fragment = new FragmentDevotional();
            categorySelected = "Devotional";
        } else if (id == R.id.Nature) {
            fragment = new FragmentNature();
            categorySelected = "Nature";
        } else if (id == R.id.Unbelievable) {
            fragment = new FragmentUnbelievable();
            categorySelected = "Unbelievable";
        } else if (id == R.id.Fantasy) {
            fragment = new FragmentFantasy();
            categorySelected = "Fantasy";
        } else if (id == R.id.nav_share) {
            Intent share_intent = new Intent();
            // Builds the store link from this app's own package name, so the shared text points to
            // whatever package is installed.
            String myAppLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, "Hi, try Amazing app  " + myAppLink);
            share_intent.setType("text/plain");
            startActivity(Intent.createChooser(share_intent, "Share This App"));
            return true;
        } else if (id == R.id.terms) {
            showTermsAndConditions();
            return true;
        } else if (id == R.id.rateApp) {
            final String appName = getPackageName();
            try {
                // Tries the market: scheme first; if no app can handle it,
                // ActivityNotFoundException falls back to the same details page over http.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
            }
            return true;
        }

        // Replaces the current content with the chosen category and then counts one navigation
        // toward the interstitial.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
            showAdsIfLoaded();
        }

        // Reached by category items and by ids that match no branch; both close the drawer and
        // report the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar menu entry opens the same games page as the drawer item, in a Custom Tab;
        // every item is still passed to the superclass.
        if (id == R.id.gamezop) {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            customTabsIntent.launchUrl(this, Uri.parse("https://0000.play.gamezop.com/"));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the privacy policy page in whatever app handles ACTION_VIEW for web links.
     */
    void showTermsAndConditions() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy-of-apps.html"));
        startActivity(browserIntent);
    }
}
