/*
 * Inserts the given values into t1_Log through the data source with id "log". The work runs on a
 * new thread, so the caller does not wait for the database. The connection is opened before the
 * insert and always closed and destroyed afterwards.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;

	public class gsGenericDataLog {

	public static class dataStruct
	{
		public String table;


	}

		public static void addInsertLog(String table,ContentValues newValues,boolean training) {

			final ContentValues NEWVALUES = newValues;

			Thread thread = new Thread() {
				public void run() {
					try {

						gsGenericDataSource DS = new gsGenericDataSource(null);

						DS.setId("log");


						DS.ActivateDataConnection();
						try {
							getKeyValues();
							{
								DS.Insert("t1_Log", NEWVALUES);
							}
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

		private static dataStruct getKeyValues() {

			dataStruct DST = new dataStruct();

			return DST;
		}

	}
