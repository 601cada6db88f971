/*
 * Builds a list of the active articles that belong to one product and group as a pack, and shows
 * each one as a selectable cell. The constructor picks one of two queries on the "main"
 * connection, depending on whether product images are shown. It copies every row into a cArticulo,
 * wraps it with AddProducto, and then releases the cursor and data source. getView inflates or
 * reuses a cVentaProductosAdapterItem, binds it to the wrapper at that position and gives it the
 * shared click listeners. Those listeners read the code and article back from the clicked cell and
 * pass them to the optional OnElementSelected callback.
 */
package com.zenvatix.siodroid.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;

import java.util.ArrayList;

public class cVentaProductosPackAdapter extends BaseAdapter {


    private Context mContext;
    LayoutInflater infalInflater;
    /**
     * Each getView passes this to the cell it binds, so a change reaches only cells bound
     * afterwards; the setter does not trigger a redraw.
     */
    private boolean imagesVisibility = true;

    /**
     * VACT and THECURSOR are used only while the constructor runs and are set to null once the
     * rows have been copied.
     */
    gsGenericDataSource VACT;
    Cursor THECURSOR;

    /**
     * Holds one wrapper per query row, in the query's Orden order; adapter positions index
     * straight into this list.
     */
    private ArrayList<cVentaProductosAdapterItemSimple> items = new ArrayList<cVentaProductosAdapterItemSimple>();


