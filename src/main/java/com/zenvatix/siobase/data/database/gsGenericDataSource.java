/*
 * Wraps a named database connection, a SQL query and a cursor over its rows, together with a list
 * of field definitions. GetCursor builds the cursor lazily: it resolves the connection by id,
 * creates the table helper, joins computed columns for unbound fields, and wires cursor events
 * back into this object. Insert, Modify and Delete run before-listeners that can veto the write
 * and after-listeners that run once the write has gone through. Cursor position changes copy the
 * row's field values into ValuesCollection for binding listeners.
 * subscriptorItem_OnSubscriptorOriginChanged rewrites the query from QueryOriginal with a WHERE
 * filter built from mapped values and then refreshes. Shared state that ties these together is DT,
 * internalCursor, lastQuery and the pair query/QueryOriginal.
 */
package com.zenvatix.siobase.data.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCalcColumns;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsUnbound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Set the connection id and the query before the first GetCursor or table call. Each of those
 * calls goes through CreateTableConnection, which looks up the connection by that id.
 */
public class gsGenericDataSource {

    // region ATRIBUTES
    //
    private HasUnboundColumnsEnum HasUnboundColumns = HasUnboundColumnsEnum.NA;

    /**
     * Compared with DatabaseName of each registered connection by GetDataConnectionById, and
     * copied into the temporary sources that Modify and Delete create to read the old row.
     */
    private String connectionId;
    private String id;
    private Boolean isConnectionActivated = false;
    private Object parent;
    /**
     * Working SQL text. subscriptorItem_OnSubscriptorOriginChanged overwrites it with a filtered
     * copy of QueryOriginal, while setQuery resets both.
     */
    private String query;
    /**
     * Unfiltered query as last passed to setQuery. Filters are always rebuilt from it, so repeated
     * origin changes replace the previous filter instead of stacking WHERE clauses, and
     * CursorUpdateRecord takes its table name from here.
     */
    private String QueryOriginal;
    private pEnum.RecordStatEnum recordStat = pEnum.RecordStatEnum.rsNone;
    /**
     * When true, GetCursor starts from an empty cursor instead of running the query, so rows
     * appear only after a refresh.
     */
    private Boolean isSubscripted = false;
    private ArrayList<String> bBDDKeys = new ArrayList<>();
    private String tableName;
    private Boolean isReadOnly = false;
    /**
     * Cursor wrapper created once by GetCursor or a refresh and then reused; refreshes swap only
     * the raw cursor inside it, and Destroy sets it back to null.
     */
    private pCursor internalCursor = null;
    /**
     * Copied into the table helper only when the helper is created, so a later change does not
     * reach an existing DT.
     */
    private Boolean silenced = false;

    //endregion

    public gsGenericDataConnection ConnectionStuff;
    public gsGenericDataTable DatabaseTable;

    public Boolean ModificationsPending = false;
    public Boolean RecordLoaded = false;

    /**
     * Set by subscriptorItem_OnSubscriptorOriginChanged and read by
     * BindingSource_OnNewRowSubscriptedValues to prefill new rows.
     */
    public gsSubscriptor Subscriptor = null;

    public Boolean getSilenced() {
        return silenced;
    }

    public void setSilenced(Boolean silenced) {
        this.silenced = silenced;
    }

    /**
     * Table helper created lazily by CreateTableConnection and dropped by CloseDataConnection and
     * Destroy; every query, write and transaction call goes through it.
     */
    private gsGenericDataTable DT = null;

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getIsConnectionActivated() {
        return isConnectionActivated;
    }

