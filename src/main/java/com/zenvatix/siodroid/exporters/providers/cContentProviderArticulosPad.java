/*
 * Publishes tm_ArticulosPad under the productspad authority with no id column. Item URIs throw
 * IllegalArgumentException in delete, in update, and in query when no selection is given. Each
 * internal hook returns null, so the base class fallback handles every call, and onCreate reports
 * false.
 */
package com.zenvatix.siodroid.exporters.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class cContentProviderArticulosPad extends cContentProviderAbstractClass {

    /**
     * These values are set before the base onCreate, which registers the URI matcher with this
     * authority.
     */
    @Override
    public boolean onCreate() {
        AUTHORITY = "com.zenvatix.siodroid.exporters.providers.productspad";
        sTableName = "tm_ArticulosPad";
        sIdColumn = null;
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
    public Integer internalUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return null;
    }
}
