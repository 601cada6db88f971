/*
 * Holds the key-to-text mapping behind a data domain, either as an in-memory list of
 * key/value/status entries or as a data source reached through listeners. lookupKind selects the
 * source: List reads lookupList directly, and BBDD hands GetValueFromKey and GetRows to the find
 * and rows listeners, which return null until they are set. AttachBinding publishes the chosen
 * source in lookupSourceList. GenericTableChange passes a table change on to the registered
 * listeners when it names this lookup's table.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;

import java.util.ArrayList;

public class gsDataDomainLookUp {

    /**
     * Selects the branch in AttachBinding, GetValueFromKey and GetRows. For any value other than
     * BBDD or List, GetValueFromKey and GetRows return null and AttachBinding leaves
     * lookupSourceList as it was.
     */
    private gsDataDomainLookUpKindEnum lookupKind;

    /**
     * lookupSQLKeys is declared as null, but field initialisers run before this body, so the list
     * assigned here is the one that AddFieldKey and the gsDataDomain copy constructor append to.
     */
    public gsDataDomainLookUp() {
        lookupSQLKeys = new ArrayList<String>();
    }

    private String lookupSourceDisplay;

    public String getLookupSourceDisplay() {
        return lookupSourceDisplay;
    }

    public void setLookupSourceDisplay(String lookupSourceDisplay) {
        this.lookupSourceDisplay = lookupSourceDisplay;
    }

    private String lookupSourceKey;

    public String getLookupSourceKey() {
        return lookupSourceKey;
    }

    public void setLookupSourceKey(String lookupSourceKey) {
        this.lookupSourceKey = lookupSourceKey;
    }

    /**
     * AttachBinding sets this to either lookSOURCE or lookupList, so its runtime type depends on
     * lookupKind.
     */
    private Object lookupSourceList;

    public Object getLookupSourceList() {
        return lookupSourceList;
    }

    public void setLookupSourceList(Object lookupSourceList) {
        this.lookupSourceList = lookupSourceList;
    }

    private String lookupName;

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public gsDataDomainLookUpKindEnum getLookupKind() {
        return lookupKind;
    }

    public void setLookupKind(gsDataDomainLookUpKindEnum lookupKind) {
        this.lookupKind = lookupKind;
    }

    /**
     * GetValueFromKey and the status getters search this list in order, so with duplicate keys or
     * statuses the first entry wins.
     */
    private ArrayList<gsDataDomainLookUpValue> lookupList=new ArrayList<gsDataDomainLookUpValue>();

    public ArrayList<gsDataDomainLookUpValue> getLookupList() {
        return lookupList;
    }

    public void setLookupList(ArrayList<gsDataDomainLookUpValue> lookupList) {
        this.lookupList = lookupList;
    }

    private Object lookBBDD;

    /**
     * For BBDD lookups, AttachBinding publishes this object as the source list.
     */
    private Object lookSOURCE;

    public  Object getLookBBDD() {
        return lookBBDD;
    }

   public void setLookBBDD(Object lookBBDD) {
        this.lookBBDD = lookBBDD;
    }

    public Object getLookSOURCE() {
        return lookSOURCE;
    }

    public void setLookSOURCE(Object lookSOURCE) {
        this.lookSOURCE = lookSOURCE;
    }

   private Object lookABSTRACTBINDING;

    public Object getLookABSTRACTBINDING() {
        return lookABSTRACTBINDING;
    }

    public void setLookABSTRACTBINDING(Object lookABSTRACTBINDING) {
        this.lookABSTRACTBINDING = lookABSTRACTBINDING;
    }

    private String dataQuery;

    public String getDataQuery() {
        return dataQuery;
    }

    public void setDataQuery(String dataQuery) {
        this.dataQuery = dataQuery;
    }

    private String dataConnection;

    public String getDataConnection() {
        return dataConnection;
    }

    public void setDataConnection(String dataConnection) {
        this.dataConnection = dataConnection;
    }

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    private ArrayList<String> lookupSQLKeys=null;

    public ArrayList<String> getLookupSQLKeys() {
        return lookupSQLKeys;
    }

    public void setLookupSQLKeys(ArrayList<String> lookupSQLKeys) {
        this.lookupSQLKeys = lookupSQLKeys;
    }

    /**
     * Works like the three-argument overload, with status None.
     */
    public void CreateValue(String key, String value){
        gsDataDomainLookUpValue vLook=new gsDataDomainLookUpValue();
        vLook.setKey(key);
        vLook.setValue(value);
        vLook.setStat(gsDataDomainLookUpValueStatEnum.None);
        this.lookupList.add(vLook);
    }

    public void AddFieldKey(String field)
    {
        this.lookupSQLKeys.add(field);
    }

    /**
     * Appends without checking for an existing key, so a later entry with a duplicate key is
     * hidden behind the earlier one in GetValueFromKey.
     */
    public void CreateValue(String key, String value, gsDataDomainLookUpValueStatEnum Status){
        gsDataDomainLookUpValue vLook=new gsDataDomainLookUpValue();
        vLook.setKey(key);
        vLook.setValue(value);
        vLook.setStat(Status);
        this.lookupList.add(vLook);
    }

    /**
     * Returns the key of the first entry whose status equals sta, or an empty string when nothing
     * matches or the list is empty. GetStatusValue below does the same for the value.
     */
    public String GetStatusKey(gsDataDomainLookUpValueStatEnum sta)
    {
        String vResult="";
        for (gsDataDomainLookUpValue vLook : this.getLookupList())
        {
            if (vLook.getStat().equals(sta)) {
                vResult =vLook.getKey();
                break;
            }
        }
        return vResult;
    }

    public String GetStatusValue(gsDataDomainLookUpValueStatEnum sta)
    {
        String vResult="";
        for (gsDataDomainLookUpValue vLook : this.getLookupList())
        {
            if (vLook.getStat().equals(sta)) {
                vResult =vLook.getValue();
                break;
            }
        }
        return vResult;
    }

    /**
     * Copies references at the moment it is called, so lookupKind and the chosen source must
     * already be set. A later setLookupList or setLookSOURCE does not update lookupSourceList.
     */
    public void AttachBinding() {
        switch (this.lookupKind){
            case BBDD:
                this.lookupSourceList=this.getLookSOURCE();
                break;
            case List:
                this.lookupSourceList =this.getLookupList();
                break;
        }
    }

    /**
     * For List, it returns the value of the first entry whose key equals origen, or null if none
     * matches. For example, with entries (A,One) and (B,Two), origen B gives Two. For BBDD, the
     * find listener supplies the answer, using the configured key and display names.
     */
    public  Object GetValueFromKey(String origen) {
        Object vResult = null;
        switch (this.getLookupKind()) {
            case BBDD:
                vResult=DataSourceFind(origen, this.getLookupSourceKey(), this.getLookupSourceDisplay());
                break;
            case List:
                for (gsDataDomainLookUpValue vLook : this.getLookupList()) {
                    if (vLook.getKey().equals(origen))
                    {
                        vResult= vLook.getValue();
                        break;
                    }

                }
                break;
        }
        return vResult;
    }

    /**
     * For List kinds it returns the live lookupList rather than a copy, so a caller's changes
     * affect later lookups.
     */
    public Object GetRows() {
        Object vResult = null;
        switch (this.getLookupKind()) {
            case BBDD:
                vResult=DataSourceRows();
                break;
            case List:
                vResult = this.getLookupList();
                break;
        }
        return vResult;
    }

    //region sink for SQLDataDomainLookUpListener

    public OnDataDomainLookUpDataSourceFindListener onDataDomainLookUpDataSourceFindListener;
    public interface OnDataDomainLookUpDataSourceFindListener
    {
        Object onDataSourceFind(Object origen, String SourceKey, String SourceDisplay);
    }

    /**
     * Only one find listener is held: each call replaces the previous one, and passing null
     * switches BBDD lookups back to returning null.
     */
    public void setOnDataDomainLookUpDataSourceFindListener(OnDataDomainLookUpDataSourceFindListener listener) {
        this.onDataDomainLookUpDataSourceFindListener = listener;
    }

    /**
     * Returns null when no find listener is set, and ResolveValue treats that as no match.
     */
    protected Object DataSourceFind(Object origen, String SourceKey, String SourceDisplay) {
        if (onDataDomainLookUpDataSourceFindListener != null) {
            return onDataDomainLookUpDataSourceFindListener.onDataSourceFind(origen, SourceKey, SourceDisplay);
        }
        return null;
    }

    public OnDataDomainLookUpDataSourceRowsListener onDataDomainLookUpDataSourceRowsListener;
    public interface OnDataDomainLookUpDataSourceRowsListener
    {
        Object onDataSourceRows();
    }

    public void setOnDataDomainLookUpDataSourceRowsListener(OnDataDomainLookUpDataSourceRowsListener listener) {
        this.onDataDomainLookUpDataSourceRowsListener = listener;
    }

    /**
     * Falls back like DataSourceFind, returning null when no rows listener is set.
     */
    protected Object DataSourceRows() {
        if (onDataDomainLookUpDataSourceRowsListener != null) {
            return onDataDomainLookUpDataSourceRowsListener.onDataSourceRows();
        }
        return null;
    }


    // notificador para cambio de tabla

    public interface OnDataDomainLookUpGenericTableChangeListener
    {
        void onCurrentTableChange(gsDataDomainLookUp DC, String Tablename);
    }

    public ArrayList<OnDataDomainLookUpGenericTableChangeListener> onDataDomainLookUpGenericTableChangeListener = new ArrayList<OnDataDomainLookUpGenericTableChangeListener>();

    public void addOnDataDomainLookUpGenericTableChangeListener(OnDataDomainLookUpGenericTableChangeListener listener) {
        onDataDomainLookUpGenericTableChangeListener.add(listener);
    }

    public void removeOnDataDomainLookUpGenericTableChangeListener(OnDataDomainLookUpGenericTableChangeListener listener) {
        onDataDomainLookUpGenericTableChangeListener.remove(listener);
    }

    public void GenericTableChange(Object origen, String Tablename){
        // Notifies only when both table names are non-null, non-empty and equal. For example,
        // "orders" fires for a lookup on "orders" but not for one on "Orders".
        if ((Tablename != null) && (this.tableName!= null) && (Tablename.equals(this.tableName)) && (!Tablename.equals("")) && (!this.tableName.equals(""))) {
            for (OnDataDomainLookUpGenericTableChangeListener DD : onDataDomainLookUpGenericTableChangeListener)
            {
                DD.onCurrentTableChange(this, Tablename);
            }
        }
    }

    //endregion

}