    public void setIsConnectionActivated(Boolean isConnectionActivated) {
        this.isConnectionActivated = isConnectionActivated;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Resets both the working query and QueryOriginal, discarding any subscriptor filter. The
     * cursor is not rebuilt here: the next GetCursor sees that the query differs from lastQuery
     * and refreshes then.
     */
    public void setQuery(String query) {
        this.query = query;
        this.QueryOriginal = query;
    }

    public pEnum.RecordStatEnum getRecordStat() {
        return recordStat;
    }

    public void setRecordStat(pEnum.RecordStatEnum recordStat) {
        this.recordStat = recordStat;
    }

    public Boolean getIsSubscripted() {
        return isSubscripted;
    }

    public void setIsSubscripted(Boolean isSubscripted) {
        this.isSubscripted = isSubscripted;
    }

    /**
     * Returns the list object itself, so a caller that changes it changes this source's keys.
     */
    public ArrayList<String> getBBDDKeys() {
        return bBDDKeys;
    }

    public void setBBDDKeys(ArrayList<String> bBDDKeys) {
        this.bBDDKeys = bBDDKeys;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * Field definitions appended by FieldAdd. Action_Edit, the position-change handler and the
     * unbound-column join all iterate it, and its order decides the order in which new entries are
     * added to ValuesCollection.
     */
    public ArrayList<gsField> FieldCollection;

    /**
     * One map per field name, holding the value last read from the cursor row. Entries are added
     * the first time a field is seen and then updated in place; nothing here removes them.
     */
    protected ArrayList<gsSubscriptorFieldMap> ValuesCollection;

    //region --Constructor
    public gsGenericDataSource(Object theParent) {

        // Relationship that our table has with his parent
        this.setParent(theParent);

        // Both collections start empty. Unbound fields added after the cursor exists get their
        // computed columns only at the next refresh, because the join is built from
        // FieldCollection at cursor build time.
        FieldCollection = new ArrayList<>();

        ValuesCollection = new ArrayList<>();

    }

    //endregion --Constructor

    public gsField FieldCollectionFindByName(String theField) {

        // Linear scan that returns the first field whose name matches exactly, case included; null
        // means no match. A second field with the same name is never returned.
        for (gsField field : FieldCollection) {
            if (field.getFieldName().equals(theField)) {
                return field;
            }
        }

        return null;

    }

    /**
     * Basic overload: a bound field with no default value and not marked as code. Names are not
     * checked against existing ones, so adding a name twice leaves two entries.
     */
    public gsField FieldAdd(String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead) {

        // This part creates a new item
        // and adds it to the table
        gsField fieldItem = new gsField();

        fieldItem.setFieldName(fieldName);
        fieldItem.setFieldDomain(fieldDomain);
        fieldItem.setFieldRequired(fieldRequired);
        fieldItem.setFieldOnlyRead(fieldOnlyRead);
        fieldItem.setFieldDefaultValue(null);
        fieldItem.setDataSource(this);
        fieldItem.setFieldIsCode(false);


        // We add the record to our collection
        FieldCollection.add(fieldItem);

        // We return the item created
        return fieldItem;
    }

    /**
     * Same as the basic overload, except that the code flag comes from the caller.
     */
    public gsField FieldAdd(String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Boolean fieldIsCode) {

        // This part creates a new item
        // and adds it to the table
        gsField fieldItem = new gsField();

        fieldItem.setFieldName(fieldName);
        fieldItem.setFieldDomain(fieldDomain);
        fieldItem.setFieldRequired(fieldRequired);
        fieldItem.setFieldOnlyRead(fieldOnlyRead);
        fieldItem.setFieldDefaultValue(null);
        fieldItem.setDataSource(this);
        fieldItem.setFieldIsCode(fieldIsCode);


        // We add the record to our collection
        FieldCollection.add(fieldItem);

        // We return the item created
        return fieldItem;

    }

    /**
     * Same as the basic overload, but it also stores the default value given.
     */
    public gsField FieldAdd(String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Object fieldDefaultValue) {

        // This part creates a new item
        // and adds it to the table
        gsField fieldItem = new gsField();

        fieldItem.setFieldName(fieldName);
        fieldItem.setFieldDomain(fieldDomain);
        fieldItem.setFieldRequired(fieldRequired);
        fieldItem.setFieldOnlyRead(fieldOnlyRead);
        fieldItem.setFieldDefaultValue(fieldDefaultValue);
        fieldItem.setDataSource(this);
        fieldItem.setFieldIsCode(false);


        // We add the record to our collection
        FieldCollection.add(fieldItem);

        // We return the item created
        return fieldItem;
    }

    public gsField FieldAdd(String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Boolean fieldUnbound, String originField) {

        // This part creates a new item
        // and adds it to the table
        gsField fieldItem = new gsField();

        fieldItem.setFieldName(fieldName);
        fieldItem.setFieldDomain(fieldDomain);
        fieldItem.setFieldRequired(fieldRequired);
        fieldItem.setFieldOnlyRead(fieldOnlyRead);
        fieldItem.setFieldDefaultValue(null);
        fieldItem.setDataSource(this);
        fieldItem.setFieldIsCode(false);

        // An unbound field gets a gsUnbound holding the column it is computed from. The join in
        // Fill_Unbound_Fields reads that origin column from each row and resolves it through the
        // field's domain.
        fieldItem.setIsUnbound(fieldUnbound);
        if (fieldUnbound) {
            fieldItem.setUnboundInfo(new gsUnbound());
            fieldItem.getUnboundInfo().setOriginField(originField);
        }

        // We add the record to our collection
        FieldCollection.add(fieldItem);

        // We return the item created
        return fieldItem;
    }

    public gsField FieldAdd(String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Boolean fieldUnbound, String originField, Object fieldDefaultValue) {

        // This part creates a new item
        // and adds it to the table
        gsField fieldItem = new gsField();

        fieldItem.setFieldName(fieldName);
        fieldItem.setFieldDomain(fieldDomain);
        fieldItem.setFieldRequired(fieldRequired);
        fieldItem.setFieldOnlyRead(fieldOnlyRead);
        fieldItem.setFieldDefaultValue(fieldDefaultValue);
        fieldItem.setDataSource(this);
        fieldItem.setFieldIsCode(false);
        fieldItem.setIsUnbound(fieldUnbound);

        if (fieldUnbound) {
            fieldItem.setUnboundInfo(new gsUnbound());
            fieldItem.getUnboundInfo().setOriginField(originField);
            // Unlike the six-argument overload, this one also creates the domain up front and
            // stores it in the unbound info.
            fieldItem.getUnboundInfo().setDomain(gsDataDomainWrapper.InstanciaDomain(fieldDomain));
        }

        // We add the record to our collection
        FieldCollection.add(fieldItem);

        // We return the item created
        return fieldItem;
    }

    private gsGenericDataConnection GetDataConnectionById(String DataConnection) {

        // Walks the global connection registry and returns the first entry whose DatabaseName
        // equals the id by pBasics.isEquals; returns null when none matches.
        for (gsGenericDataConnection connection : gsGenericDataConnections.DataConnections) {

            if (pBasics.isEquals(connection.DatabaseName, DataConnection)) {

                return connection;
            }
        }
        return null;

    }

    public void ActivateDataConnection() {

        gsGenericDataConnection DC = this.GetDataConnectionById(this.getConnectionId());

        // When the id is not registered, ConnectionStuff keeps its previous value, which may be
        // null, and nothing is opened.
        if (DC != null) {

            this.ConnectionStuff = DC;

            // The connection object may be shared by several data sources, so it is opened only
            // when it is not already marked as opened.
            if (!this.ConnectionStuff.IsConnectionOpened) {

                this.ConnectionStuff.OpenDataConnection();
            }

        }

    }

    /**
     * The argument is not used; the call goes straight to the parameterless overload.
     */
    public void ActivateDataConnection(Boolean readonly) {

        this.ActivateDataConnection();

    }

    /**
     * Does nothing once DT exists. Otherwise it activates a connection if none is held yet, then
     * gives the new helper that connection and the current silenced flag. Every query, table and
     * transaction method calls this first, so none of them needs an explicit open.
     */
    private void CreateTableConnection() {

        if (DT == null) {

            if (ConnectionStuff == null) {
                this.ActivateDataConnection();
            }

            DT = new gsGenericDataTable();
            DT.silenced = this.getSilenced();
            DT.Connection = ConnectionStuff;

        }

    }

    /**
     * Only drops the table helper, so the next operation builds a new one; the connection object
     * is not touched, and the result is always true.
     */
    public Boolean CloseDataConnection() {

        if (DT != null) {
            DT = null;
        }

        if (ConnectionStuff != null) {
        }

        return true;
    }

    /**
     * Runs the working query, including any subscriptor filter, through the table helper and
     * passes back the helper's result.
     */
    public Boolean ExecuteSQL() {

        CreateTableConnection();

        return DT.ExecuteSQL(this.getQuery());

    }

    /**
     * There are three cases. If a cursor exists and the query has changed since it was built,
     * RefreshCursor rebuilds it. If no cursor exists, one is created and wired. Otherwise the
     * existing one is returned as it is. For example, after setQuery with new SQL, lastQuery still
     * holds the old text, so the next call refreshes.
     */
    public pCursor GetCursor() {

        if (pBasics.isNotNullAndEmpty(lastQuery) && internalCursor != null && !pBasics.isEquals(lastQuery, getQuery())) {

            return RefreshCursor();

        } else {

            if (internalCursor == null) {

                CreateTableConnection();

                // A subscripted source starts empty; its rows arrive when
                // subscriptorItem_OnSubscriptorOriginChanged sets a filter and refreshes.
                if(this.isSubscripted){

                    internalCursor = DT.GetEmptyCursor();

                }else{

                    internalCursor = DT.GetCursor(this.getQuery());

                }

                // Recorded before Fill_Unbound_Fields runs. The GetCursor call inside it then
                // finds the cursor already set and the query unchanged, and returns the cursor
                // instead of refreshing.
                lastQuery = this.getQuery();

                // Column types are loaded from the table only when pBasics.isPlus30 is false. The
                // table name is the first word after FROM in the query.
                if (!pBasics.isPlus30()) {
                    if (internalCursor != null) {
                        DT.GetTableTypes(getTableName(this.getQuery()), internalCursor);
                    }
                }

                Fill_Unbound_Fields();

                if (internalCursor != null) {

                        if (internalCursor.getCursor() != null) {
                            // Stores the SQL text on the raw cursor it came from.
                            internalCursor.getCursor().QUERY = this.query;
                        }

                    // Cursor events are forwarded back to this source. Column changes go to
                    // ColumnChange listeners, position changes fill ValuesCollection, record
                    // updates are written through Modify, and refresh requests rebuild the cursor.
                    internalCursor.addOnColumnChange(new pCursor.OnColumnChange() {
                        @Override
                        public void onColumnChange(pCursor sender, ContentValues values) {

                            gsGenericDataSource.this.ColumnChange(sender, values);

                        }
                    });
                    internalCursor.addOnCursorPositionChange(CursorPositionChanged);
                    internalCursor.addOnUpdateRecord(CursorUpdateRecord);
                    internalCursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                        @Override
                        public void onRefresh() {
                            gsGenericDataSource.this.RefreshCursor();
                        }

                        @Override
                        public void onRefreshNoMove() {
                            gsGenericDataSource.this.RefreshCursorNoMove();
                        }
                    });

                }

            }

            return internalCursor;

        }
    }

