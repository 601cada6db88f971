/*
 * Spinner adapter that lists the zones in tm_Zonas by code and name. The constructor copies the
 * rows into parallel arrays. Unless the CLNT/FORZARMESASINO setting equals "S", it first adds an
 * entry with an empty code labelled with the translated SIN_ZONA text. getView builds a new
 * two-line view for every call, and the dropdown rows use the same view. getItem returns the zone
 * code.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cZonasAdapter extends BaseAdapter implements SpinnerAdapter {
    private Context mContext;

    //Datos de las zonas
    private String[] lCodigos;
    private String[] lTextos;
    private Drawable[] lImages;

    //Recordset
    gsGenericDataSource VACT;
    Cursor THECURSOR;

    public cZonasAdapter(Context c) {
        mContext = c;

        //Rellenamos los datos
        VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        VACT.setQuery("SELECT * from tm_Zonas");

        VACT.ActivateDataConnection();
        THECURSOR = VACT.GetCursor().getCursor();
        THECURSOR.moveToFirst();

        // Cantidad is the final array length and Contador is the next free slot; the loop below
        // fills slots starting from Contador.
        int Cantidad = 0;
        int Contador = 0;

        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")) {

            // With 3 zones the arrays get 4 slots: slot 0 holds the empty code and the "no zone"
            // text, and the zones fill slots 1 to 3.
            Cantidad = THECURSOR.getCount() + 1;
            lCodigos = new String[Cantidad];
            lTextos = new String[Cantidad];
            lImages = new Drawable[Cantidad];

            Contador = 0;
            lCodigos[Contador] = "";
            lTextos[Contador] = cCommon.getLanguageString(R.string.SIN_ZONA);
            Contador += 1;
        } else {
            // When a zone is forced there is no blank entry, so the arrays are exactly the row
            // count long and zones start at slot 0.
            Cantidad = THECURSOR.getCount();
            lCodigos = new String[Cantidad];
            lTextos = new String[Cantidad];
            lImages = new Drawable[Cantidad];
            Contador = 0;
        }


        while (!THECURSOR.isAfterLast()) {
            lCodigos[Contador] = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
            lTextos[Contador] = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
            Contador += 1;
            THECURSOR.moveToNext();
        }

        VACT.CloseDataConnection();
        VACT.Destroy();
        VACT = null;
    }

    @Override
    public int getCount() {
        // The count is fixed when the adapter is built and includes the optional "no zone" entry.
        return lCodigos.length;
    }

    @Override
    public Object getItem(int position) {
        // The "no zone" entry returns an empty string, which is how a caller tells it apart from a
        // real zone code.
        return lCodigos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call creates new views.
        TextView tl = new TextView(mContext);
        tl.setText(lTextos[position]);
        tl.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tl.setPadding(0, 0, 0, 2);
        tl.setTextSize(15.0f);
        tl.setTypeface(psCommon.tf_Bold);
        tl.setTextColor(Color.parseColor("#000080"));

        TextView t = new TextView(mContext);
        // The second line shows the translated "Codigo" label followed by the code; for the "no
        // zone" entry the code after the label is empty.
        t.setText(cCommon.getLanguageString(R.string.Codigo) + ": " + lCodigos[position]);
        t.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        t.setPadding(0, 0, 0, 0);
        t.setTextSize(11.0f);
        t.setTypeface(psCommon.tf_Normal);
        t.setTextColor(Color.DKGRAY);

        LinearLayout lTexto = new LinearLayout(mContext);
        lTexto.setOrientation(LinearLayout.VERTICAL);
        lTexto.setPadding(10, 0, 0, 0);
        lTexto.addView(tl);
        lTexto.addView(t);

        LinearLayout lL = new LinearLayout(mContext);
        lL.setPadding(4, 8, 4, 8);
        lL.addView(lTexto);

        return lL;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Observers are not stored, so notifyDataSetChanged on this adapter reaches no attached view;
     * the arrays do not change after construction.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows look the same as the closed spinner's row.
        return getView(position, convertView, parent);
    }
}
