/*
 * Exposes a content provider whose query call, whatever its URI or arguments, triggers the current
 * day's Z report as a PDF instead of returning rows. onCreate fills process-wide static state (the
 * psCommon context, the generic common values and the database connections) only where it is still
 * null, then registers URI patterns. The write-out happens in the report callback, so query only
 * starts the report.
 */
package com.zenvatix.siodroid.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.reports.aListadoZ;

import java.util.ArrayList;
import java.util.Date;

public class cContentProviderAutoEmailZ extends ContentProvider {

	protected String BASE_PATH = "data";
 	protected String AUTHORITY = "com.zenvatix.siodroid.exporters.providers.autoemailz";
 	
 	public Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
 	
  	public String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/todos";
  	public String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/todo";
  	
  	protected static final int TODOS = 10;
  	protected static final int TODO_ID = 20;
   	  	
  	protected UriMatcher sURIMatcher;
	
	protected String sTableName = "tm_Clientes";
	protected String sIdColumn = "Codigo";
	
	protected gsGenericDataSource gdSource;
	
	protected String connectionId = "main"; 
	
    @Override
    public boolean onCreate() {

		// Each shared static is created only when still null, so state the running app set up
		// earlier is left in place.
		if (psCommon.context==null){
			psCommon.context=this.getContext();
		}

		if (gsGenericCommon.gsGenericCommonValues==null){
			gsGenericCommon.gsGenericCommonValues=new gsGenericCommon.genericCommonValues();

			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());

			// The ed_sdcard preference, false when unset, is read only when the common values are
			// first created here.
			gsGenericCommon.gsGenericCommonValues.onSDCARD=SP.getBoolean("ed_sdcard", false);

		}

		if (gsGenericDataConnections.DataConnections==null){

			cCore.FillDatabases(null, null);

		}

		// Unlike the other statics, this context is overwritten on every create.
		gsGenericCommon.gsGenericCommonValues.context=getContext();

		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, TODOS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", TODO_ID);
		
        return false;
    }

    // Builds today's Z report and writes it to a PDF file; no cursor is returned.
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Date's getters and this constructor share the 1900-based year and 0-based month, so the
		// range runs from 00:00:00 to 23:59:59 local time today; for example, a call at 14:30
		// covers the whole of that day.
		pDateRange DR = new pDateRange();
		Date Ahora= new Date();
		DR.FromDate=new Date(Ahora.getYear(),Ahora.getMonth(),Ahora.getDate(),0,0,0);
		DR.ToDate=new Date(Ahora.getYear(),Ahora.getMonth(),Ahora.getDate(),23,59,59);

		try {
			aListadoZ.PreviewZ(true, true, DR, new aListadoZ.PreviewCallback() {
				@Override
				public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> queryResults) {
					aListadoZ.GeneratePdfFile("ppddff.pdf", queryResults);
				}
			});

		} catch (Exception ex) {
			// Only exceptions thrown from the PreviewZ call itself land here; both paths return
			// null.
			ex.printStackTrace();
			return null;
		}
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
