/*
 * Shows one status picked at random from the local database and lets the user move to another
 * random one by a leftward swipe or a button, then copy, share or toggle it as a favorite.
 * Favorites are stored as a single string in the "FAVORITEMESSAGES" preferences under
 * "FAVORITE_MESSAGES", each entry written as "text$" with the newest first. The heart icon is
 * refreshed from that string every time the shown status changes.
 */
package com.mobile.dpapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Random;

public class RandomStatusActicity extends AppCompatActivity {

    LinearLayout statusDetailLayout;
    TextView textViewStatusDetail;
    /**
     * Touch coordinates saved on ACTION_DOWN and ACTION_UP; their difference decides whether the
     * gesture counts as a swipe.
     */
    float x1, x2;
    float y1, y2;
    int counter = 0;
    int max;
    int index;
    int randomIndex;

    String currentStatus;
    String favoriteStatuses;

    ImageView imageViewFavorite;

    ArrayList<String> allStatusArrayList;
    DataBaseAdapter databaseAdapter;
    int position;

    Random random;

    SharedPreferences shfObject;
    SharedPreferences.Editor shfEditorObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_status);
        shfObject = getSharedPreferences("FAVORITEMESSAGES", MODE_PRIVATE);
        shfEditorObject = shfObject.edit();

        setTitle("Random Status");
        random = new Random();
        textViewStatusDetail = findViewById(R.id.textViewTrickDetailRandom);
        statusDetailLayout = findViewById(R.id.layoutTrickdetail);
        position = 0;
        index = 0;

        databaseAdapter = new DataBaseAdapter(RandomStatusActicity.this);
        // open() returns the adapter that is then kept; onDestroy closes it.
        databaseAdapter = databaseAdapter.open();
        allStatusArrayList = databaseAdapter.getAllEntries();

        max = allStatusArrayList.size();
        // random.nextInt throws unless max is positive, so this screen needs at least one database
        // entry.
        randomIndex = random.nextInt(max);
        currentStatus = allStatusArrayList.get(randomIndex);
        textViewStatusDetail.setText(currentStatus);

        imageViewFavorite = findViewById(R.id.imageViewFavoriteRandom);
        // The favourites string holds entries as "text$", newest first. Membership is checked on
        // whole entries.
        favoriteStatuses = shfObject.getString("FAVORITE_MESSAGES", "");
        // Prefixing "$" lets the first entry match too; e.g. favorites "b$a$" becomes "$b$a$",
        // which contains "$a$" for status "a" but not "$ab$".
        if (("$" + favoriteStatuses).contains("$" + currentStatus + "$")) {
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }else{
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_no_24);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseAdapter != null) {
            databaseAdapter.close();
        }
    }

    public void addToFavorite(View view) {
        addToFavorite();
    }

    public void copyTheTrick(View view) {
        copyMessage();
    }

    public void shareTheTrick(View view) {
        shareMessage();
    }

    /**
     * Only touches not consumed by a view reach this method. A swipe counts when the finger ends
     * more than 10 pixels left of where it started.
     */
    public boolean onTouchEvent(MotionEvent touchEvent) {
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = touchEvent.getX();
                y1 = touchEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = touchEvent.getX();
                y2 = touchEvent.getY();

                if (x1 - x2 > 10) {
                    index++;
                    handleRightToLeftSwipeEvent();

                }
                break;
        }
        return false;
    }

    /**
     * Public with a single View parameter, the signature an android:onClick handler needs; it
     * shows the next status the same way a swipe does.
     */
    public void nextRandomFact(View view) {
            handleRightToLeftSwipeEvent();
    }

    public void handleRightToLeftSwipeEvent() {
        // Each pick is independent, so the same status can come up twice in a row.
        randomIndex = random.nextInt(max);
        currentStatus = allStatusArrayList.get(randomIndex);
        Animation animation = AnimationUtils.loadAnimation(RandomStatusActicity.this, R.anim.slide_in_left);
        textViewStatusDetail.startAnimation(animation);
        textViewStatusDetail.setText(currentStatus);
        counter++;
        // Rereads favorites from preferences so the icon reflects the latest saved state.
        favoriteStatuses = shfObject.getString("FAVORITE_MESSAGES", "");
        if (("$" + favoriteStatuses).contains("$" + currentStatus + "$")) {
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }else{
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_no_24);
        }
    }

    void shareMessage() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentStatus);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share this"));
    }

    void copyMessage() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Message", currentStatus));
        showSnackBarWithMessage("Status Copied.");
    }

    /**
     * Toggles the current status: if its "$"-bounded entry exists it is removed, otherwise it is
     * put first. E.g. removing "a" from "b$a$": "$b$a$" becomes "$b$" after replace, then "b$"
     * after dropping the leading "$"; adding "c" to "b$" gives "c$b$". commit writes synchronously
     * before the snackbar and icon update.
     */
    void addToFavorite() {
        String favorites = shfObject.getString("FAVORITE_MESSAGES", "");
        if (("$" + favorites).contains("$" + currentStatus + "$")) {
            favorites = ("$" + favorites).replace("$" + currentStatus + "$", "$").substring(1);
            shfEditorObject.putString("FAVORITE_MESSAGES", favorites);
            shfEditorObject.commit();
            showSnackBarWithMessage("Status Removed from Favorite.");
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_no_24);
        } else {
            favorites = currentStatus + "$" + favorites;
            shfEditorObject.putString("FAVORITE_MESSAGES", favorites);
            shfEditorObject.commit();
            showSnackBarWithMessage("Status Added to Favorite");
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }
    }

    void showSnackBarWithMessage(String messageReceived) {
        // Anchored to statusDetailLayout; 2000 is a custom duration in milliseconds.
        final Snackbar snack = Snackbar.make(statusDetailLayout , messageReceived, 2000);
        View snackBarView = snack.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(RandomStatusActicity.this, R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
            }
        });
        snack.show();
    }
}
