/*
 * Spinner adapter listing the active currencies from tm_Divisas (Estado='A'). The default currency
 * comes first, or the first currency when none is marked default, and it is drawn in orange while
 * the rest are navy. All data is read once in the constructor into three parallel arrays of code,
 * name and image, after which the data source is closed. getView then builds each row only from
 * those arrays.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.database.cDBDivisas;

public class cDivisasAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;
    /**
     * Parallel arrays indexed by spinner position, all the same length. Index 0 holds the default
     * currency.
     */
    private String[] lCodigos;
    private String[] lTextos;
    private Drawable[] lImages;

    gsGenericDataSource VACT;
    Cursor THECURSOR;

    public cDivisasAdapter(Context context) {
        mContext = context;
        // Falls back to the first currency when no default is configured.
        ContentValues defDIVISA = cDBDivisas.GetDefaultDivisa();
        if( defDIVISA == null ) {
            defDIVISA = cDBDivisas.GetFirstDivisa();
        }

        // With no currency at all, the arrays are zero-length, so getCount returns 0 and isEmpty
        // returns true.
        if( defDIVISA == null ) {
            int Cantidad =0;
            lCodigos=new String[Cantidad];
            lTextos=new String[Cantidad];
            lImages=new Drawable[Cantidad];
        } else {
            VACT = new gsGenericDataSource(null);
            VACT.setConnectionId("main");
            VACT.setQuery("SELECT * from tm_Divisas where Estado='A'");
            VACT.ActivateDataConnection();


            THECURSOR = VACT.GetCursor().getCursor();

            //Como hemos traido todas las divisas activas, le ponemos el tamaño correspondiente a los vectores
            int Cantidad = THECURSOR.getCount();
            // The arrays are sized to the number of active rows. Cantidad is then reused as the
            // next write index.
            lCodigos=new String[Cantidad];
            lTextos=new String[Cantidad];
            lImages=new Drawable[Cantidad];
            // First pass puts the default at index 0, second pass appends the others in cursor
            // order. Example: active rows EUR, USD, GBP with default USD give USD at 0 and
            // Cantidad 1, then EUR at 1 and GBP at 2.
            Cantidad = 0;

            //Y ahora recorremos el cursor para rellenar los arrays

            THECURSOR.moveToFirst();
            while (THECURSOR.isAfterLast() == false) {
                if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")), defDIVISA.getAsString("Codigo"))) {
                    lCodigos[0]=THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
                    lTextos[0]=THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
                    // A null Imagen blob leaves the image slot null, so that row shows no picture.
                    byte[] TTT = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
                    if (TTT != null) {
                        lImages[0] = pImage.GetImagefromBytes(TTT, cCore.context);
                    }
                    Cantidad++;
                }
                THECURSOR.moveToNext();
            }

            // Rewinds for the second pass, which copies every row except the default.
            THECURSOR.moveToFirst();
            while (THECURSOR.isAfterLast() == false) {
                if (!pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")), defDIVISA.getAsString("Codigo"))) {
                    lCodigos[Cantidad]=THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
                    lTextos[Cantidad]=THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
                    byte[] TTT = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
                    if (TTT != null) {
                        lImages[Cantidad] = pImage.GetImagefromBytes(TTT, cCore.context);
                    }
                    Cantidad ++;
                }
                THECURSOR.moveToNext();
            }

            //Ahora liberamos recusos
            VACT.CloseDataConnection();
            // The cursor and data source are released here because getView reads only the arrays.
            VACT.Destroy();
            VACT=null;

        }

    }

    public int getCount() {
        return lCodigos.length;
    }

    /**
     * The item is the currency code string. Its position doubles as the id below.
     */
    public Object getItem(int position) {
        return lCodigos[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row on every call and ignores convertView. Each row is an 85x75 image followed
     * by a vertical block with the bold name and a smaller line reading the translated "Codigo"
     * label, a colon and the code.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
            TextView tl = new TextView(mContext);
            tl.setText(lTextos[position]);
            tl.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tl.setPadding(0, 0, 0, 2);
            tl.setTextSize(15f);
            tl.setTypeface(psCommon.tf_Bold);
            // Position 0 is always the default currency, so it gets the orange highlight.
            if (position == 0) {
                tl.setTextColor(0xFFFF9000);
            } else {
                tl.setTextColor(0xFF000080);
            }

            TextView t = new TextView(mContext);
            t.setText(cCommon.getLanguageString(R.string.Codigo) + ": " + lCodigos[position]);
            t.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            t.setPadding(0, 0, 0, 0);
            t.setTextSize(11f);
            t.setTypeface(psCommon.tf_Normal);
            t.setTextColor(Color.DKGRAY);

            LinearLayout lTexto = new LinearLayout(mContext);
            lTexto.setOrientation(LinearLayout.VERTICAL);
            lTexto.setPadding(10, 0, 0, 0);
            lTexto.addView(tl);
            lTexto.addView(t);

            ImageView iV = new ImageView(mContext);
            iV.setLayoutParams(new LinearLayout.LayoutParams(
                    85, 75));
            iV.setImageDrawable(lImages[position]);

            LinearLayout lL = new LinearLayout(mContext);
            lL.setOrientation(LinearLayout.HORIZONTAL);
            lL.setPadding(4,8,4,8);
            lL.addView(iV);
            lL.addView(lTexto);

            return lL;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown list uses the same row layout as the closed spinner.
        return this.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int arg0) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Observers are not kept, so no change is ever signalled. The list stays as it was built in
     * the constructor.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {
    }



}