    public cVentaProductosPackAdapter(Context pContext, String PRODUCTO, String GRUPO) {
        mContext = pContext;
        items.clear();
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boolean SHOWPRODUCTIMAGES = false;

        // The image column is left out only when the CAJA/SHOWPRODUCTIMAGES setting compares equal
        // to "N"; any other value turns it on.
        String SHOWIMAGES = gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES");
        if (pBasics.isEquals(SHOWIMAGES, "N")) {
            SHOWPRODUCTIMAGES = false;
        } else {
            SHOWPRODUCTIMAGES = true;
        }

        //Rellenamos los datos
        VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        if (SHOWPRODUCTIMAGES) {
            // The two queries differ only in the Imagen column, so no image blobs are read when
            // images are off. The join keeps articles whose Codigo is a Codigo_Pack of a pack row
            // for PRODUCTO and GRUPO, with Estado 'A'. Both keys are passed through
            // pBasics.Normalize before they go into the SQL text.
            VACT.setQuery("SELECT A.Codigo, A.Nombre, A.Imagen, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos FROM tm_Articulos A, tm_ArticulosPacks P where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(PRODUCTO) + "' and P.Grupo = '" + pBasics.Normalize(GRUPO) + "' and A.Estado = 'A' order by Orden");
        } else {
            VACT.setQuery("SELECT A.Codigo, A.Nombre, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos FROM tm_Articulos A, tm_ArticulosPacks P where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(PRODUCTO) + "' and P.Grupo = '" + pBasics.Normalize(GRUPO) + "' and A.Estado = 'A' order by Orden");
        }
        VACT.ActivateDataConnection();
        THECURSOR = VACT.GetCursor().getCursor();
        // On an empty result the cursor reports isAfterLast straight away, so the loop never runs
        // and the adapter stays empty.
        THECURSOR.moveToFirst();
        cPersistArticulos.cArticulo cMP;
        while (!THECURSOR.isAfterLast()) {
            cMP = new cPersistArticulos.cArticulo();
            cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
            cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
            if (SHOWPRODUCTIMAGES) {
                // Only the presence of the blob is recorded; the image bytes are not kept, and
                // AddProducto sets the cell image to null.
                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null) {
                    cMP.hasimage = true;
                } else {
                    cMP.hasimage = false;
                }
            } else {
                cMP.hasimage = false;
            }
            // A NULL Color gives hascolor false, so a stored value of 0 is not confused with "no
            // colour".
            if (THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
                cMP.hascolor = false;
                cMP.color = 0;
            } else {
                cMP.hascolor = true;
                cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
            }
            // PrecioLibre is stored as the raw string, while the other S/N flags below become
            // booleans that are true only for "S".
            cMP.canchangeprice = THECURSOR.getString(THECURSOR.getColumnIndex("PrecioLibre"));
            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Favorito")), "S")) {
                cMP.isfavorito = true;
            } else {
                cMP.isfavorito = false;
            }
            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("HasChildren")), "S")) {
                cMP.haschildren = true;
            } else {
                cMP.haschildren = false;
            }

            cMP.tipo = THECURSOR.getString(THECURSOR.getColumnIndex("Tipo"));
            cMP.tipopack = THECURSOR.getString(THECURSOR.getColumnIndex("TipoPack"));
            cMP.IVA1 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA"));
            cMP.IVA2 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA2"));

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("FuerzaModificadores")), "S")) {
                cMP.modificadoresobligatorios = true;
            } else {
                cMP.modificadoresobligatorios = false;
            }

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("FuerzaSuplementos")), "S")) {
                cMP.suplementosobligatorios = true;
            } else {
                cMP.suplementosobligatorios = false;
            }

            items.add(AddProducto(cMP));
            THECURSOR.moveToNext();
        }

        // The rows are already copied into items, so the cursor and connection can be released
        // before the adapter is shown.
        THECURSOR.close();
        THECURSOR = null;
        VACT.CloseDataConnection();
        VACT.Destroy();
        VACT = null;
    }

    public void setImagesVisibility(boolean valor) {
        imagesVisibility = valor;
    }

    /**
     * Customizable method to close the adapter
     */
    public void Close() {
        // Views are told the data is invalid before the list is emptied; after this getCount
        // returns 0.
        this.notifyDataSetInvalidated();
        items.clear();
    }

    /**
     * Builds the list item for an article
     *
     * @param ARTICULO cArticulo
     * @return cVentaProductosAdapterItemSimple
     */
    public cVentaProductosAdapterItemSimple AddProducto(cPersistArticulos.cArticulo ARTICULO) {
        // The wrapper copies only what a cell draws; the full article goes into ARTICULO so the
        // click callbacks can hand it back.
        cVentaProductosAdapterItemSimple ITEM = new cVentaProductosAdapterItemSimple();
        ITEM.setCodigo(ARTICULO.codigo);
        ITEM.setNombre(ARTICULO.nombre);
        ITEM.setImagen(null);
        ITEM.setHasImage(ARTICULO.hasimage);
        ITEM.setHasColor(ARTICULO.hascolor);
        ITEM.setColor(ARTICULO.color);
        ITEM.ARTICULO = ARTICULO;
        return ITEM;
    }

    /**
     * Standar method
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Standar method
     */
    @Override
    public Object getItem(int position) {
        // Returns the article code string, not the wrapper; use getItemArticulo to get the full
        // article at the same position.
        return items.get(position).getCodigo();
    }

    /**
     * Standar method
     *
     * @param position int
     * @return cArticulo
     */
    public cPersistArticulos.cArticulo getItemArticulo(int position) {
        return items.get(position).ARTICULO;
    }

    /**
     * Standar method
     */
    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change if items is reordered.
        return position;
    }


    /**
     * True on API level 11 (Honeycomb) or higher.
     */
    public static Boolean IsHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : true;
    }

    /**
     * Reads the configuration orientation, where square counts as portrait. When the orientation
     * is undefined it compares the default display's size: for example, 800x1280 gives width <=
     * height, so the result is portrait.
     */
    protected Boolean IsDisplayPortrait() {

        WindowManager wm = (WindowManager) cMain.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (display.getWidth() <= display.getHeight()) {
                return true;
            } else {
                return false;
            }
        } else {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                case Configuration.ORIENTATION_SQUARE:
                    return true;
                default:
                    return false;
            }
        }
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are cast directly, so the list may only hand back views that this adapter
        // created.
        cVentaProductosAdapterItem TAI = (cVentaProductosAdapterItem) convertView;

        if (TAI == null) {
            TAI = (cVentaProductosAdapterItem) infalInflater.inflate(R.layout.productos_item_venta, parent, false);
            // New cells get a fixed height of 140dp converted to pixels, for example 280 px at
            // density 2.0, and wrap their width.
            AbsListView.LayoutParams rprms = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, cMain.context.getResources().getDisplayMetrics()));

            TAI.setLayoutParams(rprms);

        }

        // The same two listener instances are set on every bind; they work out which cell was
        // tapped from the view itself.
        TAI.setClickable(true);
        TAI.setOnClickListener(OCL);
        TAI.setOnLongClickListener(OLCL);

        // Both branches bind the same data; the only difference is the flag passed to
        // ConstructView, which is true when this cell was last bound to a different wrapper (a new
        // cell or one recycled from another position).
        if (TAI.getSimple() != items.get(position)) {
            TAI.setCodigo(items.get(position).getCodigo());
            TAI.setNombre(items.get(position).getNombre());
            TAI.setImagen(items.get(position).getImagen());
            TAI.setSimple(items.get(position));
            TAI.setImagesVisibility(imagesVisibility);
            TAI.ConstructView(true);
        } else {
            TAI.setCodigo(items.get(position).getCodigo());
            TAI.setNombre(items.get(position).getNombre());
            TAI.setImagen(items.get(position).getImagen());
            TAI.setSimple(items.get(position));
            TAI.setImagesVisibility(imagesVisibility);
            TAI.ConstructView(false);
        }

        return TAI;
    }


    /**
     * Reads the code and article from the clicked cell's bound wrapper, so one listener instance
     * serves every cell.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        public void onClick(View view) {
            doOnClick(view, ((cVentaProductosAdapterItem) view).getCodigo(), ((cVentaProductosAdapterItem) view).getSimple().ARTICULO);
        }
    };

    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            doOnLongClick(view, ((cVentaProductosAdapterItem) view).getCodigo(), ((cVentaProductosAdapterItem) view).getSimple().ARTICULO);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    };

    /**
     * Stays null until setOnElementSelected is called; while it is null, doOnClick and
     * doOnLongClick do nothing.
     */
    private OnElementSelected onElementSelected = null;

    public interface OnElementSelected {
        public abstract void onClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO);

        public abstract void onLongClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO);
    }

    public void setOnElementSelected(OnElementSelected value) {
        onElementSelected = value;
    }

    /**
     * Protected so a subclass can react to selections without registering a callback.
     */
    protected void doOnClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO) {
        if (onElementSelected != null) {
            onElementSelected.onClick(sender, codigo, ARTICULO);
        }
    }

    protected void doOnLongClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO) {
        if (onElementSelected != null) {
            onElementSelected.onLongClick(sender, codigo, ARTICULO);
        }
    }

}
