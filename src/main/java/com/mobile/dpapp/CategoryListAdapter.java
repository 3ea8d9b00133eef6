/*
 * Turns a list of category name strings into rows of the each_category layout, one row per entry,
 * each showing only the name.
 */
package com.mobile.dpapp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {

    private Context mContext;
    ArrayList<String> categoryArray ;
    Typeface type;
    int[] categoryIcons;

    public CategoryListAdapter( Context c, ArrayList<String> categoryArray){
        mContext = c;
        this.categoryArray = categoryArray;

    }



    /**
     * A null list is shown as an empty list instead of failing.
     */
    public int getCount() {

        if(categoryArray!=null)
            return categoryArray.size();
        else
            return 0;
    }

    /**
     * Returns null for every position, so CategoryActivity reads the clicked name from its own
     * list by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        View row;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; parent supplies only layout parameters and the row
        // is not attached to it.
        row = inflater.inflate(R.layout.each_category, parent, false);
        TextView tv= row.findViewById(R.id.textViewEachCategoryName);
        tv.setText(categoryArray.get(index));

        return row;
    }


}
