/*
 * Sets up a content provider over the tm_Zonas table, keyed by the Codigo column and registered
 * under the areas authority, then hands start-up to cContentProviderAbstractClass. Each internal
 * hook returns false or null and does no work.
 */
package com.zenvatix.siodroid.exporters.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class cContentProviderZonas extends cContentProviderAbstractClass {

    @Override
    public boolean onCreate() {

        // The settings are assigned before super.onCreate() is called. They are the same values
        // that cContentProviderPuestosZonas assigns.
        AUTHORITY = "com.zenvatix.siodroid.exporters.providers.areas";
        sTableName = "tm_Zonas";
        sIdColumn = "Codigo";

        return super.onCreate();
    }

    @Override
    public boolean internalOnCreate() {
        return false;
    }

    @Override
    public Cursor internalQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String internalGetType(Uri uri) {
        return null;
    }

    @Override
    public Uri internalInsert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Integer internalDelete(Uri uri, String selection, String[] selectionArgs) {
        return null;
    }

    @Override
    public Integer internalUpdate(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return null;
    }

}
