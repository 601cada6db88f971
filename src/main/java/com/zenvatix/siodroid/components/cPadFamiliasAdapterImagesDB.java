/*
 * Runs a background query for families whose Visible column is 'A', ordered by Orden then Nombre,
 * and hands the resulting cursor to a cPadFamiliasAdapterImages, refreshing it and then firing the
 * completion listener. StartDB must come first, since it stores the activity and adapter that the
 * task, AssignDB and StopDB all use. The cursor and data source live in public fields shared by
 * the task and these methods, and StopDB detaches the adapter, releases the cursor and closes the
 * data source.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cPadFamiliasAdapterImagesDB {

	public interface OnPadFamiliasAdapterImagesDBListener
	{
		/**
		 * Fired on the UI thread after the adapter has been given the new cursor, including when
		 * the query failed and that cursor is null.
		 */
		public void onCompleted();
	}
	public  Activity THEACTIVITY;
	public  cPadFamiliasAdapterImages THEPADFAMILIASADAPTER;
	public gsGenericDataSource VACT = null;
	public Cursor THECURSOR = null;

	OnPadFamiliasAdapterImagesDBListener onPadFamiliasAdapterImagesDBListener = null;

	public void setOnPadFamiliasAdapterImagesDBListener(OnPadFamiliasAdapterImagesDBListener onPadFamiliasAdapterImagesDBListener) {
		this.onPadFamiliasAdapterImagesDBListener = onPadFamiliasAdapterImagesDBListener;
	}

	/**
	 * Creacion del cursor para el select en segundo plano y posterior asignacion al adaptador con notify de los cambios
	 */
	private class SelectDataTask extends AsyncTask<String, String, String> {

		public SelectDataTask() {

		}

		/**
		 * Stop managing the previous cursor
		 * */
		@Override
		protected void onPreExecute() {
			if (THECURSOR!=null)
			{
				// Runs on the UI thread before the new query, so the activity no longer manages
				// the cursor that is about to be replaced.
				THEACTIVITY.stopManagingCursor(THECURSOR);
			}
		}

		@Override
		protected String doInBackground(String... aurl) {
			try 
			{
				VACT = new gsGenericDataSource(null);
				VACT.setConnectionId("main");
				VACT.setQuery("SELECT * from tm_Familias where Visible = 'A' order by Orden, Nombre");
				VACT.ActivateDataConnection();
				THECURSOR = VACT.GetCursor().getCursor();
			} 
			catch (Exception e)
			{
				Log.e("cPadFamiliasAdapterImagesDB", "Family query failed", e);
				// A failed query leaves a null cursor, which is still handed to the adapter in
				// onPostExecute.
				THECURSOR = null;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			//Set the cursor to the adapter and notify the dataset change
			if (THECURSOR!=null)
			{
				THEACTIVITY.startManagingCursor(THECURSOR);
			}
			THEPADFAMILIASADAPTER.THECURSOR = THECURSOR;
			THEPADFAMILIASADAPTER.notifyDataSetChanged();
			if (onPadFamiliasAdapterImagesDBListener != null){
				onPadFamiliasAdapterImagesDBListener.onCompleted();
			}
		}
	}

	public void StartDB(cPadFamiliasAdapterImages theadapter, Activity theactivity)
	{
		THEACTIVITY = theactivity;
		THEPADFAMILIASADAPTER = theadapter;

		//Execute the Reading of the database
		SelectDataTask SDT = new SelectDataTask();			
		SDT.execute("");

	}

	public void AssignDB(){
		// Assign the cursor
		THEPADFAMILIASADAPTER.THECURSOR = THECURSOR;
		THEPADFAMILIASADAPTER.notifyDataSetChanged();
	}

	public void StopDB()
	{
		try 
		{
			// The adapter is detached and refreshed before the cursor is closed, so it never reads
			// a closed cursor.
			if (THECURSOR!=null)
			{
				THEPADFAMILIASADAPTER.THECURSOR = null;
				THEPADFAMILIASADAPTER.notifyDataSetChanged();
				THEACTIVITY.stopManagingCursor(THECURSOR);							
				THECURSOR.close();
				THECURSOR = null;
			}

			if (VACT!=null)
			{
				VACT.CloseDataConnection();
				VACT.Destroy();
				VACT = null;
			}

		}
		catch (Exception e) {}
	}

}
