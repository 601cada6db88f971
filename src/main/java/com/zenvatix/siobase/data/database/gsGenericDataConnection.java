/*
 * Manages one named SQLite connection. OpenDataConnection builds an SQLiteOpenHelper at version 1
 * with empty onCreate/onUpgrade and opens a writable database. It records the outcome in
 * IsConnectionOpened and returns 0 on success or -1 on failure. CloseDataConnection closes it
 * again. The name "internal" selects a database with no file name; any other name opens
 * DatabaseFile, prefixed by the external storage path when the shared onSDCARD flag is set.
 */
package com.zenvatix.siobase.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pExternalStorage;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;

public class gsGenericDataConnection {
    public SQLiteOpenHelper OpenHelper;
    public boolean IsConnectionOpened = false;
    public SQLiteDatabase Database = null;
    /**
     * Key used by gsGenericDataConnections to find this connection, and the switch for the unnamed
     * "internal" database.
     */
    public String DatabaseName = "";
    /**
     * Appended to the storage path as-is, so it must carry any separator the path lacks.
     */
    public String DatabaseFile = "";

    public  int OpenDataConnection()
    {
        int r = 0;


        // A null name passed to SQLiteOpenHelper gives an in-memory database, so the "internal"
        // connection has no file and its contents end when it is closed.
        if (pBasics.isEquals(DatabaseName, "internal"))
        {
            Log.d("siodroid.database", "INTERNAL database OPENED");
            OpenHelper =  new SQLiteOpenHelper(psCommon.contextMain, null, null,1)
            {

                @Override
                public void onCreate(SQLiteDatabase db) {

                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                      int newVersion) {

                }


            };

            // Nothing here catches errors from getWritableDatabase, so an open failure propagates
            // to the caller instead of yielding -1.
            Database = OpenHelper.getWritableDatabase();

            if (Database.isOpen())
            {
                IsConnectionOpened = true;
                r = 0;
            }
            else
            {
                IsConnectionOpened = false;
                r = -1;
            }
        }
        else
        {

        String PATH = "";
        // Reads the shared values without a null check, so gsGenericCommon.gsGenericCommonValues
        // must already be assigned.
        if (gsGenericCommon.gsGenericCommonValues.onSDCARD) {
            PATH = pExternalStorage.getExternalStoragePath();
            // A null path means no external storage is available. The method returns -1 without
            // creating a helper.
            if (PATH == null) {

                if (!gsGenericCommon.alreadySDCARDALERTED) {
                    gsGenericCommon.alreadySDCARDALERTED = true;

                    // post to the main looper to allow Toasts to be displayed in a scheduled task
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper because this method may run on a worker thread,
                    // such as the logger threads, and a Toast needs a looper thread.
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(psCommon.context, gsGenericCommon.getMasterLanguageString("nosdcard"), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                IsConnectionOpened = false;
                return -1;
            }

        }

        File EXT_FILE = new File(PATH + this.DatabaseFile);
        Log.d("siodroid.database", PATH + this.DatabaseFile);
        // Path and file are joined by plain concatenation. For example, path "P/" and file
        // "data.db" give "P/data.db". With onSDCARD false, PATH stays "" and SQLiteOpenHelper
        // receives just "data.db".
        OpenHelper =  new SQLiteOpenHelper(psCommon.contextMain, PATH + this.DatabaseFile, null,1)
        {

            @Override
            public void onCreate(SQLiteDatabase db) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {

            }


        };

        Database = OpenHelper.getWritableDatabase();

        if (Database.isOpen())
        {
            IsConnectionOpened = true;
            r = 0;
        }
        else
        {
            IsConnectionOpened = false;
            r = -1;
        }
        }

        return r;

    }


    /**
     * Returns 0 when the connection was not open or closed normally. Returns -1 when it was
     * flagged open but Database is null or close throws. In every branch, a connection flagged
     * open ends flagged closed.
     */
    public int CloseDataConnection()
    {
        int r = 0;

        if (IsConnectionOpened)
        {
            try
            {

                if (Database != null)
                {
                    Database.close();
                    IsConnectionOpened = false;
                }
                else
                {
                    IsConnectionOpened = false;
                    r = -1;
                }
            }
            catch (Exception ex)
            {
                IsConnectionOpened = false;
                r = -1;
            }
        }
        return r;
    }




}
