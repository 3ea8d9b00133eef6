/*
 * Turns each string of a list into a row with copy, share and favorite buttons, optionally
 * colouring occurrences of a search term. Favorites live in the private "FAVORITEMESSAGES"
 * preferences under the key "FAVORITE_MESSAGES" as one string in which every entry is followed by
 * '$'. getView reads that string to pick each heart icon, and the heart's click listener rewrites
 * it. Every call to getView inflates a fresh row rather than reusing convertView and stores it in
 * myView, which showSnackBarWithMessage uses as the snackbar anchor.
 */
package com.mobile.dpapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the row most recently built by getView; snackbars from any row's buttons are anchored
     * on it.
     */
    View myView;
    ArrayList<String> statusArrayList;
    /**
     * One editor is created per adapter and is shared by every row's favorite listener.
     */
    SharedPreferences.Editor localEditor;
    SharedPreferences localSharedPreferences;
    String textToHighlight;

    public SearchListAdapter(Context context, ArrayList<String> statusArrayList,String textToHighlight) {
        mContext = context;
        this.statusArrayList = statusArrayList;
        localSharedPreferences = mContext.getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE);
        this.localEditor = localSharedPreferences.edit();
        this.textToHighlight=textToHighlight;
    }

    @Override
    public int getCount() {
        return statusArrayList.size();
    }

    /**
     * Rows are read by position straight from statusArrayList; no item object or stable id is
     * exposed.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with false gives the row the list's layout params without adding it to
        // the parent; the ListView adds the row itself.
        myView = layoutInflater.inflate(R.layout.each_status_search, parent, false);

        TextView textViewStatus =myView.findViewById(R.id.textViewEachStatusSearch);
        ImageView copyImageView=myView.findViewById(R.id.imageViewEachStatusCopySearch);
        ImageView shareImageView=myView.findViewById(R.id.imageViewEachStatusShareSearch);
        final ImageView imageViewStatusFavorite=myView.findViewById(R.id.imageViewEachStatusAddToFavoriteSearch);

        // Final so that the click listeners below capture this row's text.
        final String status=statusArrayList.get(position);

        // The heart stays at the layout's default icon unless this text is an entry of the stored
        // favorites string.
        String myFavoriteStatus=localSharedPreferences.getString("FAVORITE_MESSAGES","");
        if(("$"+myFavoriteStatus).contains("$"+status+"$")){
            imageViewStatusFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }




        // -----copy button working-----starts
        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries the row text as plain text under the label "Message".
                ClipData clip = ClipData.newPlainText("Message",status );
                clipboard.setPrimaryClip(clip);
                showSnackBarWithMessage("Status Copied");
            }
        });
        // -----copy button working-----ends

        // -----Share button working-----starts
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,status);
                sendIntent.setType("text/plain");
                // A chooser is shown every time, so the user picks the target app for each share.
                mContext.startActivity(Intent.createChooser(sendIntent, "Share this"));
            }
        });
        // -----Share button working-----ends

        // -----Add to Favorite button working-----starts
        imageViewStatusFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myFavoriteStatus=localSharedPreferences.getString("FAVORITE_MESSAGES","");
                String updatedFavoriteStatus="";
                // Prefixing "$" gives every entry a '$' on both sides, so "a" matches in "b$a$"
                // but not inside "ba$".
                if(("$"+myFavoriteStatus).contains("$"+status+"$")) {
                    // Removal example: in "$b$a$", replacing "$a$" with "$" gives "$b$", and
                    // substring(1) drops the added prefix to store "b$".
                    updatedFavoriteStatus=("$"+myFavoriteStatus).replace("$"+status+"$","$").substring(1);
                    localEditor.putString("FAVORITE_MESSAGES",updatedFavoriteStatus);
                    // commit writes synchronously, so the next row built by getView already reads
                    // the updated string.
                    localEditor.commit();
                    showSnackBarWithMessage("Status removed from Favorite");
                    imageViewStatusFavorite.setImageResource(R.drawable.ic_favorite_no_24);
                } else {
                    // New favorites go to the front: adding "b" to "a$" stores "b$a$", and adding
                    // "a" to an empty string stores "a$".
                    updatedFavoriteStatus=status+"$"+myFavoriteStatus;
                    imageViewStatusFavorite.setImageResource(R.drawable.ic_favorite_yes24);
                    localEditor.putString("FAVORITE_MESSAGES",updatedFavoriteStatus);
                    localEditor.commit();
                    showSnackBarWithMessage("Status Added to Favorite");
                }
            }
        });
        // -----Add to Favorite button working-----ends


        if(textToHighlight.equals("")){
            textViewStatus.setText(status);
        } else {
            // Colours each exact-case occurrence yellow, e.g. "hi" in "hi there"; the text itself
            // is shown as it is, line breaks and all.
            SpannableString highlighted = new SpannableString(status);
            // Each search resumes after the end of the previous match, so matches never overlap:
            // "aa" in "aaaa" is coloured at 0 and 2, not at 1.
            for (int at = status.indexOf(textToHighlight); at >= 0; at = status.indexOf(textToHighlight, at + textToHighlight.length()))
                highlighted.setSpan(new ForegroundColorSpan(Color.YELLOW), at, at + textToHighlight.length(), 0);
            textViewStatus.setText(highlighted);
        }


        return myView;
    }

    void showSnackBarWithMessage(String message){
        try {
            // Snackbar.make walks up from myView to find a parent to show in. Any exception is
            // caught and logged under "AppLog", so the button's action still completes if the
            // message fails.
            final Snackbar snack = Snackbar.make(myView, message, 2000);
            View view = snack.getView();
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            snack.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snack.dismiss();
                }
            });
            snack.show();
        }catch(Exception e){
            Log.i("AppLog","Exception :" + e.getMessage());
        }
    }

}
