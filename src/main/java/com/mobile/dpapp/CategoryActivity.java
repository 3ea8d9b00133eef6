/*
 * Lists category names read once from the database and opens SelectedCategoryStatusActivity for
 * the tapped one. onCreate loads the list. onResume rebuilds the adapter and restores the scroll
 * position that onPause saved, so returning from a category keeps the user's place.
 */
package com.mobile.dpapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {

    ListView listViewCategories;
    CategoryListAdapter categoryListAdapter;
    ArrayList<String> categoryArrayList;
    DataBaseAdapter dataBaseAdapter;
    String categorySelected="";
    Parcelable state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        listViewCategories=findViewById(R.id.listViewCategories);
        dataBaseAdapter=new DataBaseAdapter(this);
        // Keeps the adapter that open returns. Categories are loaded only here, so database
        // changes appear only after the activity is recreated.
        dataBaseAdapter=dataBaseAdapter.open();
        categoryArrayList=dataBaseAdapter.getAllCategories();
    }





    @Override
    public void onResume() {
        super.onResume();
        try{
            categoryListAdapter=new CategoryListAdapter(this,categoryArrayList);
            listViewCategories.setAdapter(categoryListAdapter);
            // state is null on the first resume, so the list starts at the top.
            if (state != null) {
                listViewCategories.onRestoreInstanceState(state);
            }
            listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes straight into categoryArrayList, the same list the
                    // adapter shows. The name goes to the next screen as CATEGORY_NAME.
                    categorySelected=categoryArrayList.get(position);
                    Intent intent=new Intent(getApplicationContext(),SelectedCategoryStatusActivity.class);
                    intent.putExtra("CATEGORY_NAME",categorySelected);
                    startActivity(intent);
                }
            });
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        state = listViewCategories.onSaveInstanceState();
        super.onPause();
    }
}