    /**
     * Query text the current cursor was built from, compared with getQuery to detect a changed
     * query. It starts empty, so the first GetCursor call always takes the build path.
     */
    private String lastQuery = "";

    /**
     * Closes the old raw cursor, runs the current query again and swaps the result into the same
     * pCursor wrapper, so listeners attached to the wrapper stay attached. When no wrapper exists
     * yet, it is created empty and wired the same way as in GetCursor.
     */
    public pCursor RefreshCursor() {

        boolean remaded = false;

        // remaded is true when the query text has changed since the last build, for example after
        // a subscriptor filter. It decides how the position is restored below.
        if(!pBasics.isEquals(lastQuery, this.getQuery())){

            remaded = true;

        }

        if(internalCursor != null) {
            if (internalCursor.getCursor() != null) {
                internalCursor.getCursor().close();
            }
        }
        // Updated before the query runs again, so the GetCursor call inside Fill_Unbound_Fields
        // sees an unchanged query and does not call back into RefreshCursor.
        lastQuery = this.getQuery();

        CreateTableConnection();

        if(internalCursor == null) {

            internalCursor = DT.GetEmptyCursor();

            internalCursor.addOnColumnChange(new pCursor.OnColumnChange() {
                @Override
                public void onColumnChange(pCursor sender, ContentValues values) {

                    gsGenericDataSource.this.ColumnChange(sender, values);

                }
            });
            internalCursor.addOnCursorPositionChange(CursorPositionChanged);
            internalCursor.addOnUpdateRecord(CursorUpdateRecord);
            internalCursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                @Override
                public void onRefresh() {
                    gsGenericDataSource.this.RefreshCursor();
                }

                @Override
                public void onRefreshNoMove() {
                    gsGenericDataSource.this.RefreshCursorNoMove();
                }
            });

        }

        // Only the raw cursor is replaced; the wrapper, its listeners and internalPosition carry
        // over from before.
        internalCursor.setCursor(DT.RefreshCursor(this.getQuery()));

        if (!pBasics.isPlus30()) {
            if (internalCursor != null) {
                DT.GetTableTypes(getTableName(this.getQuery()), internalCursor);
            }
        }

        // The unbound-column join is attached to the raw cursor, so it has to be added again to
        // the one just created.
        Fill_Unbound_Fields();

        // When the query changed, the old row index is kept if it is still within the new row
        // count; otherwise the cursor moves before the first row. For example, position 7 with 5
        // new rows gives -1. When the query is unchanged, the cursor always moves to -1.
        if(remaded) {
            if (internalCursor.internalPosition >= internalCursor.getCount()) {
                //Posición tras el final es peligroso en Android
                internalCursor.moveToPosition(-1);
            } else {
                // A move that throws also falls back to before the first row.
                try {
                    internalCursor.moveToPosition(internalCursor.internalPosition);
                } catch (Exception ex) {
                    internalCursor.moveToPosition(-1);
                }
            }
            // Listeners are notified only after the position has been set, in both branches.
            internalCursor.NotifyCursorRefreshed();
        }else {

            internalCursor.moveToPosition(-1);

            internalCursor.NotifyCursorRefreshed();
        }

        return internalCursor;



    }

    /**
     * Performs the same rebuild as RefreshCursor but never sets the wrapper's position. Both
     * branches of remaded end in the same NotifyCursorRefreshed call.
     */
    public pCursor RefreshCursorNoMove() {

        boolean remaded = false;

        if(!pBasics.isEquals(lastQuery, this.getQuery())){

            remaded = true;

        }

        if(internalCursor != null) {
            if (internalCursor.getCursor() != null) {
                internalCursor.getCursor().close();
            }
        }
        lastQuery = this.getQuery();

        CreateTableConnection();

        if(internalCursor == null) {

            internalCursor = DT.GetEmptyCursor();

            internalCursor.addOnColumnChange(new pCursor.OnColumnChange() {
                @Override
                public void onColumnChange(pCursor sender, ContentValues values) {

                    gsGenericDataSource.this.ColumnChange(sender, values);

                }
            });
            internalCursor.addOnCursorPositionChange(CursorPositionChanged);
            internalCursor.addOnUpdateRecord(CursorUpdateRecord);
            internalCursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                @Override
                public void onRefresh() {
                    gsGenericDataSource.this.RefreshCursor();
                }

                @Override
                public void onRefreshNoMove() {
                    gsGenericDataSource.this.RefreshCursorNoMove();
                }
            });

        }

        internalCursor.setCursor(DT.RefreshCursor(this.getQuery()));

        if (!pBasics.isPlus30()) {
            if (internalCursor != null) {
                DT.GetTableTypes(getTableName(this.getQuery()), internalCursor);
            }
        }

        Fill_Unbound_Fields();

        if(remaded) {

            internalCursor.NotifyCursorRefreshed();
        }else {

            internalCursor.NotifyCursorRefreshed();
        }

        return internalCursor;



    }

    /**
     * Only flags the existing cursor with pendingrefresh; nothing is queried here, and the call
     * does nothing when there is no cursor.
     */
    public void RefreshCursorDelayed() {

        if (internalCursor != null) {

            internalCursor.pendingrefresh = true;

        }
    }

    //region --TABLE
    public Boolean Insert(String table, ContentValues newValues) {

        // Every before-insert and before-post listener is called, even after one has refused. A
        // single false result cancels the insert, and the after-listeners then do not run.
        Boolean ok = true;
        Boolean CANINSERT = true;

        // CV is the same object as newValues, so any change a before-listener makes to it is what
        // DT.Insert writes.
        ContentValues CV = newValues;

        for (gsGenericDataSource.OnBeforeInsert BD : onBeforeInsert) {

            // GetCursor is called once per listener and may build or rebuild the cursor before the
            // listener sees it.
            if (!BD.onBeforeInsert(GetCursor(), CV)) {
                CANINSERT = false;
            }
        }

        for (gsGenericDataSource.OnBeforePost BD : onBeforePost) {

            // Before-post listeners receive null as the existing record, because an insert has no
            // previous row.
            if (!BD.onBeforePost(GetCursor(), CV, null)) {
                CANINSERT = false;
            }
        }

        if (CANINSERT) {
            CreateTableConnection();

            // The after-listeners run whatever DT.Insert returned, including false.
            ok = DT.Insert(table, newValues);

            for (gsGenericDataSource.OnAfterInsert BD : onAfterInsert) {
                BD.onAfterInsert(GetCursor(), CV);
            }

            for (gsGenericDataSource.OnAfterPost BD : onAfterPost) {
                BD.onAfterPost(GetCursor(), CV, null);
            }

        } else {
            ok = false;
        }

        return ok;
    }

    /**
     * Delegates straight to the table helper; no listeners are involved.
     */
    public Boolean Clear(String table) {

        CreateTableConnection();

        return DT.Clear(table);
    }

    /**
     * Reads the first matching row into ContentValues and closes that cursor. It returns null when
     * the helper gives no cursor. The result of moveToFirst is not checked, so with zero matching
     * rows the result depends on pBasics.getRecord.
     */
    public ContentValues getRecord(String table, String where, String[] whereValues) {

        ContentValues record = null;

        CreateTableConnection();

        advCursor JJ = DT.GetCursor(table, where, whereValues);

        if (JJ != null) {

            JJ.moveToFirst();

            record = pBasics.getRecord(JJ);

            JJ.close();
        }

        return record;

    }

    public Boolean Modify(String table, ContentValues newValues, String where, String[] whereValues) {

        Boolean ok = true;
        Boolean CANMODIFY = true;
        ContentValues CV = null;

        // The stored row is fetched only when some modify or post listener exists. The fetch uses
        // a throwaway data source with the same connection id, so this source's DT and cursor are
        // untouched. Listeners then see the new values alongside the old record; CV stays null
        // when no such listener is registered.
        if (onBeforeModify.size() > 0 || onAfterModify.size() > 0 || onBeforePost.size() > 0 || onAfterPost.size() > 0) {

            gsGenericDataSource dsTemp = new gsGenericDataSource(null);


            dsTemp.setConnectionId(this.getConnectionId());

            dsTemp.ActivateDataConnection();

            CV = dsTemp.getRecord(table, where, whereValues);

            dsTemp.CloseDataConnection();

            dsTemp.Destroy();

        }

        // All before-listeners run, and any false result vetoes the write. The after-listeners run
        // only when nothing vetoed, whatever DT.Modify returned.
        for (gsGenericDataSource.OnBeforeModify BD : onBeforeModify) {

            if (!BD.onBeforeModify(GetCursor(), newValues, CV)) {
                CANMODIFY = false;
            }

        }

        for (gsGenericDataSource.OnBeforePost BD : onBeforePost) {

            if (!BD.onBeforePost(GetCursor(), newValues, CV)) {
                CANMODIFY = false;
            }

        }

        if (CANMODIFY) {

            CreateTableConnection();

            ok = DT.Modify(table, newValues, where, whereValues);

            for (gsGenericDataSource.OnAfterModify BD : onAfterModify) {
                BD.onAfterModify(GetCursor(), newValues, CV);
            }

            for (gsGenericDataSource.OnAfterPost BD : onAfterPost) {
                BD.onAfterPost(GetCursor(), newValues, CV);
            }


        } else {
            ok = false;
        }

        return ok;
    }

    public Boolean Delete(String table, String where, String[] whereValues) {

        Boolean ok = true;
        Boolean CANDELETE = true;
        ContentValues CV = null;
        // The row is read before it is deleted, because afterwards it could no longer be read.
        // Only delete listeners trigger this read; post listeners play no part in deletes.
        if (onBeforeDelete.size() > 0 || onAfterDelete.size() > 0) {

            gsGenericDataSource dsTemp = new gsGenericDataSource(null);

            dsTemp.setConnectionId(this.getConnectionId());

            dsTemp.ActivateDataConnection();

            CV = dsTemp.getRecord(table, where, whereValues);

            dsTemp.CloseDataConnection();

            dsTemp.Destroy();

        }

        // Any before-delete listener returning false cancels the delete, and the after-delete
        // listeners are then skipped.
        for (gsGenericDataSource.OnBeforeDelete BD : onBeforeDelete) {

            if (!BD.onBeforeDelete(GetCursor(), CV)) {
                CANDELETE = false;
            }

        }

        if (CANDELETE) {

            CreateTableConnection();
            ok = DT.Delete(table, where, whereValues);

            for (gsGenericDataSource.OnAfterDelete BD : onAfterDelete) {
                BD.onAfterDelete(GetCursor(), CV);
            }

        } else {
            ok = false;
        }

        return ok;

    }

    //endregion

    //region --TRANSACTION
    public Boolean StartTransaction() {

        // Begin, commit and rollback each act on whichever table helper exists when they are
        // called. A CloseDataConnection call in between makes the later calls use a newly created
        // helper.
        CreateTableConnection();

        Boolean ok = DT.StartTransaction();

        return ok;

    }

    public Boolean CommitTransaction() {

        CreateTableConnection();

        Boolean ok = DT.CommitTransaction();

        return ok;

    }

    public Boolean RollbackTransaction() {

        CreateTableConnection();

        Boolean ok = DT.RollbackTransaction();

        return ok;

    }

    public void Action_First() {

    }

    public void Action_Prior() {

    }

    public void Action_Next() {

    }

    public void Action_Last() {

    }

    public void Action_Insert() {

    }

    /**
     * Deletes the current row by its key columns. It builds a "key=?" clause from keys, reads each
     * value as a string from the current row and takes the table name from the query. It then
     * deletes, logs on success, refreshes and calls onAfterDeleteAction with two nulls. With a
     * context it first asks the user and acts only on OK; without one it deletes at once. Nothing
     * happens when there is no cursor or it sits before the first row.
     */
    public void Action_Delete(final ArrayList<String> keys, Context context, gsGenericDataSource.OnAfterDeleteAction onAfterDeleteAction) {

        if (GetCursor() != null && GetCursor().getCursor() != null) {

            if (GetCursor().getCursor().getPosition() >= 0) {

                pBasics.getRecord(GetCursor().getCursor());

                // Kept as a final local so the dialog callback can read the keys.
                final ArrayList<String> Claves = keys;

                if (GetCursor() != null && GetCursor().getCursor() != null) {

                    if (GetCursor().getCursor().getPosition() >= 0) {

                        if (context != null) {

                            // The dialog is non-modal, so this method returns before the user
                            // answers, and the delete runs later inside the callback.
                            pQuestion.RunNoModal(
                                    gsGenericCommon.getMasterLanguageString("Informacion_al_usuario"),
                                    gsGenericCommon.getMasterLanguageString("_Desea_eliminar_el_elemento_"), context, new pQuestion.OnDialogResult() {
                                        @Override
                                        public void onResult(Object sender, pQuestion.DialogResult resultado) {

                                            if (resultado == pQuestion.DialogResult.OK) {

                                                int i = 0;

                                                int xx = Claves.size();

                                                String[] AL = new String[xx];

                                                String CL = "";

                                                // For example, keys [a, b] give "a=? and b=?", with
                                                // the values taken from the current row in the same
                                                // order.
                                                for (String ST : Claves) {

                                                    if ("".equals(CL)) {
                                                        CL = CL + ST + "=?";
                                                    } else {
                                                        CL = CL + " and " + ST + "=?";
                                                    }

                                                    // This runs when the user answers, so the values
                                                    // come from whatever row the cursor is on at that
                                                    // moment.
                                                    AL[i] = GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(ST));

                                                    i = i + 1;

                                                }

                                                String tName = gsGenericDataSource.getTableName(gsGenericDataSource.this.getQuery());

                                                // When the query has no FROM, nothing is deleted,
                                                // but onAfterDeleteAction is still called.
                                                if (tName != null) {

                                                    // Only the log entry depends on Delete's result; the
                                                    // refresh below runs either way.
                                                    if (gsGenericDataSource.this.Delete(tName, CL, AL))

                                                    pLogger.AddSimpleEntry(
                                                            pLogger.EntryKind.Programming,
                                                            "Deleted from " + tName,
                                                            pLogger.ConvertKeys(CL, AL));

                                                    // An exception from the refresh is swallowed, so the
                                                    // after-delete callback still runs.
                                                    try {
                                                        gsGenericDataSource.this.RefreshCursor();
                                                    } catch (Exception e) {

                                                    }

                                                }

                                                if (onAfterDeleteAction != null) {
                                                    onAfterDeleteAction.onAfterDeleteAction(null, null);
                                                }

                                            }

                                        }
                                    }
                            );
                        } else {

                            // The same key-clause build and delete as in the dialog callback, run
                            // at once because there is no context to ask in.
                            int i = 0;

                            int xx = Claves.size();

                            String[] AL = new String[xx];

                            String CL = "";

                            for (String ST : Claves) {

                                if ("".equals(CL)) {
                                    CL = CL + ST + "=?";
                                } else {
                                    CL = CL + " and " + ST + "=?";
                                }

                                AL[i] = GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(ST));

                                i = i + 1;

                            }

                            String tName = gsGenericDataSource.getTableName(gsGenericDataSource.this.getQuery());

                            if (tName != null) {

                                if (gsGenericDataSource.this.Delete(tName, CL, AL))
                                pLogger.AddSimpleEntry(
                                        pLogger.EntryKind.Programming,
                                        "Deleted from " + tName,
                                        pLogger.ConvertKeys(CL, AL));

                                try {
                                    gsGenericDataSource.this.RefreshCursor();
                                } catch (Exception e) {

                                }

                            }

                            if (onAfterDeleteAction != null) {
                                onAfterDeleteAction.onAfterDeleteAction(null, null);
                            }

                        }

                    }

                }

            }
        }

    }


    /**
     * Copies each bound field's value from the current row into the field, choosing the getter by
     * the column's storage type; unbound fields are skipped because they are computed. The two
     * switches differ only in that the second falls back to the blob when reading text throws. The
     * cursor position is not checked here.
     */
    public void Action_Edit() {

        if (GetCursor() != null && GetCursor().getCursor() != null) {

            for (gsField FField : FieldCollection) {

                if (!FField.getIsUnbound()) {

                    int i = GetCursor().getCursor().getColumnIndex(FField.getFieldName());

                    advCursor tC = GetCursor().getCursor();

                    if (pBasics.isPlus30()) {
                        switch (tC.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                FField.setValue(null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                FField.setValue(tC.getInt(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                FField.setValue(tC.getFloat(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                FField.setValue(tC.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                FField.setValue(tC.getBlob(i));
                                break;
                            default:
                                break;
                        }
                    } else {

                        switch (tC.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                FField.setValue(null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                FField.setValue(tC.getInt(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                FField.setValue(tC.getFloat(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                try {
                                    FField.setValue(tC.getString(i));
                                } catch (Exception e) {
                                    // Fall back to the raw bytes when the value cannot be read as text
                                    FField.setValue(tC.getBlob(i));
                                }
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                FField.setValue(tC.getBlob(i));
                                break;
                            default:
                                break;
                        }

                    }

                }

            }

        }
    }


    public void Action_OK() {

    }

    public void Action_Cancel() {

    }

    /**
     * Releases the domain objects created for unbound fields, clears four listener lists on the
     * cursor wrapper, destroys it and drops the table helper. The connection object is left as it
     * is.
     */
    public void Destroy() {


        for (gsField FF : FieldCollection) {

            if (FF.getIsUnbound()) {

                if (FF.getFieldDomainObject() != null) {
                    ((gsDataDomain) FF.getFieldDomainObject()).Destroy();
                    FF.setFieldDomainObject(null);
                }

            }

        }

        if (internalCursor != null) {
            internalCursor.clearOnCursorChanged();
            internalCursor.clearOnColumnChange();
            internalCursor.clearOnCursorPositionChange();
            internalCursor.clearOnCursorRefreshed();
            internalCursor.Destroy();
            internalCursor = null;
        }

        if (DT != null) {
            DT = null;
        }

        if (ConnectionStuff != null) {
        }

    }

    //endregion

    public ArrayList<OnBeforeDelete> onBeforeDelete = new ArrayList<OnBeforeDelete>();

    /**
     * Returning false vetoes the delete. record is the row as read before the delete, or null when
     * that read gave nothing.
     */
    public interface OnBeforeDelete {
        Boolean onBeforeDelete(pCursor sender, ContentValues record);
    }

    public void addOnBeforeDelete(OnBeforeDelete listener) {
        onBeforeDelete.add(listener);
    }

    public void removeOnBeforeDelete(OnBeforeDelete listener) {
        onBeforeDelete.remove(listener);
    }

    public void clearOnBeforeDelete() {
        onBeforeDelete.clear();
    }

    public ArrayList<OnBeforeInsert> onBeforeInsert = new ArrayList<>();

    /**
     * Returning false cancels the insert. values is the object that is later written, so edits
     * made to it are inserted.
     */
    public interface OnBeforeInsert {
        Boolean onBeforeInsert(pCursor sender, ContentValues values);
    }

    public void addOnBeforeInsert(OnBeforeInsert listener) {
        onBeforeInsert.add(listener);
    }

    public void removeOnBeforeInsert(OnBeforeInsert listener) {
        onBeforeInsert.remove(listener);
    }

    public void clearOnBeforeInsert() {
        onBeforeInsert.clear();
    }

    public ArrayList<OnBeforeModify> onBeforeModify = new ArrayList<>();

    /**
     * values holds the new column values and record holds the row as stored before the change;
     * returning false cancels the write.
     */
    public interface OnBeforeModify {
        Boolean onBeforeModify(pCursor sender, ContentValues values, ContentValues record);
    }

    public void addOnBeforeModify(OnBeforeModify listener) {
        onBeforeModify.add(listener);
    }

    public void removeOnBeforeModify(OnBeforeModify listener) {
        onBeforeModify.remove(listener);
    }

    public void clearOnBeforeModify() {
        onBeforeModify.clear();
    }

    public ArrayList<OnBeforePost> onBeforePost = new ArrayList<>();

    /**
     * Called for both inserts and modifies. record is null for inserts and the stored row for
     * modifies.
     */
    public interface OnBeforePost {
        Boolean onBeforePost(pCursor sender, ContentValues values, ContentValues record);
    }

    public void addOnBeforePost(OnBeforePost listener) {
        onBeforePost.add(listener);
    }

    public void removeOnBeforePost(OnBeforePost listener) {
        onBeforePost.remove(listener);
    }

    public void clearOnBeforePost() {
        onBeforePost.clear();
    }

    public ArrayList<OnAfterDelete> onAfterDelete = new ArrayList<>();

    /**
     * Runs only when no before-delete listener vetoed, whatever the delete itself returned.
     */
    public interface OnAfterDelete {
        void onAfterDelete(pCursor sender, ContentValues record);
    }

    public void addOnAfterDelete(OnAfterDelete listener) {
        onAfterDelete.add(listener);
    }

    public void removeOnAfterDelete(OnAfterDelete listener) {
        onAfterDelete.remove(listener);
    }

    public void clearOnAfterDelete() {
        onAfterDelete.clear();
    }

    public ArrayList<OnAfterInsert> onAfterInsert = new ArrayList<>();

    /**
     * Runs only when no before-listener vetoed, whatever the insert returned.
     */
    public interface OnAfterInsert {
        void onAfterInsert(pCursor sender, ContentValues values);
    }

    public void addOnAfterInsert(OnAfterInsert listener) {
        onAfterInsert.add(listener);
    }

    public void removeOnAfterInsert(OnAfterInsert listener) {
        onAfterInsert.remove(listener);
    }

    public void clearOnAfterInsert() {
        onAfterInsert.clear();
    }

    public ArrayList<OnAfterModify> onAfterModify = new ArrayList<>();

    /**
     * Runs only when no before-listener vetoed, whatever the update returned.
     */
    public interface OnAfterModify {
        void onAfterModify(pCursor sender, ContentValues values, ContentValues record);
    }

    public void addOnAfterModify(OnAfterModify listener) {
        onAfterModify.add(listener);
    }

    public void removeOnAfterModify(OnAfterModify listener) {
        onAfterModify.remove(listener);
    }

    public void clearOnAfterModify() {
        onAfterModify.clear();
    }

    public ArrayList<OnAfterPost> onAfterPost = new ArrayList<>();

    /**
     * Called after both inserts and modifies, with a null record for inserts.
     */
    public interface OnAfterPost {
        void onAfterPost(pCursor sender, ContentValues values, ContentValues record);
    }

    public void addOnAfterPost(OnAfterPost listener) {
        onAfterPost.add(listener);
    }

    public void removeOnAfterPost(OnAfterPost listener) {
        onAfterPost.remove(listener);
    }

    public void clearOnAfterPost() {
        onAfterPost.clear();
    }

    public ArrayList<OnColumnChange> onColumnChange = new ArrayList<>();

    public interface OnColumnChange {
        void onColumnChange(pCursor sender, ContentValues values);
    }

    public void addOnColumnChange(OnColumnChange listener) {
        onColumnChange.add(listener);
    }

    public void removeOnColumnChange(OnColumnChange listener) {
        onColumnChange.remove(listener);
    }

    public void clearOnColumnChange() {
        onColumnChange.clear();
    }

    /**
     * Passes a cursor column change to every registered listener in the order they were
     * registered.
     */
    public void ColumnChange(pCursor sender, ContentValues values) {

        if (onColumnChange != null) {

            for (OnColumnChange CC : onColumnChange) {
                CC.onColumnChange(sender, values);
            }
        }
    }

    public ArrayList<OnRowChanged> onRowChanged = new ArrayList<>();

    public interface OnRowChanged {
        Boolean onRowChanged(pCursor sender, ContentValues values, DataRowState state);
    }

    public void addOnRowChanged(OnRowChanged listener) {
        onRowChanged.add(listener);
    }

    public void removeOnRowChanged(OnRowChanged listener) {
        onRowChanged.remove(listener);
    }

    public void clearOnRowChanged() {
        onRowChanged.clear();
    }


    public enum DataRowState {
        Added,
        Modified;
    }

    /**
     * Action_Delete calls this with both arguments null.
     */
    public interface OnAfterDeleteAction {
        void onAfterDeleteAction(pCursor sender, ContentValues record);
    }

    public static class MultiLayout {
        public int layout_params;
        public Boolean hasToolbar = true;
        public Boolean isScrollable = false;
    }

    /**
     * Takes the first token after the first FROM, found case-insensitively, and ends it at the
     * next space. For example, "select a from clients where x=1" gives "clients". It returns null
     * for null text or text without FROM.
     */
    public static String getTableName(String qry) {

        String V1 = null;

        if (qry != null) {

            int i = qry.toUpperCase().indexOf("FROM");
            if (i >= 0) {
                // i + 5 skips the keyword and the one character after it; trim removes any further
                // leading whitespace.
                String V11 = qry.substring(i + 5);
                V1 = V11.trim();

                int j = V1.indexOf(" ");
                if (j >= 0) {
                    V1 = V1.substring(0, j);
                }

            }

        }

        return V1;
    }

    private enum HasUnboundColumnsEnum {
        NA,
        YES,
        NO
    }

    /*****************************************************
     * DATOS SUBSCRIPTOR SOBRE LA DATASOURCE
     * ***************************************************/


    protected void Fill_Unbound_Fields() {

        // Collects the names of unbound fields; when there are none, no join is added.
        final ArrayList<String> uFields = new ArrayList<>();

        for (gsField FF : FieldCollection) {

            if (FF.getIsUnbound()) {

                uFields.add(FF.getFieldName());


            }

        }

        if (uFields.size() > 0) {

            // The join supplies computed columns named after the unbound fields. For each row it
            // reads the origin column as text, converts it through the field's domain, and stores
            // a Float for numeric, money and percent kinds and a String otherwise.
            pCalcColumns join = new pCalcColumns() {
                String[] columns = uFields.toArray(new String[0]);

                public String[] getColumnNames() {
                    return columns;
                }

                // Rows are identified by their position in the cursor.
                public String getCacheKey(Cursor c) {
                    return String.valueOf(c.getPosition());
                }

                public ContentValues getJoin(Cursor c) {
                    String[] keys = {getCacheKey(c)};
                    ContentValues result = new ContentValues();
                    for (gsField FF : FieldCollection) {

                        if (FF.getIsUnbound()) {

                            // The domain object is created on first use and kept on the field
                            // until Destroy releases it.
                            if (FF.getFieldDomainObject() == null) {

                                FF.setFieldDomainObject(gsDataDomainWrapper.InstanciaDomain(FF.getFieldDomain()));

                            }

                            switch (((gsDataDomain) FF.getFieldDomainObject()).getDomain_InfoKind()) {

                                case Money_0_Dec:
                                case Money_1_Dec:
                                case Money_2_Dec:
                                case Money_3_Dec:
                                case Numeric_0_Dec:
                                case Numeric_1_Dec:
                                case Numeric_2_Dec:
                                case Numeric_3_Dec:
                                case Numeric_Custom:
                                case Percent_0_Dec:
                                case Percent_1_Dec:
                                case Percent_2_Dec:
                                case Percent_3_Dec:

                                    // For these kinds ResolveValue must return a Float, or the
                                    // cast throws.
                                    result.put(FF.getFieldName(), (Float) ((gsDataDomain) FF.getFieldDomainObject()).ResolveValue(c.getString(c.getColumnIndex(FF.getUnboundInfo().getOriginField()))));
                                    break;

                                default:

                                    result.put(FF.getFieldName(), (String) ((gsDataDomain) FF.getFieldDomainObject()).ResolveValue(c.getString(c.getColumnIndex(FF.getUnboundInfo().getOriginField()))));
                                    break;
                            }

                        }
                    }

                    return result;
                }
            };

            // GetCursor returns the cursor under construction here, because lastQuery already
            // matches the query; the join is attached to that cursor's raw cursor.
            if (GetCursor() != null && GetCursor().getCursor() != null) {

                GetCursor().getCursor().addJoin(join);

            }

        }

    }

    /**
     * Writes an edited cursor row back to the table. Unbound columns are removed from the original
     * values, the rest form a WHERE clause that matches the row as it was, and Modify runs against
     * the table named in QueryOriginal. For example, originals {id=3, note=null} give "id=? and
     * note is null" with arguments ["3"].
     */
    public pCursor.OnUpdateRecord CursorUpdateRecord = new pCursor.OnUpdateRecord() {
        @Override
        public void onUpdate(ContentValues valuesOriginales, ContentValues valuesNuevos) {

            for (gsField FF : FieldCollection) {

                if (FF.getIsUnbound()) {

                    // This removes entries from the caller's ContentValues object itself.
                    valuesOriginales.remove(FF.getFieldName());

                }

            }

            int i = 0;

            String CL = "";

            int xx = valuesOriginales.size();

            String[] AL = new String[xx];

            ArrayList<String> ar = new ArrayList<>();

            for (Map.Entry<String, Object> entry : valuesOriginales.valueSet()) {

                ar.add(entry.getKey());

            }

            String[] coreColumns = new String[0];

            coreColumns = ar.toArray(coreColumns);

            for (String ST : coreColumns) {

                String cond = valuesOriginales.get(ST) == null ? ST + " is null" : ST + "=?";

                if ("".equals(CL)) {
                    CL = CL + cond;
                } else {
                    CL = CL + " and " + cond;
                }

                // Null columns use "is null" and take no argument, so i counts only the bound
                // arguments, and copyOf trims AL to that length.
                if (valuesOriginales.get(ST) != null) {
                    AL[i] = valuesOriginales.getAsString(ST);

                    i = i + 1;
                }
            }

            // Going through Modify means the modify and post listeners run and can veto the write;
            // the result is not passed back to the cursor.
            gsGenericDataSource.this.Modify(getTableName(gsGenericDataSource.this.QueryOriginal), valuesNuevos, CL, Arrays.copyOf(AL, i));

        }

    };


    /**
     * Runs only when binding listeners exist. For each field it finds or creates the map entry
     * keyed by field name and stores the current row's value by storage type; the value is left
     * unchanged when the cursor is before the first row. It then passes the whole collection to
     * BindingValueChanged. Exceptions are logged and not rethrown.
     */
    public pCursor.OnCursorPositionChange CursorPositionChanged = new pCursor.OnCursorPositionChange() {
        @SuppressLint("LongLogTag")
        @Override
        public void onPositionChange(pCursor sender) {

            try {


                if (onBindingValueChanged.size() > 0) {
                    //Llamamos a los listeners que estan pendientes
                    Boolean Located = false;

                    for (gsField field : FieldCollection) {

                        Located = false;

                        // The search stops at the first map whose origin name matches, so a later
                        // map with the same name is never updated.
                        for (gsSubscriptorFieldMap fieldMap : ValuesCollection) {

                            if (pBasics.isEquals(field.getFieldName(), fieldMap.getFieldOrigen())) {

                                if (GetCursor().getCursor().getPosition() >= 0) {
                                    int type = sender.getCursor().getType(sender.getCursor().getColumnIndex(field.getFieldName()));
                                    switch (type) {
                                        case Cursor.FIELD_TYPE_NULL:
                                            fieldMap.setValueOrigen(null);
                                            break;
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            fieldMap.setValueOrigen(GetCursor().getCursor().getInt(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            fieldMap.setValueOrigen(GetCursor().getCursor().getFloat(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                            fieldMap.setValueOrigen(GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        case Cursor.FIELD_TYPE_BLOB:
                                            fieldMap.setValueOrigen(GetCursor().getCursor().getBlob(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                Located = true;
                                break;
                            }
                        }

                        // The first time a field is seen, a map is added; later positions update
                        // it in place, so listeners keep receiving the same list object.
                        if (!Located) {
                            gsSubscriptorFieldMap fmap = new gsSubscriptorFieldMap();
                            fmap.setFieldOrigen(field.getFieldName());

                            if (GetCursor().getCursor().getPosition() >= 0) {
                                int type = sender.getCursor().getType(sender.getCursor().getColumnIndex(field.getFieldName()));
                                switch (type) {
                                    case Cursor.FIELD_TYPE_NULL:
                                        fmap.setValueOrigen(null);
                                        break;
                                    case Cursor.FIELD_TYPE_INTEGER:
                                        fmap.setValueOrigen(GetCursor().getCursor().getInt(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    case Cursor.FIELD_TYPE_FLOAT:
                                        fmap.setValueOrigen(GetCursor().getCursor().getFloat(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    case Cursor.FIELD_TYPE_STRING:
                                        fmap.setValueOrigen(GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    case Cursor.FIELD_TYPE_BLOB:
                                        fmap.setValueOrigen(GetCursor().getCursor().getBlob(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            ValuesCollection.add(fmap);

                        }

                    }

                    BindingValueChanged(gsGenericDataSource.this, ValuesCollection);

                }

            } catch (Exception e) {

                Log.e("gsGenericDataSource.CursorPositionChanged", String.valueOf(e.getMessage()), e);

            }
        }

    };


    /**
     * Builds one condition per field map of the subscriptor. Strings become destination = 'value'
     * after pBasics.Normalize, numbers become destination = value, and nulls become destination is
     * null; other value types add nothing. The conditions are joined with AND and added to
     * QueryOriginal, then the cursor is refreshed.
     */
    public void subscriptorItem_OnSubscriptorOriginChanged(Object sender, gsSubscriptor subscriptor) {

        this.Subscriptor = subscriptor;

        String WhereClausule = "";

        for (gsSubscriptorSource stor : subscriptor.getSourceCollection()) {

            for (gsSubscriptorFieldMap fieldmap : stor.getFieldMaps()) {

                if (fieldmap.getValueOrigen() != null) {

                    if (fieldmap.getValueOrigen() instanceof String || fieldmap.getValueOrigen() instanceof Number) {

                        // For example, clientId=5 followed by a null deleted gives "clientId = 5
                        // AND deleted is null".
                        String cadena = fieldmap.getFieldDestino() + " = " + (fieldmap.getValueOrigen() instanceof String ? "'" + pBasics.Normalize((String) fieldmap.getValueOrigen()) + "'" : fieldmap.getValueOrigen());
                        if (pBasics.isEquals("", WhereClausule)) {
                            WhereClausule += cadena;
                        } else {
                            WhereClausule += " AND " + cadena;
                        }
                    }
                } else {

                    String cadena = fieldmap.getFieldDestino() + " is null";
                    if (pBasics.isEquals("", WhereClausule)) {
                        WhereClausule += cadena;
                    } else {
                        WhereClausule += " AND " + cadena;
                    }
                }

            }

        }


        if (!pBasics.isEquals("", WhereClausule)) {

            // WHERE and ORDER are found by a case-insensitive substring search over the whole
            // original query. When WHERE is present, the new conditions are added with AND.
            int punto1 = QueryOriginal.toUpperCase().indexOf("WHERE");

            if (punto1 >= 0) {
                WhereClausule = " AND " + WhereClausule;
            } else {
                WhereClausule = "WHERE " + WhereClausule;
            }

        }

        int punto = QueryOriginal.toUpperCase().indexOf("ORDER");

        if (punto >= 0) {

            // For example, "select * from t order by a" with the filter "x = 1" becomes "select *
            // from t  WHERE x = 1 order by a".
            this.query = QueryOriginal.substring(0, punto) + " " + WhereClausule + " " + QueryOriginal.substring(punto);

        } else {

            // With no conditions the query becomes QueryOriginal plus a trailing space. That text
            // still differs from lastQuery, so the refresh treats it as a changed query.
            this.query = QueryOriginal + " " + WhereClausule;

        }

        Log.d("QUERY", this.query);

       // remaded is true whenever the text changed, so the refresh keeps the row index while it is
       // still in range.
       this.RefreshCursor();

    }

    public interface OnBindingValueChanged {

        void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> valuesCollection);

    }

    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<>();

    public void addOnBindingValueChanged(OnBindingValueChanged listener) {
        onBindingValueChanged.add(listener);
    }

    /**
     * Despite its name, this overload removes a binding listener; Java selects it by the argument
     * type.
     */
    public void removeOnColumnChange(OnBindingValueChanged listener) {
        onBindingValueChanged.remove(listener);
    }

    public void clearOnBindingValueChanged() {
        onBindingValueChanged.clear();
    }


    /**
     * Passes the collection to every binding listener in the order they were registered.
     */
    public void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> valuesCollection) {

        if (onBindingValueChanged != null) {

            for (OnBindingValueChanged CC : onBindingValueChanged) {
                CC.BindingValueChanged(sender, valuesCollection);
            }
        }
    }


    /**
     * Builds default values for a new row from the subscriptor's current origin values, keyed by
     * destination field. Only String values are copied, so numbers and nulls are left out, and the
     * result is empty when there is no subscriptor.
     */
    public ContentValues BindingSource_OnNewRowSubscriptedValues() {

        ContentValues CV = new ContentValues();

        if (this.Subscriptor != null) {

            for (gsSubscriptorSource stor : this.Subscriptor.getSourceCollection()) {

                for (gsSubscriptorFieldMap fieldmap : stor.getFieldMaps()) {

                    if (fieldmap.getValueOrigen() != null) {
                        if (fieldmap.getValueOrigen() instanceof String) {
                            CV.put(fieldmap.getFieldDestino(), (String) fieldmap.getValueOrigen());
                        }
                    }

                }

            }

        }

        return CV;

    }

    /**
     * Delegates to the helper's ClearData; as with Clear, no listeners run.
     */
    public Boolean ClearData(String table) {
        CreateTableConnection();
        return DT.ClearData(table);
    }

}
