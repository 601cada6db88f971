/*
 * Wraps an advCursor and keeps its own record of the row last reached, so repeated requests for
 * the same row do not move the cursor or fire listeners again. Every move first honours
 * pendingrefresh by running the RefreshCursorNoMove listeners and clearing the flag, then moves
 * the wrapped cursor and tells position listeners. Separate listener lists carry refresh, change,
 * column-change, record-update and refresh-request events, each fired by its own public method.
 * Typed getters read by column name or by index and return null, 0 or true when no cursor is set.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;

import java.util.ArrayList;

// ---------------------------------------------------------------------------------------------------
// C U R S O R  C L A S S
// ---------------------------------------------------------------------------------------------------
public class pCursor {
    /**
     * Owned by this wrapper: setCursor closes the previous cursor when a different one replaces
     * it, and Destroy closes the current one.
     */
    private advCursor cursor;
    
    public pCursor(advCursor cursorValue){
        setCursor(cursorValue);
    }

    /**
     * -2 means no position recorded yet. It differs from -1, the before-first-row position, so the
     * first moveToPosition call always repositions.
     */
    public int internalPosition = -2;
    // Cuenta el numero de cursores lanzados
    public int nCursores = 0;
    public int nCloses = 0;
    /**
     * When true, the next move runs the RefreshCursorNoMove listeners first and then resets this
     * to false. Nothing in this class sets it to true.
     */
    public boolean pendingrefresh = false;

    /**
     * Afterwards the getters return null, 0 or true and every move returns false. internalPosition
     * is not reset.
     */
    public void Destroy() {
        if (cursor!=null)
            cursor.close();
        cursor = null;
    };

    /**
     * The old cursor is closed only when a different object is passed, so reassigning the same
     * cursor keeps it open. The new cursor is parked before its first row, but internalPosition is
     * kept and no listener fires. A stale value is caught later because mustReposition compares it
     * with the cursor's real position, -1.
     */
    public void setCursor(advCursor value){
        nCursores = nCursores + 1;
        if (value != cursor)
            if (cursor!=null)
                cursor.close();
        cursor=value;
        if (cursor != null) cursor.moveToPosition(-1);
    }
    public advCursor getCursor(){
        return cursor;
    }


    /**
     * Repositions when a cursor exists and any of these holds: nothing is recorded yet, the
     * wrapped cursor moved without this wrapper, or a different row is requested. For example,
     * with internalPosition 2, cursor at 2 and request 2 it returns false; with request 3 it
     * returns true.
     */
    protected Boolean mustReposition(int position){
    if (getCursor()==null)
        return false;
    if (internalPosition == -2)
        return true;
    else
        if (internalPosition != getCursor().getPosition())
            return true;
        else
            if (internalPosition != position)
                return true;
            else
                return false;
    }

    /**
     * When mustReposition says no, the cursor is not moved and no listener fires, and the call
     * returns false even though the cursor is already on the requested row. Position listeners
     * fire only if the row actually reported afterwards differs from the recorded one.
     */
    public boolean moveToPosition (int position){
        boolean resultado = false;
        if (mustReposition(position)){
            if (pendingrefresh){
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            getCursor().getPosition();
            resultado = getCursor().moveToPosition(position);
            if (internalPosition != getCursor().getPosition()) {
                internalPosition = getCursor().getPosition();
                NotifyCurrentRecordChange();
            }
            // -1 parks the cursor before the first row, and the call counts that as success
            // whatever the wrapped cursor returns.
            if (position == -1) resultado = true;
        }
        return resultado;
    }

    /**
     * On an empty result the cursor is parked at -1 and internalPosition set to match. Position
     * listeners fire even when the row did not change.
     */
    public boolean moveToFirst (){
        boolean resultado = false;
        if (getCursor()!=null){
            if (pendingrefresh){
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            resultado = getCursor().moveToFirst();
            if (!resultado) {
                getCursor().moveToPosition(-1);
                internalPosition = -1;
            } else {
                internalPosition = getCursor().getPosition();
            }
            NotifyCurrentRecordChange();
        }
        return resultado;
    }

    public boolean moveToLast (){
        boolean resultado = false;
        if (getCursor()!=null){
            if (pendingrefresh){
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            // Records whatever position the cursor reports after the attempt, even when the move
            // fails, and always notifies listeners; moveToPrevious and moveToNext follow the same
            // pattern.
            resultado = getCursor().moveToLast();
            internalPosition = getCursor().getPosition();
            NotifyCurrentRecordChange();
        }
        return resultado;
    }

    public boolean moveToPrevious (){
        boolean resultado = false;
        if (getCursor()!=null){
            if (pendingrefresh){
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            resultado = getCursor().moveToPrevious();
            internalPosition = getCursor().getPosition();
            NotifyCurrentRecordChange();
        }
        return resultado;
    }

    public boolean moveToNext (){
        boolean resultado = false;
        if (getCursor()!=null){
            if (pendingrefresh){
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            resultado = getCursor().moveToNext();
            internalPosition = getCursor().getPosition();
            NotifyCurrentRecordChange();
        }
        return resultado;
    }

    /**
     * When the position matches the recorded one, only the wrapped cursor is moved, with no
     * pending refresh and no listeners. This branch assumes a cursor is set. Any other position
     * goes through the full moveToPosition path.
     */
    public void reconcilePosition(int newposition){
        if (newposition == internalPosition){
            getCursor().moveToPosition(newposition);
        } else {
            moveToPosition(newposition);
        }
    }

    /**
     * Listeners must not add or remove entries in the same list while being notified, because the
     * for-each over an ArrayList would throw ConcurrentModificationException. The same rule
     * applies to every notify loop in this class.
     */
    private void NotifyCurrentRecordChange(){
        for (pCursor.OnCursorPositionChange cpc : onCursorPositionChange)
            cpc.onPositionChange(this);
    }
    public void NotifyCursorRefreshed(){
        for (pCursor.OnCursorRefreshed cpc : onCursorRefreshed)
            cpc.onRefreshed(this);
    }
    public void NotifyCursorChanged(){
        for (pCursor.OnCursorChanged cpc : onCursorChanged)
            cpc.onChanged(this);
    }

    /**
     * Public lists that allow duplicates: a listener added twice is called twice, and each remove
     * call drops only its first occurrence.
     */
    public ArrayList<OnCursorPositionChange> onCursorPositionChange = new ArrayList<>();
    public ArrayList<OnCursorRefreshed> onCursorRefreshed = new ArrayList<>();
    public ArrayList<OnCursorChanged> onCursorChanged= new ArrayList<>();
    public ArrayList<OnColumnChange> onColumnChange= new ArrayList<>();
    public ArrayList<OnUpdateRecord> onUpdateRecord= new ArrayList<>();
    public ArrayList<OnRefreshCursor> onRefreshCursor= new ArrayList<>();

    public interface OnCursorPositionChange {
        void onPositionChange(pCursor cursor);
    }
    public interface OnCursorRefreshed{
        void onRefreshed(pCursor cursor);
    }
    public interface OnCursorChanged{
        void onChanged(pCursor cursor);
    }
    public interface OnColumnChange{
        void onColumnChange(pCursor sender, ContentValues charcols);
    }
    public interface OnUpdateRecord{
        void onUpdate(ContentValues Originales, ContentValues Nuevos);
    }
    /**
     * RefreshCursor invokes onRefresh, while RefreshCursorNoMove invokes onRefreshNoMove; only the
     * latter is triggered by pendingrefresh during moves.
     */
    public interface OnRefreshCursor{
        void onRefresh();
        void onRefreshNoMove();
    }

    public void addOnCursorPositionChange(pCursor.OnCursorPositionChange listener){
        onCursorPositionChange.add(listener);
    }
    public void removeOnCursorPositionChange(pCursor.OnCursorPositionChange listener){
        onCursorPositionChange.remove(listener);
    }
    public void clearOnCursorPositionChange(){
        onCursorPositionChange.clear();
    }
    public void addOnCursorRefreshed(pCursor.OnCursorRefreshed listener){
        onCursorRefreshed.add(listener);
    }
    public void removeOnCursorRefreshed(pCursor.OnCursorRefreshed listener){
        onCursorRefreshed.remove(listener);
    }
    public void clearOnCursorRefreshed(){
        onCursorRefreshed.clear();
    }
    public void addOnCursorChanged(pCursor.OnCursorChanged listener){
        onCursorChanged.add(listener);
    }
    public void removeOnCursorChanged(pCursor.OnCursorChanged listener){
        onCursorChanged.remove(listener);
    }
    public void clearOnCursorChanged(){
        onCursorChanged.clear();
    }

    public void addOnColumnChange(pCursor.OnColumnChange listener){
        onColumnChange.add(listener);
    }
    public void removeOnColumnChange(pCursor.OnColumnChange listener){
        onColumnChange.remove(listener);
    }
    public void clearOnColumnChange(){
        onColumnChange.clear();
    }
    /**
     * Passes the given sender through to listeners, which need not be this cursor.
     */
    public void ColumnChange(pCursor sender, ContentValues values){
        for (pCursor.OnColumnChange CC : onColumnChange)
            CC.onColumnChange(sender, values);
    }

    public void addOnUpdateRecord(pCursor.OnUpdateRecord listener){
        onUpdateRecord.add(listener);
    }
    public void removeOnUpdateRecord(pCursor.OnUpdateRecord listener){
        onUpdateRecord.remove(listener);
    }
    public void clearOnUpdateRecord(){
        onUpdateRecord.clear();
    }
    /**
     * Forwards the original and new column values unchanged to every update listener; the record
     * itself is not touched here.
     */
    public void UpdateRecord(ContentValues valuesOriginales, ContentValues valuesNuevos){
        for (pCursor.OnUpdateRecord CC : onUpdateRecord)
            CC.onUpdate(valuesOriginales, valuesNuevos);
    }

    public void addOnRefreshCursor(pCursor.OnRefreshCursor listener){
        onRefreshCursor.add(listener);
    }
    public void removeOnRefreshCursor(pCursor.OnRefreshCursor listener){
        onRefreshCursor.remove(listener);
    }
    public void clearOnRefreshCursor(){
        onRefreshCursor.clear();
    }

    public void RefreshCursor(){
        for (pCursor.OnRefreshCursor CC : onRefreshCursor)
            CC.onRefresh();
    }
    public void RefreshCursorNoMove(){
        for (pCursor.OnRefreshCursor CC : onRefreshCursor)
            CC.onRefreshNoMove();
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // E S P E C I F I C O S
    // ---------------------------------------------------------------------------------------------------------------------------
    public String getString(String field) {
        // The column name is turned into an index with getColumnIndex on each call. With no
        // cursor, object getters return null, numeric getters return 0 and isNull returns true.
        if (cursor != null) {
            return cursor.getString(cursor.getColumnIndex(field));
        } else {
            return null;
        }
    }
    public byte[] getBlob(String field) {
        if (cursor != null) {
            return cursor.getBlob(cursor.getColumnIndex(field));
        } else {
            return null;
        }
    }
    public double getDouble(String field) {
        if (cursor != null) {
            return cursor.getDouble(cursor.getColumnIndex(field));
        } else {
            return 0;
        }
    }
    public float getFloat(String field) {
        if (cursor != null) {
            return cursor.getFloat(cursor.getColumnIndex(field));
        } else {
            return 0;
        }
    }
    public int getInt(String field) {
        if (cursor != null) {
            return cursor.getInt(cursor.getColumnIndex(field));
        } else {
            return 0;
        }
    }
    public short getShort(String field) {
        if (cursor != null) {
            return cursor.getShort(cursor.getColumnIndex(field));
        } else {
            return 0;
        }
    }
    public boolean isNull(String field) {
        if (cursor != null) {
            return cursor.isNull(cursor.getColumnIndex(field));
        } else {
            return true;
        }
    }

    /**
     * Index-based versions use the same fallbacks as the name-based getters when no cursor is set.
     */
    public String getString(int field) {
        if (cursor != null) {
            return cursor.getString(field);
        } else {
            return null;
        }
    }
    public byte[] getBlob(int field) {
        if (cursor != null) {
            return cursor.getBlob(field);
        } else {
            return null;
        }
    }
    public double getDouble(int field) {
        if (cursor != null) {
            return cursor.getDouble(field);
        } else {
            return 0;
        }
    }
    public float getFloat(int field) {
        if (cursor != null) {
            return cursor.getFloat(field);
        } else {
            return 0;
        }
    }
    public int getInt(int field) {
        if (cursor != null) {
            return cursor.getInt(field);
        } else {
            return 0;
        }
    }
    public short getShort(int field) {
        if (cursor != null) {
            return cursor.getShort(field);
        } else {
            return 0;
        }
    }
    public boolean isNull(int field) {
        if (cursor != null) {
            return cursor.isNull(field);
        } else {
            return true;
        }
    }

    /**
     * Returns 0 both when no cursor is set and when the cursor has no rows, so callers cannot tell
     * those two cases apart from this value.
     */
    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }
}
