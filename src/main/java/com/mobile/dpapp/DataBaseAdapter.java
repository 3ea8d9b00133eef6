/*
 * Runs read-only queries on the status table of the database that DbMyDbDataBaseHelper opens.
 * open() must be called before any getter, because readColumn uses the db field that open() sets.
 * Each getter returns the first column of the matching rows, in _id order.
 */
package com.mobile.dpapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads the statuses and their categories from status.sqlite, which DbMyDbDataBaseHelper copies
 * from the assets. The table "status" holds one row per status: _id, category and status.
 */
public class DataBaseAdapter {

    private final DbMyDbDataBaseHelper dbHelper;
    SQLiteDatabase db;

    public DataBaseAdapter(Context context) {
        dbHelper = new DbMyDbDataBaseHelper(context);
    }

    public DataBaseAdapter open() {
        db = dbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<String> getAllEntries() {
        return readColumn("SELECT status FROM status ORDER BY _id", null);
    }

    public ArrayList<String> getAllEntriesOfCategory(String category) {
        return readColumn("SELECT status FROM status WHERE category = ? ORDER BY _id", new String[]{category});
    }

    public ArrayList<String> getAllCategories() {
        // GROUP BY keeps one row per category, and ordering by MIN(_id) lists the categories in
        // the order their first statuses appear.
        return readColumn("SELECT category FROM status GROUP BY category ORDER BY MIN(_id)", null);
    }

    /**
     * Collects column 0 of every row into a new list; a query with no rows gives an empty list,
     * and the cursor is closed before returning.
     */
    private ArrayList<String> readColumn(String sql, String[] args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }
}
