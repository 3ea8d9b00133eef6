/*
 * Shows the status texts saved as favorites in the FAVORITEMESSAGES preferences and puts their
 * count in the title. With no favorites, a message replaces the list. Otherwise the list gets a
 * StatusCategoryListAdapter over the parsed strings.
 */
package com.mobile.dpapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FavoriteStatusActivity extends AppCompatActivity {

    StatusCategoryListAdapter statusCategoryListAdapter;
    ArrayList<String> statusArrayList;
    /**
     * Static, so the reference is shared across instances and replaced by each onCreate.
     */
    static ListView listViewFavoriteStatus;
    TextView textViewFavoriteEmpty;
    SharedPreferences shfObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_favorite);

        shfObject=getSharedPreferences("FAVORITEMESSAGES",MODE_PRIVATE);

        listViewFavoriteStatus=findViewById(R.id.listViewStatusFavorite);
        textViewFavoriteEmpty=findViewById(R.id.textViewFavoriteEmpty);

        statusArrayList=getFavoriteStatus();
        Log.i("JORDAN","Total status in favorite : "+statusArrayList.size());
        setTitle("Favorite Status ("+statusArrayList.size()+")");

        // The two views are toggled together, so exactly one of the list and the empty message is
        // visible.
        if(statusArrayList.size()<1){
            listViewFavoriteStatus.setVisibility(View.GONE);
            textViewFavoriteEmpty.setVisibility(View.VISIBLE);
            Log.i("JORDAN"," Favorite Empty");
            textViewFavoriteEmpty.setText("Favorite Empty\nNo item in Favorite\n ");
        }else{
            listViewFavoriteStatus.setVisibility(View.VISIBLE);
            textViewFavoriteEmpty.setVisibility(View.GONE);
            statusCategoryListAdapter=new StatusCategoryListAdapter(this,statusArrayList);
            listViewFavoriteStatus.setAdapter(statusCategoryListAdapter);
        }
    }

    // Favorites are stored as one "$"-separated string
    ArrayList<String> getFavoriteStatus(){
        ArrayList<String> arrFavorite=new ArrayList<>();
        String favorite=shfObject.getString("FAVORITE_MESSAGES","");
        // A missing key reads as the empty string and yields an empty list, which onCreate shows
        // as the empty state.
        if(!favorite.equals("")) {
            // StringTokenizer skips empty tokens, so "Hi$$Bye$" gives two entries, Hi and Bye. A
            // saved text that itself contains $ comes back as separate entries.
            StringTokenizer tokenizer = new StringTokenizer(favorite, "$");
            String strFavorite;
            int count = tokenizer.countTokens();
            for (int i = 0; i < count; i++) {
                strFavorite = tokenizer.nextToken();
                arrFavorite.add(strFavorite);
            }
        }
        return arrFavorite;
    }
}
