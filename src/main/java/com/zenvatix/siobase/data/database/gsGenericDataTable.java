/*
 * Wraps an Android SQLiteDatabase, reached through the Connection field, with query, insert,
 * update, delete, clear and transaction helpers that catch SQLite exceptions and return null or
 * false instead of throwing. Failures are written to the shared error log and, unless silenced is
 * set, shown to the user as modal or non-modal messages. Query results come back as advCursor
 * objects, or wrapped in pCursor, and GetTableTypes can later fill a wrapped cursor's column type
 * list from the table schema. The transaction methods act on the same Database, so
 * StartTransaction must come before a matching CommitTransaction or RollbackTransaction.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;

public class gsGenericDataTable {
	
	/**
	 * Only ExecuteSQL, Insert and Modify check this and its Database for null; every other method
	 * dereferences them directly, so both must be set before those are called.
	 */
	public gsGenericDataConnection Connection;
	
	/**
	 * Suppresses the on-screen error messages in most failure paths; the error log is still
	 * written, and the duplicate-key messages in Insert and Modify are shown regardless.
	 */
	public Boolean silenced = false;
	
	public static final Object DataSource = null;
	
	
	/**
	 * Returns false without trying when there is no connection or database; an SQLiteException is
	 * caught, its message and the query are logged at debug level, and no message is shown.
	 */
	public Boolean ExecuteSQL(String QUERY)
	{
		
		if (Connection == null) return false;
		if (Connection.Database == null) return false;
		
		Boolean R = false;
		
		try {
			Connection.Database.execSQL(QUERY);
			R = true;
		}catch (SQLiteException E)
		{
			Log.d("ExecuteSQL", E.getMessage());
			Log.d("ExecuteSQL", QUERY);
			
		}
		
		return R;
	}
	
	/**
	 * Runs a raw SQL query and wraps the result in advCursor and then pCursor; any exception gives
	 * null after logging, with a non-modal message unless silenced.
	 */
	public pCursor GetCursor(String QUERY)
	{
		
		pCursor R = null;
		
		try {
			
			if (psCommon.isExtendedLog) Log.d("gsGenericDataTable->GetCursor(query)", QUERY);

			// Every "%%" is removed before running, so a query containing 'a%%' runs as 'a'; a
			// query containing "?" gets an empty argument array, any other gets null.
			if (QUERY.contains("?"))
				R = new pCursor(new advCursor(Connection.Database.rawQuery(QUERY.replaceAll("%%", ""), new String[] { }),null));
			else
				R = new pCursor(new advCursor(Connection.Database.rawQuery(QUERY.replaceAll("%%", ""), null),null));
			
			
		}catch (SQLiteException E)
		{
			
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.GetCursor()", E.getMessage(), E.getCause()); 
			if (!silenced)
			gsGenericCommon.ShowMessageNoModal(MensajeKind.Error, "gsGenericDataTable.GetCursor() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = null;
		}catch (Exception E)
		{
			
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.GetCursor()", E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageNoModal(MensajeKind.Error, "gsGenericDataTable.GetCursor() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = null;
		}
		
		return R;
	}
	
	/**
	 * Gives callers a pCursor built around a null advCursor instead of returning null.
	 */
	public pCursor GetEmptyCursor()
	{
		return new pCursor(null);
	}
	
	/**
	 * Builds "SELECT * FROM Table" plus " WHERE Where" when Where is not empty; for Table "items",
	 * Where "id = ?" and values {"5"} the query binds 5 to the placeholder. Errors are shown
	 * modally, unlike the single-query form.
	 */
	public advCursor GetCursor(String Table, String Where, String[] WhereValues)
	{
		
		advCursor R = null;
		
		
		try {
						
			if (psCommon.isExtendedLog) Log.d("gsGenericDataTable->GetCursor(table, where, values)", "Table:" + Table + " Where:" + Where + " Values:" + WhereValues);
			
			if (pBasics.isNotNullAndEmpty(Where))
				R = new advCursor(Connection.Database.rawQuery("SELECT * FROM " + Table + " WHERE " + Where, WhereValues),null);
			else
				R = new advCursor(Connection.Database.rawQuery("SELECT * FROM " + Table, WhereValues),null);
			
			
		}catch (SQLiteException E)
		{
			
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.GetCursor()", E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.GetCursor() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = null;
		}
		return R;
	}
	
	
	/**
	 * Unlike GetCursor, nothing is caught and "%%" is not stripped, so SQL errors reach the
	 * caller.
	 */
	public advCursor RefreshCursor(String QUERY)
	{
		
		if (psCommon.isExtendedLog) Log.d("gsGenericDataTable->RefreshCursor(query)", QUERY);

		return new advCursor(Connection.Database.rawQuery(QUERY, null),null);
		
		
	}
	
	/**
	 * Returns false up front for an empty table name, null values or a missing connection.
	 */
	public Boolean Insert(String tablename, ContentValues initialValues)
	{
		
		Boolean R = false;
		
		if (!pBasics.isNotNullAndEmpty(tablename)) return false;
		if (initialValues == null) return false;
		if (Connection == null) return false;
		if (Connection.Database == null) return false;
		
		try {
			
			// insertOrThrow returns the new row id, or -1 on failure; only a non-negative id is
			// recorded in gsGenericDataLog and counted as success.
			if (Connection.Database.insertOrThrow(tablename, null, initialValues) >= 0)
			{
				gsGenericDataLog.addInsertLog(tablename, initialValues, false);
				R = true;
			}else
			{
				com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.Insert()", ""); 
				if (!silenced)
				pMessage.ShowMessageModal(gsGenericCommon.gsGenericCommonValues.context, "gsGenericDataTable.Insert() : " + "ERROR" + "\n", "");
				
				R = false;
			}
		}catch (SQLiteConstraintException E)
		{
			
			// Constraint violations such as duplicate keys always show a non-modal message, even
			// when silenced.
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.Insert()", E.getMessage(), E.getCause());
			
			Log.e("Table.Insert", E.getMessage() + "\n" + E.getStackTrace().toString());
			
			// The crash report, with each inserted value attached as a custom key, is sent only
			// for tables whose upper-cased name contains the marker checked here.
			if (tablename != null)
				if (tablename.toUpperCase().contains("TICKET")) {
					
					Crashlytics.log("Database is " + tablename);
					
					if (initialValues != null) {
						for (String key: initialValues.keySet()) {
							Crashlytics.setString(key, initialValues.getAsString(key));
						}
					}
					
					
					Crashlytics.logException(E);
					
				}			
			
			
			gsGenericCommon.ShowMessageNoModal(MensajeKind.Error, gsGenericCommon.getMasterLanguageString("INSERT_DUPLICATE") + "\n" + E.getMessage(), "", gsGenericCommon.gsGenericCommonValues.context);
			R = false;
		}catch (SQLiteException E)
		{
			
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.Insert()", E.getMessage(), E.getCause());
			
			// Other SQLite errors send the crash report with the inserted values for any table
			// name.
			if (tablename != null) {
				
				Crashlytics.log("Database is " + tablename);
				
				if (initialValues != null) {
					for (String key: initialValues.keySet()) {
						Crashlytics.setString(key, initialValues.getAsString(key));
					}
				}
				
				
				Crashlytics.logException(E);
				
			}
			
			if (!silenced)
			gsGenericCommon.ShowMessageNoModal(MensajeKind.Error, "gsGenericDataTable.Insert() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = false;
		}
		
		return R;
	}
	
	/**
	 * Deletes every row; a failure only returns false, with nothing logged or shown.
	 */
	public Boolean Clear(String tablename)
	{
		Boolean R = false;
		
		try {
			
			Connection.Database.delete(tablename, null, null);
			
			R = true;
			
		}catch (SQLiteException E)
		{
			R = false;
		}
		
		return R;
	}
	
	/**
	 * Same full-table delete as Clear, but failures are logged and shown modally unless silenced.
	 */
	public Boolean ClearData(String tablename)
	{
		
		Boolean R = false;
		
		try {
			
			Connection.Database.delete(tablename, null, null);
			
			R = true;
			
		}catch (SQLiteException E)
		{
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.ClearData()", E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.ClearData() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = false;
		}		
		
		return R;
	}
	
	public Boolean Delete(String tablename, String Where, String[] WhereValues)
	{
		Boolean R = false;
		
		try {
			
			// A null Where deletes every row; the deleted count is ignored, so matching no rows
			// still returns true.
			Connection.Database.delete(tablename, Where, WhereValues);
			R = true;
			
		}catch (SQLiteException E)
		{
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.Delete()", E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.Delete() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = false;
		}		
		
		return R;
	}
	
	public Boolean Modify(String tablename, ContentValues newValues, String where, String[] whereArgs)
	{
		Boolean R = false;
		
		if (!pBasics.isNotNullAndEmpty(tablename)) return false;
		if (Connection == null) return false;
		if (Connection.Database == null) return false;
		
		try {
			
			
			// update returns the number of rows changed, so an update that matches no rows still
			// counts as success.
			if (Connection.Database.update(tablename, newValues, where, whereArgs) >= 0)
			{
				R = true;
			}else
			{
				if (!silenced)
				gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.Modify() : " + "ERROR" + "\n", "", gsGenericCommon.gsGenericCommonValues.context);
				
				R = false;
			}
		}catch (SQLiteConstraintException E)
		{
			
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.Insert()", E.getMessage(), E.getCause());
			
			// This modal message appears even when silenced.
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, gsGenericCommon.getMasterLanguageString("MODIFY_DUPLICATE"), "", gsGenericCommon.gsGenericCommonValues.context);
			R = false;
		}catch (SQLiteException E)
		{
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.Modify()", "Table: " + tablename + "\n" + E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.Modify() : " + "ERROR" + "\n" + "Table: " + tablename + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = false;
		}		
		
		return R;
	}
	
	public Boolean StartTransaction()
	{
		Boolean R = false;
		
		try {
			
			Connection.Database.beginTransaction();
			R = true;
			
			
			
		}catch (SQLiteException E)
		{
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.StartTransaction()", E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.StartTransaction() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = false;
		}		
		
		return R;
	}
	
	public Boolean CommitTransaction()
	{
		Boolean R = false;
		
		try {
			
			// Marking the transaction successful before ending it makes endTransaction commit;
			// with no open transaction an IllegalStateException is thrown and caught, giving false
			// with nothing logged.
			Connection.Database.setTransactionSuccessful();
			Connection.Database.endTransaction();
			R = true;
			
		}catch (SQLiteException E)
		{
			R = false;
		} catch (IllegalStateException Ex)
		{
			R = false;
		}
		
		return R;
	}
	
	public Boolean RollbackTransaction()
	{
		Boolean R = false;
		
		try {
			
			// Ending without setTransactionSuccessful makes SQLite roll back the open transaction.
			Connection.Database.endTransaction();
			R = true;
			
		}catch (SQLiteException E)
		{
			com.zenvatix.siobase.common.pMessage.AddErrorLog("gsGenericDataTable.RollbackTransaction()", E.getMessage(), E.getCause());
			if (!silenced)
			gsGenericCommon.ShowMessageModal(MensajeKind.Error, "gsGenericDataTable.RollbackTransaction() : " + "ERROR" + "\n" + E.getMessage(), E.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
			
			R = false;
		}		
		
		return R;
	}
	
	
	
	public void GetTableTypes(String TABLA, pCursor CURSOR)
	{
		if (CURSOR == null) return;
		if (CURSOR.getCursor() == null) return;
		
		Cursor C = null;
		
		C = Connection.Database.rawQuery("pragma table_info (" + TABLA + ")", null);

		C.moveToFirst();
		
		CURSOR.getCursor().fieldTypes.clear();
		
		while (!C.isAfterLast()) {
			
			advCursor.FieldType ft = CURSOR.getCursor().new FieldType();
			
			ft.field = C.getString(C.getColumnIndex("name"));
			ft.type = C.getString(C.getColumnIndex("type"));
			
			CURSOR.getCursor().fieldTypes.add(ft);
			
			C.moveToNext();
			
		}					
		
		C.close();
		
	}
	
	
}
