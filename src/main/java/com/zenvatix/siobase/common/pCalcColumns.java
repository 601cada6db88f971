package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Calculated columns that an advCursor appends after the columns of the cursor it wraps. The
 * values of a row are computed by getJoin and cached by advCursor under getCacheKey.
 */
public interface pCalcColumns {

    /** Names of the calculated columns, in the order they follow the real ones. */
    String[] getColumnNames();

    /** Key under which the calculated values of the cursor's current row are cached. */
    String getCacheKey(Cursor cursor);

    /** The calculated values of the cursor's current row, keyed by column name. */
    ContentValues getJoin(Cursor cursor);
}
