/*
 * Backs a list of text statuses, one row each, with buttons to copy, share or favorite the text.
 * Favorites are kept in the private FAVORITE_MESSAGES preference as one string of "$"-terminated
 * entries. The row's initial heart icon and the toggle both test it by whole-entry match. Copy
 * places the text on the clipboard, share sends it through a chooser, and feedback goes to a
 * Snackbar anchored to the row inflated last.
 */
package com.mobile.dpapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class StatusCategoryListAdapter extends BaseAdapter {
    ArrayList<String> statusArrayList;
    private Context mContext;
    SharedPreferences localSharedPreferences;
    SharedPreferences.Editor localEditor;
    View myView;
    /**
     * One editor is created here and reused by every favorite toggle.
     */
    public StatusCategoryListAdapter(Context context, ArrayList<String>statusArrayList) {
        this.mContext=context;
        this.statusArrayList=statusArrayList;
        localSharedPreferences=context.getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE);
        this.localEditor=this.localSharedPreferences.edit();

    }

    @Override
    public int getCount() {
        return statusArrayList.size();
    }

    /**
     * No item object or id is exposed: callers get null and 0 for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row and overwrites myView, which
        // the snackbar then uses as its anchor.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.each_status, parent, false);

        TextView textView=myView.findViewById(R.id.textViewEachStatus);

        ImageView imageViewStatusCopy=myView.findViewById(R.id.imageViewEachStatusCopy);

        ImageView imageViewStatusShare=myView.findViewById(R.id.imageViewEachStatusShare);

        final ImageView imageViewStatusFavorite=myView.findViewById(R.id.imageViewEachStatusAddToFavorite);


        final String status=statusArrayList.get(position);

        // Prefixing "$" lets the first entry match too: for stored "a$b$" and status "a", "$a$b$"
        // contains "$a$". An empty store gives "$", which matches nothing.
        if(("$"+this.localSharedPreferences.getString("FAVORITE_MESSAGES","")).contains("$"+status+"$")){
            imageViewStatusFavorite.setImageResource(R.drawable.ic_favorite_yes24);
        }

        imageViewStatusCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // "Message" is only the clip's label; the copied text is the status itself.
                ClipData clip=ClipData.newPlainText("Message",status);
                clipboard.setPrimaryClip(clip);

                showSnackBarWithMessage("Status Copied");
            }
        });

        imageViewStatusShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, status);
                shareIntent.setType("text/plain");
                mContext.startActivity(Intent.createChooser(shareIntent, "Share this"));
            }
        });

        imageViewStatusFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Favorites use the same format as liked images: each text followed by "$", newest
                // first. Adding "x" to "y$" gives "x$y$". Membership is by whole entry.
                String favorites=localSharedPreferences.getString("FAVORITE_MESSAGES","");

                if(("$"+favorites).contains("$"+status+"$")){

                    // For stored "a$b$" and status "a": "$a$b$" becomes "$b$", and substring(1)
                    // drops the added "$", leaving "b$".
                    String str=("$"+favorites).replace("$"+status+"$","$").substring(1);
                    localEditor.putString("FAVORITE_MESSAGES",str);
                    localEditor.commit();
                    showSnackBarWithMessage("Status removed from Favorite");
                    imageViewStatusFavorite.setImageResource(R.drawable.ic_favorite_no_24);
                }else {
                    // Prepends the new entry, so "x" added to "y$" stores "x$y$".
                    String str=status+"$"+favorites;
                    imageViewStatusFavorite.setImageResource(R.drawable.ic_favorite_yes24);
                    localEditor.putString("FAVORITE_MESSAGES",str);
                    localEditor.commit();
                    showSnackBarWithMessage("Status Added to Favorite");
                }
            }
        });

        textView.setText(status);

        return myView;
    }

    void showSnackBarWithMessage(String message){
        // Shown for 2000 ms on whichever row getView inflated last, not necessarily the row that
        // was tapped.
        final Snackbar snack=Snackbar.make(myView,message, 2000);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack.dismiss();
            }
        });
        snack.show();
    }
}
