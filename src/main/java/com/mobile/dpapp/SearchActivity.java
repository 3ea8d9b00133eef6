/*
 * Shows every stored entry in a list and narrows it to the entries that contain the typed text,
 * ignoring case. onCreate opens the DataBaseAdapter, reads all entries once into
 * allStatusArrayList and shows them through an unhighlighted SearchListAdapter; onDestroy closes
 * the database adapter. Typing only records the query in searchtext. Submitting the query or
 * calling searchAndSetAdapter runs setAdapter, which filters the list and rebuilds it with
 * highlighting, and clearing the query restores the full list.
 */
package com.mobile.dpapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {


    ListView listViewStatus;
    SearchView searchViewMain;
    SearchListAdapter statusCategoryListAdapter;
    DataBaseAdapter dataBaseAdapter;
    ArrayList<String> allStatusArrayList;
    ArrayList<String> searchedStatusArrayList;

    String searchtext="";
    boolean istextChanged=false;
    LinearLayout layoutSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        setTitle("Search");

        layoutSearch=findViewById(R.id.layoutSearch);
        listViewStatus=findViewById(R.id.listViewStatusSearch);
        searchViewMain=findViewById(R.id.searchViewMain);
        searchViewMain.setOnQueryTextListener(searchQueryListener);
        dataBaseAdapter=new DataBaseAdapter(this);
        dataBaseAdapter=dataBaseAdapter.open();
        allStatusArrayList=dataBaseAdapter.getAllEntries();
        // Both names point to the same list at first; setAdapter later assigns a fresh list here
        // instead of clearing this one, so the full list is never changed.
        searchedStatusArrayList=allStatusArrayList;
        statusCategoryListAdapter=new SearchListAdapter(this, allStatusArrayList,"");
        listViewStatus.setAdapter(statusCategoryListAdapter);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataBaseAdapter.close();
    }
    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            setAdapter();
            // Returning false leaves SearchView its default submit handling after the list has
            // been filtered.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            searchtext=newText;
            // Only an emptied query changes the list here, back to every entry with no highlight;
            // any other text waits for submit or the search button.
            if(newText.length()==0 || newText.equals("")){
                statusCategoryListAdapter=new SearchListAdapter(SearchActivity.this,allStatusArrayList,"");
                listViewStatus.setAdapter(statusCategoryListAdapter);
            }
            return false;
        }
    };


    public void searchAndSetAdapter(View view) {
        setAdapter();
    }
    public void setAdapter(){
        // An empty query shows a hint instead of filtering, so the list keeps whatever it showed
        // before.
        if(searchtext.equals("")){
            showSnackBarWithMessage("Please enter some text and then click on Search button.");
        } else {
            searchedStatusArrayList = new ArrayList<>();
            int size = allStatusArrayList.size();
            for (int i = 0; i < size; i++) {
                String text = allStatusArrayList.get(i);
                // Both sides are lower-cased, so the query "Hi" keeps "say hi there"; the
                // adapter's highlight is exact-case, so that row shows no coloured text.
                if (text.toLowerCase().contains(searchtext.toLowerCase())) {
                    searchedStatusArrayList.add(text);
                }
            }

            statusCategoryListAdapter = new SearchListAdapter(this, searchedStatusArrayList,searchtext);
            listViewStatus.setAdapter(statusCategoryListAdapter);
        }
    }
    void showSnackBarWithMessage(String message){

        // The 2000 duration is in milliseconds, and the OK action closes the bar early.
        final Snackbar snack = Snackbar.make(layoutSearch, message, 2000);
        snack.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack.dismiss();
            }
        });
        snack.show();
    }
}
