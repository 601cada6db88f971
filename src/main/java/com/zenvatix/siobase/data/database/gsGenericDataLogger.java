/*
 * Writes an audit row to ts_Logger on a new background thread, choosing the "main" or "training"
 * connection by the Training flag. Each call opens its own data source, inserts Date, Class, User,
 * Action, InfoExtra and ValueExtra, then closes and destroys it in a finally block. Exceptions are
 * only printed.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;

import java.util.Date;

public class gsGenericDataLogger {

    /**
     * This short form stores an empty InfoExtra and a ValueExtra of 0.
     */
    public static void addActionLog(String Class, String Action,String User, boolean Training) {


            Thread thread = new Thread() {
                public void run() {
                    try {

                        gsGenericDataSource DS = new gsGenericDataSource(null);

                        if (!Training)
                            DS.setConnectionId("main");
                        else
                            DS.setConnectionId("training");
                        DS.ActivateDataConnection();


                        ContentValues cv = new ContentValues();

                        // Stored in the form pBasics.getFieldFromDate gives for the current time,
                        // taken on the worker thread when it runs.
                        cv.put("Date", pBasics.getFieldFromDate(new Date()));
                        cv.put("Class", Class);
                        cv.put("User", User);
                        cv.put("Action", Action);
                        cv.put("InfoExtra", "");
                        cv.put("ValueExtra", 0);

                        try {
                            DS.Insert("ts_Logger", cv);
                        } finally {
                            DS.CloseDataConnection();
                            DS.Destroy();
                        }

                    } catch (Exception e) {
                        // Errors are printed, not rethrown; they arise on the worker thread, where
                        // the caller cannot catch them.
                        e.printStackTrace();
                    }
                }
            };
            // Each call starts its own thread, so rows from rapid calls carry no guaranteed
            // insertion order.
            thread.start();

        }


    /**
     * This full form stores the caller's extra text and number along with the standard fields.
     */
    public static void addActionLog(String Class, String Action, String User, boolean Training, String InfoExtra,double ValueExtra) {

        Thread thread = new Thread() {
            public void run() {
                try {

                    gsGenericDataSource DS = new gsGenericDataSource(null);

                    if (!Training)
                        DS.setConnectionId("main");
                    else
                        DS.setConnectionId("training");
                    DS.ActivateDataConnection();

                    ContentValues cv = new ContentValues();

                    cv.put("Date", pBasics.getFieldFromDate(new Date()));
                    cv.put("Class", Class);
                    cv.put("User", User);
                    cv.put("Action", Action);
                    cv.put("InfoExtra", InfoExtra);
                    cv.put("ValueExtra", ValueExtra);

                    try {
                        DS.Insert("ts_Logger", cv);
                    } finally {
                        DS.CloseDataConnection();
                        DS.Destroy();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

}
