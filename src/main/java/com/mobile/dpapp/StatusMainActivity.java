/*
 * Runs the main screen: it loads every status from the local database, picks ten of them into a
 * rotating list and shows one at a time in a TextSwitcher. The status advances every eight seconds
 * through a CountDownTimer or when the next button is tapped. currentStatus holds the shown text,
 * and the copy, share and favorite actions all read it. Favorites live in one SharedPreferences
 * string that StatusOfTheDay also reads and writes, with each entry followed by "$". Each
 * navigation tap starts another activity and then counts toward showing an interstitial ad, and a
 * new ad is loaded whenever none is held.
 */
package com.mobile.dpapp;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Random;

public class StatusMainActivity extends AppCompatActivity {

    TextSwitcher mSwitcher;

    /**
     * currentStatus always mirrors the entry at currentIndex, so copy, share and favorite act on
     * whatever the switcher last showed.
     */
    String todayStatus,currentStatus,favoriteStatuses;
    /**
     * Preferences file whose FAVORITE_MESSAGES key holds the "$"-joined favorites string.
     */
    SharedPreferences shfObject;
    SharedPreferences.Editor shfEditorObject;
    ImageView imageViewFavorite,imageViewNext;
    LinearLayout layout;
    DataBaseAdapter databaseAdapter;
    int max;
    /**
     * allStatusArrayList holds every database status; trendingStatusArrayList holds the ten picked
     * from it for rotation.
     */
    ArrayList<String> allStatusArrayList,trendingStatusArrayList;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_main);

        shfObject=getSharedPreferences("FAVORITEMESSAGES",MODE_PRIVATE);
        shfEditorObject=shfObject.edit();

        layout= findViewById(R.id.layoutMainActivity);
        imageViewFavorite= findViewById(R.id.imageViewFavoriteTrending);
        imageViewNext= findViewById(R.id.imageViewNextTrending);

        mSwitcher = findViewById(R.id.textSwitcher);

        databaseAdapter=new DataBaseAdapter(StatusMainActivity.this);
        // open() returns the adapter to use, so the field is reassigned with its result.
        databaseAdapter=databaseAdapter.open();
        // createTrendingStatusArray indexes into this list, so it must be loaded before that call.
        allStatusArrayList=databaseAdapter.getAllEntries();
        max=allStatusArrayList.size();

        // Initialization completes asynchronously and its callback only logs; the ad load below
        // does not wait for it.
        MobileAds.initialize(StatusMainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i("StatusApp","Admob Initiallized");
            }
        });

        // One AdRequest is built here and reused by every later loadAdmobAd call.
        admobAdRequest= new AdRequest.Builder().build();
        loadAdmobAd();
        // The switcher alternates between views this factory makes, each a centered white 18sp
        // TextView at least seven lines tall that ellipsizes at the end.
        mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {

                // Create a new TextView
                TextView t = new TextView(getApplicationContext());
                t.setGravity(Gravity.CENTER);
                t.setTextSize(18);
                t.setTextColor(Color.WHITE);
                t.setMinLines(7);
                t.setEllipsize(TextUtils.TruncateAt.END);
                return t;
            }
        });
        Animation in = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_left);
        // These animations play on every setText, including the timer's automatic advances.
        mSwitcher.setInAnimation(in);
        mSwitcher.setOutAnimation(out);

        // The trending list must exist before the first setText; currentIndex starts at 0, so the
        // first picked status is shown.
        createTrendingStatusArray();
        mSwitcher.setText(trendingStatusArrayList.get(currentIndex));
        currentStatus=trendingStatusArrayList.get(currentIndex);
        // Only the filled icon is set here; when the status is not a favorite, the icon from the
        // layout is left unchanged.
        if(("$"+shfObject.getString("FAVORITE_MESSAGES", "")).contains("$"+currentStatus+"$")){
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }
        myCountDownTimer.start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from calling nextTrendingStatus once the activity is being
        // destroyed.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Position in trendingStatusArrayList, kept in 0..9 by nextTrendingStatus.
     */
    int currentIndex=0;
    String admobTestAd="ca-app-pub-3940256099942544/1033173712";
    /**
     * Ad unit ID passed to every InterstitialAd.load call.
     */
    String admobAdID="ca-app-pub-0000000000000000/0000000000";
    AdRequest admobAdRequest;
    /**
     * Holds a loaded ad, or null when none has loaded, a load failed, or the ad was just shown.
     */
    InterstitialAd adMobInterstitialAd;
    /**
     * Set true on the first show and never reset, so every later show depends on adCounter alone.
     */
    boolean isAdShowed=false;
    int adCounter=0;

    /**
     * The load is asynchronous; the callback later either stores the ad or clears the field.
     */
    void loadAdmobAd(){
        InterstitialAd.load(StatusMainActivity.this,admobAdID, admobAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                adMobInterstitialAd = interstitialAd;
                Log.i("StatusApp", "Admob Ad Loaded");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("StatusApp", "Admob failed to load, Error : " + loadAdError.toString());
                adMobInterstitialAd = null;
            }
        });
    }

    // Shows the first loaded ad, afterwards only on every fourth call
    void showAdsIfLoaded(){
        // Counts every call, whether or not an ad is shown.
        ++adCounter;
        Log.i("StatusApp"," Ad Counter : "+adCounter);
        // Example: call 1 shows a loaded ad because isAdShowed is false; calls 2 and 3 skip; call
        // 4 shows one only if a new ad has loaded by then. If no ad is held at a multiple of four,
        // the next chance comes at the following multiple.
        if (adMobInterstitialAd != null && ( !isAdShowed || adCounter%4==0)) {
            isAdShowed=true;
            adMobInterstitialAd.show(StatusMainActivity.this);
            // Clearing the field keeps the same ad from being shown twice; the next call that
            // finds null starts a new load.
            adMobInterstitialAd = null;
        }else{
            // A held ad that the count does not allow yet is kept for a later call rather than
            // reloaded.
            if(adMobInterstitialAd==null){
                loadAdmobAd();
            }
        }
    }

    void nextTrendingStatus(){
        // Wraps after index 9 to match the ten entries of the trending list; for example, 9 steps
        // to 10 and is reset to 0.
        ++currentIndex;
        if(currentIndex==10){
            currentIndex=0;
        }
        mSwitcher.setText(trendingStatusArrayList.get(currentIndex));
        currentStatus=trendingStatusArrayList.get(currentIndex);
        // Favorites are one string with each status followed by "$", newest first. The icon state
        // comes from a whole-entry test on that string.
        favoriteStatuses=shfObject.getString("FAVORITE_MESSAGES", "");
        // Unlike onCreate, both branches set the icon, because the previous status may have been a
        // favorite.
        if(("$"+favoriteStatuses).contains("$"+currentStatus+"$")){
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }else{
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_no_24);
        }
    }

    /**
     * Advances by one step, the same as a timer tick.
     */
    public void nextStatus(View view) {
        nextTrendingStatus();
    }

    /**
     * Runs for 600000 ms with a tick every 8000 ms, which is about 75 automatic advances; onFinish
     * does nothing, so after that the status changes only through the next button.
     */
    CountDownTimer myCountDownTimer=new CountDownTimer(10*60*1000,8000) {
        @Override
        public void onTick(long millisUntilFinished) {
            nextTrendingStatus();
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Picks a random step r in 0..199 and takes entries r, 2r, up to 10r. For example, r=7 gives
     * indices 7, 14, ... 70, and r=0 gives the first entry ten times. The largest index is 10r, up
     * to 1990, so the full list needs more than 1990 entries to work for every r.
     */
    void createTrendingStatusArray(){
        trendingStatusArrayList=new ArrayList<>();
        Random random=new Random();
        int r=random.nextInt(200);
        for(int i=1;i<11;++i){
            trendingStatusArrayList.add(allStatusArrayList.get(r*i));
        }
    }

    /**
     * Chooses the target screen from the tapped view's ID; any ID not listed keeps the default
     * CategoryActivity intent.
     */
    public void optionSelectedMainActivity(View view) {
        int id=view.getId();
        Intent intent=new Intent(this,CategoryActivity.class);
        switch (id){

            case R.id.layoutTodayStatus :
                intent=new Intent(this,StatusOfTheDay.class);
                break;
            case R.id.textViewCategories :
                intent=new Intent(this,CategoryActivity.class);
                break;
            case R.id.textViewFavorites :
                intent=new Intent(this,FavoriteStatusActivity.class);
                break;
            case R.id.textViewRandomfacts :
                intent=new Intent(this,RandomStatusActicity.class);
                break;
            case R.id.textViewLatestFacts :
                intent=new Intent(this,NewStatusActivity.class);
                break;
        }
        // The latest-status screen needs the network. Without a connection, a dialog is shown and
        // the method returns before starting anything or counting toward an ad.
        if(id == R.id.textViewLatestFacts){
            if(!isInternetConnected(this)){
                final  AlertDialog alertDialog=new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Internet not Connected");
                alertDialog.setMessage("Internet Connection is required to fetch latest status from Server.\n\nPlease connect to Internet and try again.\n");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                return;
            }
        }
        startActivity(intent);
        // Each navigation that actually starts counts once toward showAdsIfLoaded.
        showAdsIfLoaded();
    }

    public void copyTheTrick(View view) {
        copyMessage();
    }
    public void shareTheTrick(View view) {
        shareMessage();
    }

    public void addToFavorite(View view) {
        addToFavorite();
    }

    /**
     * Sends currentStatus as plain text through the system chooser.
     */
    void shareMessage(){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,currentStatus);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "Share this"));
    }

    void copyMessage(){
        // Replaces the primary clipboard content with currentStatus.
        ClipboardManager clipboard= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData msg=ClipData.newPlainText("Message",currentStatus);
        clipboard.setPrimaryClip(msg);
        showSnackBarWithMessage("Status Copied.");
    }


    /**
     * Toggles currentStatus in the favorites string. For removal, a "$" is prepended so the first
     * entry also matches, each "$status$" becomes "$", and then the added "$" is dropped. Example:
     * removing b from "a$b$" turns "$a$b$" into "$a$", then "a$". Adding puts the new entry first,
     * so adding c to "a$" gives "c$a$".
     */
    void addToFavorite(){
        String favoriteMessages=shfObject.getString("FAVORITE_MESSAGES","");
        if(("$"+favoriteMessages).contains("$"+currentStatus+"$")){
            String messagesAfterRemoved=("$"+favoriteMessages).replace("$"+currentStatus+"$","$").substring(1);
            shfEditorObject.putString("FAVORITE_MESSAGES",messagesAfterRemoved);
            // commit writes synchronously, so the next read of FAVORITE_MESSAGES, on this screen
            // or another, sees the change.
            shfEditorObject.commit();
            showSnackBarWithMessage("Status Removed from Favorite.");
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_no_24);
        }else{
            String updatedFavoriteMessage=currentStatus+"$"+favoriteMessages;
            shfEditorObject.putString("FAVORITE_MESSAGES",updatedFavoriteMessage);
            shfEditorObject.commit();
            showSnackBarWithMessage("Status Added to Favorite");
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_staus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Only the search item is handled here; every other item goes to the default handling.
        if(id==R.id.search){
            Intent i =new Intent(this,SearchActivity.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showSnackBarWithMessage(String msg){
        // Shown for 3000 ms on the main layout; its OK action only dismisses it.
        final  Snackbar snack=Snackbar.make(layout,msg,3000);
        snack.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
            }
        });
        snack.show();
    }
    /**
     * Returns true only when the active network uses Wi-Fi, cellular or VPN transport. Any other
     * transport, no active network or no ConnectivityManager gives false.
     */
    public boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // API 23 and up read the capabilities of the active network, while older versions check
        // the type of the active NetworkInfo.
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
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
