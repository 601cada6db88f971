/*
 * Base ContentProvider that exposes one database table through a collection path and an item path.
 * Each operation is first offered to an abstract hook, and when the hook returns null it falls
 * back to generic table access through gsGenericDataSource. Subclasses set AUTHORITY, sTableName
 * and sIdColumn and then call onCreate here, which prepares shared static state, registers the URI
 * patterns and activates the data connection. Writes notify observers of the URI. Delete and
 * update report 1 or 0 from a boolean result.
 */
package com.zenvatix.siodroid.exporters.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;

public abstract class cContentProviderAbstractClass extends ContentProvider {
    // Database
    protected UriMatcher sURIMatcher;

    // used for the UriMatcher
    protected static final int TODOS = 10;
    protected static final int TODO_ID = 20;

    protected String BASE_PATH = "data";
    protected String AUTHORITY = "com.zenvatix.siodroid.exporters.providers.customers";

    /**
     * Computed once from the default AUTHORITY when the object is built, so an AUTHORITY assigned
     * later in a subclass onCreate is not reflected here.
     */
    public Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH);

    public String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/todos";
    public String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/todo";

    protected gsGenericDataSource gdSource;
    /**
     * These are defaults for the customers table, and each subclass shown reassigns them before
     * calling onCreate here. A null sIdColumn makes item URIs throw IllegalArgumentException.
     */
    protected String sTableName = "tm_Clientes";
    protected String sIdColumn = "Codigo";
    protected String connectionId = "main";

    @Override
    public boolean onCreate() {
        // Static shared state is filled only while still unset. The SD card flag comes from the
        // default preferences key ed_sdcard and is false when that key is absent.
        if (psCommon.context == null)
            psCommon.context = getContext();
        if (gsGenericCommon.gsGenericCommonValues == null) {
            gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();

            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
            gsGenericCommon.gsGenericCommonValues.onSDCARD = SP.getBoolean("ed_sdcard", false);
        }
        // Database definitions are loaded only when no connections exist yet, before gdSource
        // activates its connection below.
        if (gsGenericDataConnections.DataConnections == null)
            cCore.FillDatabases(null, null);

        // Unlike the guarded values above, these two are overwritten on every provider creation.
        gsGenericCommon.gsGenericCommonValues.context = getContext();
        psCommon.contextMain = getContext().getApplicationContext();

        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, TODOS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", TODO_ID);

        gdSource = new gsGenericDataSource(null);
        gdSource.setConnectionId(this.connectionId);
        gdSource.ActivateDataConnection();

        // The connection is already active when the subclass hook runs, and the hook's return
        // value becomes the result of onCreate.
        return internalOnCreate();
    }

    public abstract boolean internalOnCreate();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cResult;
        cResult = internalQuery(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);

        // A null from internalQuery sends the call to the generic data source. Projection,
        // selectionArgs and sortOrder are not passed on to it.
        if (cResult == null) {
            // When the selection is not set, a full statement is built from the URI. Otherwise the
            // caller's selection is sent as the whole query text, so it must be a complete SELECT
            // statement.
            if (!pBasics.isNotNullAndEmpty(selection)) {
                String s = "SELECT * FROM " + this.sTableName;
                int uriType = sURIMatcher.match(uri);

                switch (uriType) {
                    case TODOS:
                        s = "SELECT * FROM " + this.sTableName;
                        break;
                    case TODO_ID:
                        // adding the ID to the original query
                        if (sIdColumn == null)
                            throw new IllegalArgumentException("URI not allowed: " + uri);
                        // For example, data/42 on the customers provider gives SELECT * FROM
                        // tm_Clientes WHERE Codigo=42.
                        s = "SELECT * FROM " + this.sTableName + " WHERE " + this.sIdColumn + "="
                                + uri.getLastPathSegment();
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                selection = s;
            }

            gdSource.setQuery(selection);
            gdSource.RefreshCursor();

            cResult = gdSource.GetCursor().getCursor();
        }

        return cResult;
    }

    /**
     * Returning null from this or any other internal hook hands the call to the generic fallback;
     * a non-null value is returned unchanged.
     */
    public abstract Cursor internalQuery(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder);

    @Override
    public String getType(Uri uri) {
        return internalGetType(uri);
    }

    public abstract String internalGetType(Uri uri);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri cResult;
        cResult = internalInsert(uri, values);

        if (cResult == null) {

            long id = 0;
            // Only the collection URI accepts inserts; item or unmatched URIs throw.
            int uriType = sURIMatcher.match(uri);
            switch (uriType) {
                case TODOS:
                    id = 0;
                    if (gdSource.Insert(this.sTableName, values))
                        id = 1;
                    // notify all listeners of changes and return itemUri
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The result is relative and carries no authority: data/1 after
                    // gdSource.Insert reports success, data/0 otherwise. Observers are notified in
                    // both cases.
                    cResult = Uri.parse(BASE_PATH + "/" + id);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        return cResult;
    }

    public abstract Uri internalInsert(Uri uri, ContentValues values);

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Integer iResult;

        iResult = internalDelete(uri,
                selection,
                selectionArgs);

        if (iResult == null) {
            // The result is 1 or 0 from the data source's boolean result, not a count of rows.
            iResult = 1;

            int uriType = sURIMatcher.match(uri);

            boolean rowsDeleted = false;

            switch (uriType) {
                case TODOS:
                    rowsDeleted = gdSource.Delete(this.sTableName, selection, selectionArgs);
                    break;
                case TODO_ID:
                    String id = uri.getLastPathSegment();
                    // For an item URI the id becomes a condition on sIdColumn, and any non-empty
                    // selection is appended with and. For example, id 7 with selection Tipo=2
                    // gives Codigo=7 and Tipo=2.
                    if (TextUtils.isEmpty(selection)) {
                        if (sIdColumn == null)
                            throw new IllegalArgumentException("URI not allowed: " + uri);
                        rowsDeleted = gdSource.Delete(this.sTableName, this.sIdColumn + "=" + id, null);
                    } else {
                        if (sIdColumn == null)
                            throw new IllegalArgumentException("URI not allowed: " + uri);
                        rowsDeleted = gdSource.Delete(this.sTableName, this.sIdColumn + "=" + id
                                + " and " + selection, selectionArgs);
                    }

                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // notify all listeners of changes
            getContext().getContentResolver().notifyChange(uri, null);
            if (!rowsDeleted)
                iResult = 0;
        }

        return iResult;
    }

    public abstract Integer internalDelete(Uri uri, String selection,
                                           String[] selectionArgs);

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Integer iResult;
        iResult = internalUpdate(uri,
                values,
                selection,
                selectionArgs);

        // Mirrors delete: collection URIs pass the selection through unchanged, item URIs add the
        // id condition, and the result is 1 or 0 from gdSource.Modify.
        if (iResult == null) {
            iResult = 1;

            int uriType = sURIMatcher.match(uri);
            boolean rowsUpdated=false;
            switch (uriType) {
                case TODOS:
                    rowsUpdated = gdSource.Modify(this.sTableName, values, selection,
                            selectionArgs);
                    break;
                case TODO_ID:
                    String id = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(selection)) {
                        if (sIdColumn == null)
                            throw new IllegalArgumentException("URI not allowed: " + uri);
                        rowsUpdated = gdSource.Modify(this.sTableName, values, this.sIdColumn + "=" + id,
                                null);
                    } else {
                        if (sIdColumn == null)
                            throw new IllegalArgumentException("URI not allowed: " + uri);
                        rowsUpdated =  gdSource.Modify(this.sTableName, values, this.sIdColumn + "=" + id
                                        + " and " + selection,
                                selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // Observers are notified whether or not the modification succeeded.
            getContext().getContentResolver().notifyChange(uri, null);
            if (!rowsUpdated)
                iResult = 0;
        }

        return iResult;
    }

    public abstract Integer internalUpdate(Uri uri, ContentValues values,
                                           String selection, String[] selectionArgs);
}
