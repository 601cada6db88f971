/*
 * Shows the value families of an article's pack as a list of item views, one per row of
 * t0_PacksValores for the article's TipoPack, in Orden order. The constructor loads the rows once
 * into items; getView then builds a view per row. It highlights the row whose code equals
 * FamiliaSeleccionada and shows each row's completed flag, which setFamiliaCompleted and
 * setFamiliaIncompleted set. A tap is passed to the OnElementSelected listener, then stored as the
 * new selection, and the list is redrawn. A long tap is only passed to the listener.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;

import java.util.ArrayList;

public class cVentaFamiliasPackAdapter extends BaseAdapter {
    LayoutInflater infalInflater;
    private Context mContext;
    gsGenericDataSource VACT;
    Cursor THECURSOR;

    /**
     * Code of the highlighted family; the empty string means none is selected. getView and
     * getSelectedPosition compare it with pBasics.isEquals.
     */
    public String FamiliaSeleccionada = "";

    private OnElementSelected onElementSelected;

    /**
     * The listener is called before FamiliaSeleccionada changes, so during the callback the field
     * still holds the previous selection. notifyDataSetChanged then makes getView repaint every
     * row with the new highlight.
     */
    View.OnClickListener OCL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            doOnClick(v, ((cVentaFamiliasAdapterItem) v).getCodigo());

            FamiliaSeleccionada = ((cVentaFamiliasAdapterItem) v).getCodigo();

            notifyDataSetChanged();
        }
    };

    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        // Returning true marks the long press as handled, so Android does not also fire OCL, and
        // the selection stays unchanged.
        public boolean onLongClick(View v) {

            doOnLongClick(v, ((cVentaFamiliasAdapterItem) v).getCodigo());

            return true;
        }
    };

    /**
     * Filled only by the constructor, in the query's Orden order; positions in this list are the
     * adapter positions.
     */
    private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();

    public ArrayList<cVentaFamiliasAdapterItemSimple> getItems() {
        // Returns the live list, so changes made through it show only after the next
        // notifyDataSetChanged.
        return items;
    }

    public void ResetFamiliaSelected() {
        FamiliaSeleccionada = "";
        notifyDataSetChanged();
    }

    /**
     * Builds an item but does not add it; the constructor adds the result to items. New items
     * start with the completed flag cleared.
     */
    public cVentaFamiliasAdapterItemSimple AddProducto(String codigo, String nombre, byte[] imagen) {
        cVentaFamiliasAdapterItemSimple ITEM = new cVentaFamiliasAdapterItemSimple();
        ITEM.setCodigo(codigo);
        ITEM.setNombre(nombre);
        ITEM.setImagen(imagen);
        ITEM.setIsBiStateChecked(false);

        return ITEM;
    }

    // Constructor
    public cVentaFamiliasPackAdapter(Context context, String Articulo) {
        mContext = context;
        // Looks up the article, reads its TipoPack and loads that pack's values. If no article row
        // matches, items stays empty and getCount returns 0.
        items.clear();

        infalInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

            gds_Familias.GetCursor();
            gds_Familias.GetCursor().moveToFirst();
            // Reads rows until the cursor passes the last one. Images are always null here,
            // matching setNoImage(true) in getView.
            while (!gds_Familias.GetCursor().getCursor().isAfterLast()) {
                items.add(AddProducto(gds_Familias.GetCursor().getString("Codigo"), gds_Familias.GetCursor().getString("Nombre"), null));
                gds_Familias.GetCursor().moveToNext();
            }

            gds_Familias.CloseDataConnection();
            gds_Familias.Destroy();
        }
        gds_Articulos.CloseDataConnection();
        // The article source is closed whether or not it was found; the family source is closed
        // inside the branch.
        gds_Articulos.Destroy();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the family code string, not the item object.
        return items.get(position).getCodigo();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the first item whose code matches the selection, else 0. Example:
     * selection "" with items [A, B] returns 0, the same as when A is selected.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getCount(); i++) {
            if (pBasics.isEquals(FamiliaSeleccionada, items.get(i).getCodigo())) {
                return i;
            }
        }
        return 0;
    }

    public void setFamiliaCompleted(String FAMI) {
        // Every item with that code is flagged, so duplicate codes are all marked.
        // notifyDataSetChanged then redraws their state.
        for (int i = 0; i < getCount(); i++) {
            if (pBasics.isEquals(FAMI, items.get(i).getCodigo())) {
                items.get(i).setIsBiStateChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    public void setFamiliaIncompleted(String FAMI) {
        for (int i = 0; i < getCount(); i++) {
            if (pBasics.isEquals(FAMI, items.get(i).getCodigo())) {
                items.get(i).setIsBiStateChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item view is inflated on every call and convertView is not used.
        // pBasics.isPlus8Inch() true picks familias_pack_item; false picks
        // familias_pack_item_8pulgadas.
        cVentaFamiliasAdapterItem TAI = null;

        if (TAI == null) {
            if (pBasics.isPlus8Inch()) {
                TAI = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_pack_item, parent, false);
            } else {
                TAI = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_pack_item_8pulgadas, parent, false);
            }
        }

        AbsListView.LayoutParams TL = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        TAI.setLayoutParams(TL);

        Boolean isSe = false;

        if (pBasics.isEquals(FamiliaSeleccionada, items.get(position).getCodigo())) {
            TAI.setBackgroundResource(R.drawable.button_familia_drawable_itemselected);
            isSe = true;
        } else {
            TAI.setBackgroundResource(R.drawable.button_familia_drawable);
            isSe = false;
        }

        TAI.setClickable(true);

        TAI.setOnClickListener(OCL);
        TAI.setOnLongClickListener(OLCL);

        TAI.isSe = isSe;
        TAI.setCodigo(items.get(position).getCodigo());
        TAI.setNombre(items.get(position).getNombre());
        TAI.setImagen(items.get(position).getImagen());
        // Gives the view the backing item, presumably for its completed flag. The view is built in
        // two-state, no-image mode, and ConstructView must come after all the setters above.
        TAI.setSimple(items.get(position));
        TAI.setIsBiState(true);
        TAI.setNoImage(true);
        TAI.ConstructView(true);

        return TAI;
    }

    public interface OnElementSelected {
        void onClick(Object sender, Object objectData);

        void onLongClick(Object sender, Object objectData);
    }

    public void setOnElementSelected(OnElementSelected value) {
        onElementSelected = value;
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void doOnClick(Object sender, Object objectData) {
        if (onElementSelected != null) {
            onElementSelected.onClick(sender, objectData);
        }
    }

    protected void doOnLongClick(Object sender, Object objectData) {
        if (onElementSelected != null) {
            onElementSelected.onLongClick(sender, objectData);
        }
    }
}
