package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

/**
 * Loads the visible active products of type 1 or 2 with no PerteneceA for one family into a
 * cPadProductosAdapter, running the query on an AsyncTask. StartDB only stores the adapter and
 * activity, and RefreshDB then decides whether a new query is needed: it re-queries only when the
 * family differs from the one last requested and otherwise just re-assigns the current cursor.
 * Each task detaches the adapter, closes the previous cursor and data source, opens new ones and
 * assigns the result together with the tariff. StopDB releases everything and clears the family so
 * the next refresh always queries.
 */
public class cPadProductosAdapterDB {
  public gsGenericDataSource VACT = null;
  public Cursor THECURSOR = null;
  public Activity THEACTIVITY;
  public cPadProductosAdapter THEPADPRODUCTOSADAPTER;
  private SelectDataTask SDT;
  private String TARIFA;
  /**
   * Family of the last requested query; it starts empty and is set to null by StopDB.
   */
  public String THEFAMILIA = "";
  private Boolean Running = false;

  public interface OnDataListener {
    public void onFinish();
  }

  /**
   * Creacion del cursor para el select en segundo plano y posterior
   * asignacion al adaptador con notify de los cambios
   */
  private class SelectDataTask extends AsyncTask<String, String, String> {

    OnDataListener onDataListener = null;

    public void setOnDataListener(OnDataListener onDataListener) {
      this.onDataListener = onDataListener;
    }

    public SelectDataTask() {

    }

    protected void onPreExecute() {
      // Detach the adapter before the previous cursor is closed in background
      THEPADPRODUCTOSADAPTER.THECURSOR = null;
      // Runs on the UI thread before doInBackground closes the old cursor, so the grid never reads
      // a closed cursor.
      THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
    }

    protected String doInBackground(String... aurl) {
      // Cerrar anteriores
      if (THECURSOR != null) {
        try {
          THECURSOR.close();
        } catch (Exception E) {
        }
        THECURSOR = null;
      }
      if (VACT != null) {
        try {
          VACT.CloseDataConnection();
          VACT.Destroy();
        } catch (Exception E) {
        }
        VACT = null;
      }

      try {
        VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        // Escape quotes so the family code cannot break the SQL literal
        String familia = THEFAMILIA == null ? null : THEFAMILIA.replace("'", "''");
        VACT.setQuery("SELECT Codigo, Nombre from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Familia = '" + familia + "' order by Orden, Nombre");
        VACT.ActivateDataConnection();
        THECURSOR = VACT.GetCursor().getCursor();
      } catch (Exception e) {
        THECURSOR = null;
      }

      return null;
    }

    protected void onPostExecute(String unused) {
      try {
        // Set the cursor to the adapter and notify the dataset change
        THEPADPRODUCTOSADAPTER.THECURSOR = THECURSOR;
        // The tariff held when the task finishes is copied to the adapter along with the cursor,
        // so prices are looked up with it.
        THEPADPRODUCTOSADAPTER.TARIFA = TARIFA;

        THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
      }
      catch (Exception E)
      {}

      if (onDataListener != null){
        onDataListener.onFinish();
      }
    }
  }

  /**
   * Must run before RefreshDB, because the task's onPreExecute and onPostExecute use the stored
   * adapter.
   */
  public void StartDB(cPadProductosAdapter theadapter, Activity theactivity) {
    THEACTIVITY = theactivity;
    THEPADPRODUCTOSADAPTER = theadapter;
  }

  public void AssignDB() {
    // Assign the cursor
    THEPADPRODUCTOSADAPTER.THECURSOR = THECURSOR;
    THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
  }

  /**
   * For example, with THEFAMILIA empty, RefreshDB("10", t) starts a query, and a second
   * RefreshDB("10", t) only calls AssignDB.
   */
  public void RefreshDB(String Familia, String aTARIFA) {
    TARIFA = aTARIFA;
    if (THEFAMILIA==null){
      THEFAMILIA = Familia;
      // Execute the Reading of the database
      Running = true;
      SDT = new SelectDataTask();
      SDT.setOnDataListener(new OnDataListener() {
        @Override
        public void onFinish() {
          Running = false;
        }
      });
      SDT.execute("");
    } else {
      if (!THEFAMILIA.equals(Familia)){
        THEFAMILIA = Familia;
        // Execute the Reading of the database
        Running = true;
        SDT = new SelectDataTask();
        SDT.setOnDataListener(new OnDataListener() {
          @Override
          public void onFinish() {
            Running = false;
          }
        });
        SDT.execute("");
      }  else {
        AssignDB();
      }
    }
  }

  public void StopDB() {
    // Clearing the family makes the next RefreshDB run a query, even for the same family.
    THEFAMILIA = null;
    try {
      if (THECURSOR != null) {
        THEPADPRODUCTOSADAPTER.THECURSOR = null;
        THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
        THECURSOR.close();
        THECURSOR = null;
      }

      if (VACT != null) {
        VACT.CloseDataConnection();
        VACT.Destroy();
        VACT = null;
      }
    } catch (Exception e) {
    }
  }

}
