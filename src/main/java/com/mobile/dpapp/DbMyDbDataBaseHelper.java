/*
 * Opens the prepackaged status.sqlite database at schema version 1; SQLiteAssetHelper copies it
 * from the app's assets on first use.
 */
package com.mobile.dpapp;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbMyDbDataBaseHelper extends SQLiteAssetHelper
{

    private static final String DATABASE_NAME = "status.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DbMyDbDataBaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
