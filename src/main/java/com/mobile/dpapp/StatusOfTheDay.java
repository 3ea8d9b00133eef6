/*
 * Shows one status for the current day. The date text and a day index come from DateAndTimeHelper,
 * and the index selects an entry from the full list loaded through DataBaseAdapter. That status
 * becomes currentStatus, which the copy, share and favorite buttons act on. Favorites use the same
 * preferences file and "$"-joined FAVORITE_MESSAGES string as StatusMainActivity, so a toggle made
 * here shows up there on its next status change. The adapter opened in onCreate is closed in
 * onDestroy.
 */
package com.mobile.dpapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class StatusOfTheDay extends AppCompatActivity {

    TextView textViewStatusOfTheDay,textViewStatusOfTheDayDate;
    String todayStatus,currentStatus,favoriteStatuses;
    SharedPreferences shfObject;
    SharedPreferences.Editor shfEditorObject;
    ImageView imageViewFavorite;
    LinearLayout layout;
    DataBaseAdapter databaseAdapter;
    ArrayList<String> allStatusArray;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_of_day);
        setTitle("Today's Status");

        // Same preferences file and key as StatusMainActivity, so both screens read and write one
        // favorites list.
        shfObject=getSharedPreferences("FAVORITEMESSAGES",MODE_PRIVATE);
        shfEditorObject=shfObject.edit();

        layout= findViewById(R.id.layoutTrickdetail);
        textViewStatusOfTheDay= findViewById(R.id.textViewStatusOfTheDayDetail);
        textViewStatusOfTheDayDate= findViewById(R.id.textViewStatusOfTheDayDate);
        long currentTime= System.currentTimeMillis();
        String currentDate=DateAndTimeHelper.getDateWithMonthName(currentTime);
        textViewStatusOfTheDayDate.setText(currentDate);
        databaseAdapter=new DataBaseAdapter(StatusOfTheDay.this);
        // open() returns the adapter to use, so the field is reassigned with its result.
        databaseAdapter=databaseAdapter.open();
        allStatusArray=databaseAdapter.getAllEntries();
        currentTime= System.currentTimeMillis();
        // The returned index is used directly on the full list, so the list must have more entries
        // than any value getTodayIndex returns.
        int dayOfYear=DateAndTimeHelper.getTodayIndex(currentTime);
        todayStatus=allStatusArray.get(dayOfYear);
        // currentStatus is what copy, share and favorite act on, so it must be set before any of
        // those buttons can be used.
        currentStatus=todayStatus;
        textViewStatusOfTheDay.setText(todayStatus);

        imageViewFavorite= findViewById(R.id.imageViewFavoriteToday);
        favoriteStatuses=shfObject.getString("FAVORITE_MESSAGES", "");
        // A whole-entry test on the "$"-joined favorites string sets the starting icon state.
        if(("$"+favoriteStatuses).contains("$"+todayStatus+"$")){
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }else{
            imageViewFavorite.setImageResource(R.drawable.ic_favorite_no_24);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that ended before the adapter was created.
        if(databaseAdapter!=null){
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
     * Same toggle as on the main screen. Example: with "x$" stored and today's status t absent,
     * adding gives "t$x$". Toggling again turns "$t$x$" into "$x$", then "x$".
     */
    void addToFavorite(){
        String favoriteMessages=shfObject.getString("FAVORITE_MESSAGES","");
        if(("$"+favoriteMessages).contains("$"+currentStatus+"$")){
            String messagesAfterRemoved=("$"+favoriteMessages).replace("$"+currentStatus+"$","$").substring(1);
            shfEditorObject.putString("FAVORITE_MESSAGES",messagesAfterRemoved);
            // commit writes synchronously, so the stored string is already updated when the icon
            // changes and when the main screen next reads it.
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

    void showSnackBarWithMessage(String msg){
        // Shown for 2000 ms on this screen's layout, with an OK action that only dismisses it.
        final  Snackbar snack=Snackbar.make(layout,msg,2000);
        snack.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
            }
        });
        snack.show();
    }

}
