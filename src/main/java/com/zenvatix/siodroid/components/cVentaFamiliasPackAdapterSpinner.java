/*
 * Supplies a spinner with the value families of an article's pack, read from t0_PacksValores for
 * the article's TipoPack. The constructor runs both queries and keeps the family cursor open in
 * THECURSOR. getCount, getItem and getView all read from that one cursor. getItem and getView
 * first move the cursor to the requested position. Each row is drawn as a bold name above a
 * smaller line holding the localized "Codigo" label and the code.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cVentaFamiliasPackAdapterSpinner extends BaseAdapter {

    private Context mContext;
    /**
     * Public, and its position is changed by every getItem and getView call, so other readers
     * cannot rely on where it stands.
     */
    public Cursor THECURSOR;

    // Constructor
    public cVentaFamiliasPackAdapterSpinner(Context context, String Articulo) {
        mContext = context;

        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(Articulo) + "'");
        gds_Articulos.ActivateDataConnection(false);

        if (gds_Articulos.GetCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();
            gds_Articulos.GetCursor().getString("TipoPack");

            gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
            gds_Familias.setConnectionId("main");
            gds_Familias.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + gds_Articulos.GetCursor().getString("TipoPack") + "' order by Orden");
            gds_Familias.ActivateDataConnection(false);

            // This cursor is kept for the adapter's lifetime. Only the article source is closed
            // below.
            // Stays null when the article is not found, and getCount then reports an empty
            // spinner.
            THECURSOR = gds_Familias.GetCursor().getCursor();
        }

        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
    }

    public int getCount() {
        // The null check covers an article that was not found; otherwise the count is the number
        // of pack value rows.
        return THECURSOR == null ? 0 : THECURSOR.getCount();
    }

    public Object getItem(int position) {
        // The cursor is repositioned on every call because getView and other calls share it and
        // leave it elsewhere.
        THECURSOR.moveToPosition(position);
        return THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view tree is built on each call and convertView is not used.
        THECURSOR.moveToPosition(position);

        TextView tl = new TextView(mContext);
        tl.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
        tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tl.setPadding(0, 0, 0, 2);
        tl.setTextSize(15);
        tl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The color is fully opaque (alpha FF) navy for the family name.
        tl.setTextColor(0xFF000080);

        TextView t = new TextView(mContext);
        // Prefixes the code with the localized label from R.string.Codigo_.
        t.setText(cCommon.getLanguageString(R.string.Codigo_) + " " + THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
        t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        t.setPadding(0, 0, 0, 0);
        t.setTextSize(11);
        t.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        t.setTextColor(Color.DKGRAY);

        LinearLayout lTexto = new LinearLayout(mContext);
        lTexto.setOrientation(LinearLayout.VERTICAL);
        // The left padding of 10 indents both text lines together, and the outer layout adds 3
        // above and below.
        lTexto.setPadding(10, 0, 0, 0);
        lTexto.addView(tl);
        lTexto.addView(t);

        LinearLayout lL = new LinearLayout(mContext);
        lL.setPadding(0, 3, 0, 3);

        lL.addView(lTexto);

        return lL;
    }

}
