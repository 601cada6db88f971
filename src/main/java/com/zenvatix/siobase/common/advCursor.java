/*
 * Wraps an Android Cursor and appends extra computed columns supplied by a pCalcColumns after the
 * real ones. Index, name and getter overrides send any index at or past the base column count to
 * that join. Values for those columns come from join.getJoin for the current row and are kept in a
 * small LRU cache keyed by join.getCacheKey. Every instance is registered in a static list until
 * close removes it, and finalize logs the creation stack of any cursor that was never closed.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class advCursor extends CursorWrapper {

    /**
     * Process-wide registry of open cursors. The constructor and close synchronize on this list,
     * and extended logging walks it to show which queries are still open.
     */
    public static ArrayList<advCursor> CURSORES = new ArrayList<advCursor>();

    /**
     * Pairs a column name with its declared SQL type text; getType and getTypeForced map a column
     * to a Cursor type by substring-matching this text.
     */
    public class FieldType {
        public String field;
        public String type;
    }

    ;

    private pCalcColumns join = null;
    /**
     * Holds the joined values for up to 100 distinct row keys, evicting the least recently used
     * one.
     */
    private JoinCache cache = new JoinCache(100);

    /**
     * Set by callers after construction; within this class it is only read for log output.
     */
    public String QUERY = "";
    public ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();

    private boolean mIsClosed = false;
    private Throwable mTrace;

    public advCursor(Cursor cursor, pCalcColumns join) {
        super(cursor);
        this.join = join;
        // Captures the stack at creation so a leak reported in finalize points to where the cursor
        // was opened.
        mTrace = new Throwable("Explicit termination method 'close()' not called");

        synchronized (CURSORES) {
            if (psCommon.isExtendedLog) {
                if (CURSORES.size() > 0) {
                    Log.e("advCursor CREATOR", "Last query fields ... " + CURSORES.get(CURSORES.size() - 1).QUERY);
                }
            }
            CURSORES.add(this);
            if (psCommon.isExtendedLog) {
                Log.e("advCursor CREATOR", "Number of active cursors: " + CURSORES.size());
                for (int ii = CURSORES.size() - 1; ii >= 0; ii--)
                    Log.e("advCursor CREATOR", "      --> Cursor(" + ii + ") QUERY = " + CURSORES.get(ii).QUERY);
            }
        }
    }

    public void addJoin(pCalcColumns join) {
        this.join = join;
    }

    @Override
    public int getColumnCount() {
        // Joined columns follow the base ones. Example: 5 base columns and a join naming 2 columns
        // gives 7.
        return join != null ? super.getColumnCount() + join.getColumnNames().length : super.getColumnCount();
    }

    @Override
    public int getType(int columnIndex) {
        int COLUMN_TYPE = Cursor.FIELD_TYPE_STRING;

        // Any index at or beyond the base column count belongs to the join, and those columns are
        // always reported as strings.
        if ((join != null) && (columnIndex >= super.getColumnCount())) {
            // Joined columns are reported as strings; the lookup only fills the cache
            ContentValues values = cache.get(this.join.getCacheKey(this));
            int index = columnIndex - super.getColumnCount();
        } else {

            // Below the version isPlus30 tests for, the type comes from fieldTypes rather than the
            // cursor. "numeric" is tested before "int", so "numeric(10,2)" gives FLOAT and
            // "bigint" gives INTEGER. Any other declared type, such as "datetime", gives NULL, and
            // a name with no entry stays STRING. The first matching entry wins because of the
            // break.
            if (!pBasics.isPlus30()) {
                String NAME = this.getColumnName(columnIndex);
                for (FieldType FT : fieldTypes) {
                    if (pBasics.isEquals(NAME, FT.field)) {

                        if (FT.type.toLowerCase().contains("varchar"))
                            COLUMN_TYPE = Cursor.FIELD_TYPE_STRING;
                        else if (FT.type.toLowerCase().contains("numeric"))
                            COLUMN_TYPE = Cursor.FIELD_TYPE_FLOAT;
                        else if (FT.type.toLowerCase().contains("int"))
                            COLUMN_TYPE = Cursor.FIELD_TYPE_INTEGER;
                        else if (FT.type.toLowerCase().contains("image"))
                            COLUMN_TYPE = Cursor.FIELD_TYPE_BLOB;
                        else
                            COLUMN_TYPE = Cursor.FIELD_TYPE_NULL;

                        break;
                    }
                }
            }
            else
                COLUMN_TYPE = super.getType(columnIndex);

        }
        
        return COLUMN_TYPE;
    }
    
    /**
     * Same mapping as getType, but it always uses fieldTypes, whatever the platform version.
     */
    public int getTypeForced(int columnIndex) {
        int COLUMN_TYPE = Cursor.FIELD_TYPE_STRING;

        if ((join != null) && (columnIndex >= super.getColumnCount())) {
            ContentValues values = cache.get(this.join.getCacheKey(this));
            int index = columnIndex - super.getColumnCount();
        } else {
            String NAME = this.getColumnName(columnIndex);
            for (FieldType FT : fieldTypes) {
                if (pBasics.isEquals(NAME, FT.field)) {
                    if (FT.type.toLowerCase().contains("varchar"))
                        COLUMN_TYPE = Cursor.FIELD_TYPE_STRING;
                    else if (FT.type.toLowerCase().contains("numeric"))
                        COLUMN_TYPE = Cursor.FIELD_TYPE_FLOAT;
                    else if (FT.type.toLowerCase().contains("int"))
                        COLUMN_TYPE = Cursor.FIELD_TYPE_INTEGER;
                    else if (FT.type.toLowerCase().contains("image"))
                        COLUMN_TYPE = Cursor.FIELD_TYPE_BLOB;
                    else
                        COLUMN_TYPE = Cursor.FIELD_TYPE_NULL;
                    break;
                }
            }
        }
        
        return COLUMN_TYPE;
    }

    @Override
    public int getColumnIndex(String columnName) {
        if (join != null) {
            // Join names are checked before the base cursor, so a join column that shares a name
            // with a real column hides it. Example: with 5 base columns, the join's second name
            // resolves to 6.
            for (int i = 0; i < join.getColumnNames().length; i++)
                if (columnName.equals(join.getColumnNames()[i]))
                    return super.getColumnCount() + i;
        }
        return super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        if (join != null) {
            for (int i = 0; i < join.getColumnNames().length; i++)
                if (columnName.equals(join.getColumnNames()[i]))
                    return super.getColumnCount() + i;
        }
        return super.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Maps a joined index back to its join name. Example: with 5 base columns, index 6 gives
        // join.getColumnNames()[1].
        return join != null && columnIndex >= super.getColumnCount() ? join.getColumnNames()[columnIndex - super.getColumnCount()] : super
                .getColumnName(columnIndex);
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        // Each joined getter fetches the current row's ContentValues through the cache, which
        // calls join.getJoin on a miss, and reads the value by column name.
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsByteArray(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getBlob(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsDouble(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsFloat(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        // getAsInteger returns a boxed Integer that is unboxed here, so call isNull first for a
        // joined column that may be null.
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsInteger(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsLong(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsShort(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).getAsString(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) : super.getString(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        // A joined column counts as null when its name is absent from the row's ContentValues or
        // is stored with a null value.
        return join != null && columnIndex >= super.getColumnCount() ? cache.get(join.getCacheKey(this)).get(
                join.getColumnNames()[columnIndex - super.getColumnCount()]) == null : super.isNull(columnIndex);
    }

    @Override
    public boolean requery() {
        // Requery can change the underlying rows, so cached joined values are dropped so that
        // stale ones are not served under the same keys.
        if (cache != null)
            cache.clear();
        return super.requery();
    }

    @Override
    public void close() {
        // Set first so that finalize will not try to close again or report a leak.
        mIsClosed = true;

        synchronized (CURSORES) {
            CURSORES.remove(this);
        }

        // Only closes the wrapped cursor if it is not already closed, so calling close twice is
        // harmless.
        if (this.getWrappedCursor() != null && !this.isClosed())
            super.close();
    }

    /**
     * The third constructor argument puts the LinkedHashMap in access order, so the eldest entry
     * is the least recently used. removeEldestEntry then makes it an LRU cache: with a capacity of
     * 100, inserting a 101st key evicts the entry that was touched longest ago.
     */
    class JoinCache extends LinkedHashMap<String, ContentValues> {
        private int capacity = 100;

        JoinCache(int capacity) {
            super(capacity + 1, 1.1f, true);
            this.capacity = capacity;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ContentValues> eldest) {
            return size() > capacity;
        }

        /**
         * This get(String) overload is chosen for String keys. On a miss it builds the values from
         * the cursor's current position, so the key must identify that same row. A null result is
         * stored but still counts as a miss the next time.
         */
        ContentValues get(String key) {
            ContentValues v = super.get(key);
            if (v == null) {
                v = join.getJoin(advCursor.this);
                put(key, v);
            }
            return v;
        }
    }

    @Override
    public void finalize() throws Throwable {

        try {
            // Closes and logs only if close was never called, and still runs the superclass
            // finalize in every case.
            if (!mIsClosed) {
                close();
                Log.e("advCursor", "Cursor leaks", mTrace);
            }
        } finally {
            super.finalize();
        }

    }

}
