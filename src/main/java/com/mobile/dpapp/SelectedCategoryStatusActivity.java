/*
 * Lists the entries of one category. The category name from the "CATEGORY_NAME" intent extra
 * becomes the title and the query key for DataBaseAdapter, and the result is shown through
 * StatusCategoryListAdapter. The database adapter opened in onCreate is closed in onDestroy.
 */
package com.mobile.dpapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SelectedCategoryStatusActivity extends AppCompatActivity {


    ArrayList<String> statusArrayList;

    //we will create a listview which will show the array elements
    ListView listViewStatus;
    String categorySelected;
    StatusCategoryListAdapter statusCategoryListAdapter;
    DataBaseAdapter dataBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_for_status);
        listViewStatus=findViewById(R.id.listViewStatus);
        Intent intent=getIntent();
        categorySelected=intent.getStringExtra("CATEGORY_NAME");
        setTitle(categorySelected);


        dataBaseAdapter=new DataBaseAdapter(this);
        // The adapter that open() returns is the one used from here on and closed in onDestroy.
        dataBaseAdapter=dataBaseAdapter.open();
        statusArrayList=dataBaseAdapter.getAllEntriesOfCategory(categorySelected);
        // Logs the number of entries found, under the "AppLog" tag.
        Log.i("AppLog","Total status : " + statusArrayList.size());
        statusCategoryListAdapter=new StatusCategoryListAdapter(this,statusArrayList);
        listViewStatus.setAdapter(statusCategoryListAdapter);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataBaseAdapter.close();
    }
}
