/*
 * Builds a paged grid of product tiles for a sales screen inside a LinearLayout supplied by the
 * caller. The first constructor fills the entries from a pack query on the database. The second
 * constructor and MoveToNewFamily fill them from the cached article list of a family, optionally
 * followed by a creator tile. Callers must call setDimensions before setPage or constructPage,
 * because setDimensions creates the cells array that pages fill. From page 2 on, the first cell
 * holds a back arrow, and while more pages follow the last cell holds a forward arrow;
 * processNumPages and getElementPosition both count those reserved cells. Taps on product tiles
 * pass through shared listeners to the OnElementSelected callback.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos.cArticulo;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Holds the entry list, the grid cells and the current page number; every page rebuild reads all
 * three.
 */
public class cVentaProductosTableAdapter {

	/**
	 * Entries in display order; when a creator entry is present it is the last one.
	 */
	private ArrayList<cVentaProductosAdapterItemSimple> items;
    private Context mContext;
    LayoutInflater infalInflater;
    /**
     * Receives clicks, long clicks and creator taps; every dispatch checks it for null, so with no
     * listener set those events are dropped.
     */
    private OnElementSelected onElementSelected;
    /**
     * Handed to each product tile in getView, so it only reaches tiles built after it changes.
     */
    private boolean imagesVisibility=true;

    /**
     * Grid size, used both to build the cells and for all paging arithmetic; 5x5 until
     * setDimensions replaces it.
     */
    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;
    LinearLayout TABLE_LAYOUT;
    /**
     * Flat row-major cell array: index = TABLE_COLUMNS*row + col, so with 5 columns, row 2 col 3
     * is index 13. It stays null until the grid is built.
     */
    LinearLayout[] cells;
    boolean isConstructed = false;
    /**
     * When true, a creator entry is appended after the products.
     */
    public boolean CANCREATE = true;
    /**
     * One-based number of the page currently shown.
     */
    int PAGINA_ACTUAL = 1;

    /**
     * One instance is shared by every product tile; the clicked view must be a
     * cVentaProductosAdapterItem, whose code and article are passed to doOnClick.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pMessage.logDiffTime("getView", "Mouse Press", true);
            doOnClick(v, ((cVentaProductosAdapterItem) v).getCodigo(), ((cVentaProductosAdapterItem) v).getSimple().ARTICULO);
        }
    };

    /**
     * Returns true so the long press is consumed and no ordinary click follows it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v, ((cVentaProductosAdapterItem) v).getCodigo(), ((cVentaProductosAdapterItem) v).getSimple().ARTICULO);
            return true;
        }
    };

    /**
     * Loads the articles linked as pack components of PRODUCTO within group GRUPO, keeping rows
     * with Estado 'A' sorted by Orden; this mode never adds a creator entry.
     */
    public cVentaProductosTableAdapter(Context context, String PRODUCTO, String GRUPO) {
        mContext = context;
        CANCREATE = false;


        items = new ArrayList<cVentaProductosAdapterItemSimple>();
        items.clear();

        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //rellenamos los items

        boolean SHOWPRODUCTIMAGES;
        // Images are shown unless the CAJA/SHOWPRODUCTIMAGES setting equals "N".
        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N")) {
            SHOWPRODUCTIMAGES = false;
        } else {
            SHOWPRODUCTIMAGES = true;
        }

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        // The two queries differ only in whether the Imagen column is fetched, so the image blob
        // is read only when images will be shown.
        if (SHOWPRODUCTIMAGES)
            VACT.setQuery("SELECT A.Codigo, A.Nombre, A.Imagen, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos FROM tm_Articulos A, tm_ArticulosPacks P where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(PRODUCTO) +
                    "' and P.Grupo = '" + pBasics.Normalize(GRUPO) +
                    "' and A.Estado = 'A' order by Orden");
        else
            VACT.setQuery("SELECT A.Codigo, A.Nombre, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos FROM tm_Articulos A, tm_ArticulosPacks P where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(PRODUCTO) +
                    "' and P.Grupo = '" + pBasics.Normalize(GRUPO) +
                    "' and A.Estado = 'A' order by Orden");

        VACT.ActivateDataConnection();

        Cursor THECURSOR = VACT.GetCursor().getCursor();

        // On an empty result isAfterLast is already true, so the loop never runs and items stays
        // empty.
        THECURSOR.moveToFirst();
        while (THECURSOR.isAfterLast() == false) {

            cArticulo cMP = new cArticulo();
            cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
            cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));

            // Only the presence of an image blob is recorded here; AddProducto sets the tile's
            // image itself to null.
            if (SHOWPRODUCTIMAGES) {
                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null) {
                    cMP.hasimage = true;
                } else {
                    cMP.hasimage = false;
                }
            } else {
                cMP.hasimage = false;
            }

            // A null Color means no custom colour: hascolor is false and color is set to 0.
            if (THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
                cMP.hascolor = false;
                cMP.color = 0;
            } else {
                cMP.hascolor = true;
                cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
            }

            cMP.canchangeprice = THECURSOR.getString(THECURSOR.getColumnIndex("PrecioLibre"));

            // Flag columns use "S" for yes; any other value maps to false, and the same rule
            // applies to HasChildren, FuerzaModificadores and FuerzaSuplementos.
            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Favorito")), "S"))
                cMP.isfavorito = true;
            else
                cMP.isfavorito = false;

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("HasChildren")), "S"))
                cMP.haschildren = true;
            else
                cMP.haschildren = false;

            cMP.tipo = THECURSOR.getString(THECURSOR.getColumnIndex("Tipo"));

            cMP.tipopack = THECURSOR.getString(THECURSOR.getColumnIndex("TipoPack"));

            cMP.IVA1 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA"));
            cMP.IVA2 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA2"));

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("FuerzaModificadores")), "S"))
                cMP.modificadoresobligatorios = true;
            else
                cMP.modificadoresobligatorios = false;

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("FuerzaSuplementos")), "S"))
                cMP.suplementosobligatorios = true;
            else
                cMP.suplementosobligatorios = false;

            items.add(AddProducto(cMP));

            THECURSOR.moveToNext();
        }

        // The cursor is closed first, then the data source is closed and destroyed; afterwards
        // only the cArticulo objects built above remain.
        THECURSOR.close();

        VACT.CloseDataConnection();
        VACT.Destroy();

    }

    /**
     * Fills items from the cached article list of FAMILIA. With remade true the cache is refilled
     * through Fill() before reading. If the family has no cached list, items holds only the
     * creator entry or nothing.
     */
    public cVentaProductosTableAdapter(Context context, String FAMILIA, boolean CANCREATE, boolean remade) {
        mContext = context;
        this.CANCREATE = CANCREATE;
        // The "*****" family turns the creator entry off whatever CANCREATE says.
        if (pBasics.isEquals("*****", FAMILIA))
            this.CANCREATE = false;

        items = new ArrayList<cVentaProductosAdapterItemSimple>();
        items.clear();

        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (cPersistFamilias.getArticulos(FAMILIA) != null) {

            if(remade)
                cPersistFamilias.getArticulos(FAMILIA).Fill();

            for (cArticulo AR : cPersistFamilias.getArticulos(FAMILIA).getArticulos()) {
                items.add(AddProducto(AR));
            }
        }

        // Appended after all products, so the creator entry always takes the final position.
        if (this.CANCREATE)
            items.add(AddCreator());
    }


    /**
     * Affects only tiles created after the call; constructPage must run again to apply it to the
     * page on screen.
     */
    public void setImagesVisibility(boolean valor) {
        this.imagesVisibility = valor;
    }


    public ArrayList<cVentaProductosAdapterItemSimple> getItems() {
        return this.items;
    }


    /**
     * Must run before setPage or constructPage, since it creates cells.
     */
    public void setDimensions(int COLS, int ROWS, LinearLayout TABLE_LAYOUT) {
        TABLE_COLUMNS = COLS;
        TABLE_ROWS = ROWS;
        this.TABLE_LAYOUT = TABLE_LAYOUT;

        contructInternalTable();
    }


    /**
     * Loads the entries exactly as the family constructor does but reuses the list, and it neither
     * resets PAGINA_ACTUAL nor redraws. Follow it with a setPage call, typically setPage(1),
     * because the old page number may exceed the new page count.
     */
    public void MoveToNewFamily(String FAMILIA, boolean CANCREATE, boolean remade) {
        this.CANCREATE = CANCREATE;
        if (pBasics.isEquals("*****", FAMILIA))
            this.CANCREATE = false;

        items.clear();

        if (cPersistFamilias.getArticulos(FAMILIA) != null) {

            if(remade)
                cPersistFamilias.getArticulos(FAMILIA).Fill();

            for (cArticulo AR : cPersistFamilias.getArticulos(FAMILIA).getArticulos()) {
                items.add(AddProducto(AR));
            }
        }

        if (this.CANCREATE)
            items.add(AddCreator());
    }


    /**
     * Runs only once (isConstructed). It empties TABLE_LAYOUT, then adds TABLE_ROWS horizontal
     * rows of TABLE_COLUMNS cells each and records every cell in cells.
     */
    private void contructInternalTable() {
        if (!isConstructed) {

            cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

            TABLE_LAYOUT.removeAllViews();
            TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < TABLE_ROWS; i++) {

                LinearLayout LL = new LinearLayout(mContext);
                // Motion event splitting is off, so a multi-touch gesture is not split across
                // neighbouring rows or cells.
                LL.setMotionEventSplittingEnabled(false);
                // A height of 0 with weight 1 gives every row an equal share of the table height.
                LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 1.0f);
                LL.setLayoutParams(LP);
                LL.setWeightSum(TABLE_COLUMNS);
                LL.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < TABLE_COLUMNS; j++) {

                    cells[(TABLE_COLUMNS * i) + j] = new LinearLayout(mContext);
                    cells[(TABLE_COLUMNS * i) + j].setMotionEventSplittingEnabled(false);

                    // Cell padding comes from the SalesProductsSeparation dimension of the current
                    // interface.
                    if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsWithElevation", "")) {
                        int separation = (int) cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsSeparation", "");
                        cells[(TABLE_COLUMNS * i) + j].setPadding(separation, separation, separation, separation);
                    } else {
                        int separation = (int) cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsSeparation", "");
                        cells[(TABLE_COLUMNS * i) + j].setPadding(separation, separation, separation, separation);
                    }

                    // A width of 0 with weight 1, against a weightSum of TABLE_COLUMNS, gives each
                    // cell an equal share of the row width.
                    LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    cells[(TABLE_COLUMNS * i) + j].setLayoutParams(LP1);

                    // From Lollipop on, clipping is disabled so a tile may draw past its bounds
                    // into the cell padding; older versions keep clipping on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cells[(TABLE_COLUMNS * i) + j].setClipToPadding(false);
                        cells[(TABLE_COLUMNS * i) + j].setClipChildren(false);
                    } else {
                        cells[(TABLE_COLUMNS * i) + j].setClipToPadding(true);
                        cells[(TABLE_COLUMNS * i) + j].setClipChildren(true);
                    }

                    LL.addView(cells[(TABLE_COLUMNS * i) + j]);
                }

                TABLE_LAYOUT.addView(LL, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 1.0f));
            }

            // Set only after every row has been added, so later setDimensions calls leave the
            // existing grid in place.
            isConstructed = true;
        }
    }


    /**
     * Counts every entry in items, the creator entry included.
     */
    private int getItemsSize()
    {
        if (CANCREATE==false)
            return items.size();
        else
            return items.size();
    }


    /**
     * Returns one page when all entries fit the grid at once, because then no cell is given up to
     * arrows; otherwise processNumPages accounts for the arrows. Returns 0 only when items is
     * null.
     */
    public int getNumPages() {

        int NUM_MAX = TABLE_COLUMNS * TABLE_ROWS;

        if (items != null)
            if (getItemsSize() <= NUM_MAX)
                return 1;
            else
                return processNumPages(NUM_MAX, getItemsSize());
        else
            return 0;
    }


    /**
     * Adds page capacity until the entries are covered. The first page holds PAGE_SIZE-1 items
     * because its last cell is the next arrow, and each later page holds PAGE_SIZE-2. The loop
     * stops at TOTAL-1 because the final page shows an item in its last cell. Example with 25
     * cells: 48 items give 0→24→47, so 2 pages; 49 items need a third page.
     */
    private int processNumPages(int PAGE_SIZE, int TOTAL_ELEMENTOS) {

        int COUNT_ELEMENTOS = 0;
        int NUM_PAGES = 0;

        while (COUNT_ELEMENTOS < TOTAL_ELEMENTOS - 1) {

            if (COUNT_ELEMENTOS == 0)
                COUNT_ELEMENTOS += PAGE_SIZE - 1;
            else
                COUNT_ELEMENTOS += PAGE_SIZE - 2;

            NUM_PAGES++;
        }

        return NUM_PAGES;
    }


    /**
     * The value is stored without a range check and the page is rebuilt; nextPage and previousPage
     * keep it within 1..getNumPages.
     */
    public void setPage(int nPage) {

        PAGINA_ACTUAL = nPage;

        Log.d("setPage", "Construyendo ... " + nPage);
        constructPage();
    }


    public int getCurrentPage() {
        return PAGINA_ACTUAL;
    }


    public void nextPage() {
        if (PAGINA_ACTUAL < getNumPages()) {
            setPage(PAGINA_ACTUAL + 1);
        }
    }


    public void previousPage() {
        if (PAGINA_ACTUAL > 1) {
            setPage(PAGINA_ACTUAL - 1);
        }
    }


    /**
     * Requires cells from setDimensions. It empties every cell, then fills row by row. Cell (0,0)
     * shows the back arrow after page 1, the last cell shows the next arrow while more pages
     * follow, and every other cell shows the entry that getElementPosition maps it to, or an empty
     * filler past the end of items.
     */
    public void constructPage() {
        Log.d("PRODUCTOSTABLE", "ContructPage()");

        for (int ii = 0; ii < TABLE_COLUMNS * TABLE_ROWS; ii++) {
            if (cells[ii] != null) {

                // A Future stored as a cell's tag is cancelled before the cell is cleared, so work
                // tied to the previous page is stopped.
                if (cells[ii].getTag() != null) {
                    ((Future) cells[ii].getTag()).cancel(true);
                }

                cells[ii].removeAllViews();
            }
        }

        // With no entries every cell stays empty, and no arrows are shown either.
        if (items != null)
            if (getItemsSize() > 0) {

                for (int i = 0; i < TABLE_ROWS; i++) {
                    for (int j = 0; j < TABLE_COLUMNS; j++) {
                        //ROW=i, COL=j

                        if ((i == 0) && (j == 0)) //PRIMER ITEM -> PAGE_DOWN
                        {
                            // On page 1 the first cell is an ordinary item slot.
                            if (PAGINA_ACTUAL > 1)
                                cells[(TABLE_COLUMNS * i) + j].addView(getPreviousView());
                            else {

                                if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
                                    getViewThreaded(cells[(TABLE_COLUMNS * i) + j], getElementPosition(PAGINA_ACTUAL, i, j));
                                else
                                    cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
                            }
                        } else if ((i == TABLE_ROWS - 1) && (j == TABLE_COLUMNS - 1)) //ULTIMO ITEM -> PAGE_UP
                        {
                            // On the last page the final cell becomes an ordinary slot, which is
                            // why a last page holds one more item than a middle page.
                            if (PAGINA_ACTUAL < getNumPages())
                                cells[(TABLE_COLUMNS * i) + j].addView(getNextView());
                            else {
                                if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
                                    getViewThreaded(cells[(TABLE_COLUMNS * i) + j], getElementPosition(PAGINA_ACTUAL, i, j));
                                else
                                    cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
                            }
                        } else {
                            if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
                                getViewThreaded(cells[(TABLE_COLUMNS * i) + j], getElementPosition(PAGINA_ACTUAL, i, j));
                            else
                                cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
                        }
                    }
                }
            }
    }


    /**
     * Uses the same cell layout as constructPage, but it adds tiles directly through getView and
     * does not cancel tag Futures before clearing.
     */
    public void constructPage_old() {
        for (int ii = 0; ii < TABLE_COLUMNS * TABLE_ROWS; ii++) {
            if (cells[ii] != null)
                cells[ii].removeAllViews();
        }

        if (items != null)
            if (getItemsSize() > 0) {

                for (int i = 0; i < TABLE_ROWS; i++) {
                    for (int j = 0; j < TABLE_COLUMNS; j++) {
                        //ROW=i, COL=j

                        if ((i == 0) && (j == 0)) //PRIMER ITEM -> PAGE_DOWN
                        {
                            if (PAGINA_ACTUAL > 1)
                                cells[(TABLE_COLUMNS * i) + j].addView(getPreviousView());
                            else {
                                if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
                                    cells[(TABLE_COLUMNS * i) + j].addView(getView(getElementPosition(PAGINA_ACTUAL, i, j)));
                                else
                                    cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
                            }
                        } else if ((i == TABLE_ROWS - 1) && (j == TABLE_COLUMNS - 1)) //ULTIMO ITEM -> PAGE_UP
                        {
                            if (PAGINA_ACTUAL < getNumPages())
                                cells[(TABLE_COLUMNS * i) + j].addView(getNextView());
                            else {
                                if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
                                    cells[(TABLE_COLUMNS * i) + j].addView(getView(getElementPosition(PAGINA_ACTUAL, i, j)));
                                else
                                    cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
                            }
                        } else {
                            if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
                                cells[(TABLE_COLUMNS * i) + j].addView(getView(getElementPosition(PAGINA_ACTUAL, i, j)));
                            else
                                cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
                        }
                    }
                }
            }
    }


    /**
     * On page 1, cells map straight to indexes. Later pages skip the PAGE_SIZE-1 items of page 1
     * and PAGE_SIZE-2 items for each middle page, then subtract one because cell 0 is the back
     * arrow. Example on a 5x5 grid, page 3, row 0, col 1: 24 + 23 + 1 - 1 = 47. The index computed
     * for cell (0,0) on later pages is never used, since that cell holds the arrow.
     */
    public int getElementPosition(int _PAGINA, int _ROW, int _COL) {

        if (_PAGINA == 1)
            return ((TABLE_COLUMNS * _ROW) + _COL);
        else
            return ((TABLE_COLUMNS * TABLE_ROWS)
                    - 1
                    + ((_PAGINA - 2) * ((TABLE_COLUMNS * TABLE_ROWS) - 2))
                    + ((TABLE_COLUMNS * _ROW) + _COL)
                    - 1);
    }


    /**
     * Only empties items; tiles already placed in cells remain until constructPage runs again.
     */
    public void Close() {
        items.clear();
    }


    /**
     * Wraps an article in a grid entry: the image starts null while the has-image flag is copied,
     * and the article is kept in ARTICULO for the click callbacks.
     */
    public cVentaProductosAdapterItemSimple AddProducto(cArticulo ARTICULO) {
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
     * Builds an entry marked by the sentinel code that IsCreator checks. Its ARTICULO is null, so
     * getView renders it through getCreateView rather than as a product tile.
     */
    public cVentaProductosAdapterItemSimple AddCreator() {
        cVentaProductosAdapterItemSimple ITEM = new cVentaProductosAdapterItemSimple();
        ITEM.setCodigo("=!=!CREATOR!=!=");
        ITEM.setNombre("");
        ITEM.setImagen(null);
        ITEM.setHasImage(false);
        ITEM.setHasColor(false);
        ITEM.setColor(0);
        ITEM.ARTICULO = null;
        return ITEM;
    }


    /**
     * A null entry is never treated as the creator.
     */
    private boolean IsCreator(cVentaProductosAdapterItemSimple ITEM) {
        if ((ITEM == null)) return false;
        return pBasics.isEquals("=!=!CREATOR!=!=", ITEM.getCodigo());
    }


    public int getCount() {
        return items.size();
    }


    /**
     * Returns the entry's code rather than the entry itself.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }


    public cArticulo getItemArticulo(int position) {
        return items.get(position).ARTICULO;
    }

    /**
     * The id is simply the position.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * True on API level 11 or later.
     */
    public static Boolean IsHoneycomb() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            return false;
        else
            return true;
    }


    /**
     * Blank view placed in cells past the end of items.
     */
    public View getEmptyView() {
        return new LinearLayout(mContext);
    }


    /**
     * Builds the back-arrow tile; tapping it calls previousPage, which rebuilds the whole page.
     */
    public View getPreviousView() {
        LinearLayout LL = new LinearLayout(mContext);
        TableLayout.LayoutParams TL = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LL.setLayoutParams(TL);
        LL.setGravity(Gravity.CENTER);

        ImageView IV = new ImageView(mContext);
        IV.setImageResource(R.drawable.page_prev);
        LL.addView(IV);

        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        // StateListDrawable uses the first state set that matches, so the pressed and focused
        // entries must come before the empty set, which matches every state.
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[]{android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[]{}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));

        LL.setBackgroundDrawable(states);

        return LL;
    }


    /**
     * Builds the forward-arrow tile, which calls nextPage on tap and uses the same state
     * background as the back arrow.
     */
    public View getNextView() {
        LinearLayout LL = new LinearLayout(mContext);
        TableLayout.LayoutParams TL = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LL.setLayoutParams(TL);
        LL.setGravity(Gravity.CENTER);

        ImageView IV = new ImageView(mContext);
        IV.setImageResource(R.drawable.page_next);
        LL.addView(IV);

        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[]{android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[]{}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));


        LL.setBackgroundDrawable(states);

        return LL;
    }

    /**
     * Builds the tile for the creator entry; tapping it calls onCreateClick with a null sender
     * rather than the view.
     */
    public View getCreateView() {
        LinearLayout LL = new LinearLayout(mContext);
        TableLayout.LayoutParams TL = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LL.setLayoutParams(TL);
        LL.setGravity(Gravity.CENTER);

        ImageView IV = new ImageView(mContext);
        IV.setImageResource(R.drawable.page_new);
        LL.addView(IV);

        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onElementSelected != null)
                    onElementSelected.onCreateClick(null);
            }
        });

        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[]{android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[]{}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));


        LL.setBackgroundDrawable(states);

        return LL;
    }

    /**
     * Chooses the listener style in getView_old: true uses the plain click listeners, false uses
     * the hand-built touch handler.
     */
    public boolean isFastEnough() {
        return true;
    }


    /**
     * Builds the tile on the calling thread and appends it to the cell immediately.
     */
    public void getViewThreaded(final LinearLayout finalView, final int position) {
        finalView.addView(getView(position));
    }


    /**
     * Creates a new tile on every call; position must lie within items. Creator entries get
     * getCreateView, and products get a cVentaProductosAdapterItem wired to the shared listeners
     * and filled from the entry at position.
     */
    public View getView(final int position) {


        View finalView = null;

        if (IsCreator(items.get(position))) {
            finalView = getCreateView();
        } else {

            cVentaProductosAdapterItem item = new cVentaProductosAdapterItem(mContext);
            finalView = item;

            LinearLayout.LayoutParams TL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(TL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);

            item.setClickable(true);
            item.setOnClickListener(OCL);
            item.setOnLongClickListener(OLCL);
            item.setUnitsState(true);

            // Both branches bind the same data and differ only in the ConstructView argument: true
            // when the tile is not yet bound to this entry, false when it already is.
            if (item.getSimple() != items.get(position))
            {
                item.setCodigo(items.get(position).getCodigo());
                item.setNombre(items.get(position).getNombre());
                item.setImagen(items.get(position).getImagen());
                item.setSimple(items.get(position));
                item.setImagesVisibility(imagesVisibility);
                item.ConstructView(true);
            }
            else
            {
                item.setCodigo(items.get(position).getCodigo());
                item.setNombre(items.get(position).getNombre());
                item.setImagen(items.get(position).getImagen());
                item.setSimple(items.get(position));
                item.setImagesVisibility(imagesVisibility);
                item.ConstructView(false);
            }

        }

        return finalView;
    }


    /**
     * Inflates productos_item_venta_hello as the tile and gives it full-size layout params,
     * without binding data or listeners; creator entries still go to getCreateView.
     */
    public View getView_(final int position) {


        View finalView = null;

        if (IsCreator(items.get(position))) {
            finalView = getCreateView();
        } else {

            int RRR = 0;

            cVentaProductosAdapterItem item = null;
            finalView = item;

            RRR = cInterface.getLayoutElementAsResource(cMain.currentPragma.PRAGMAKIND, "productos_item_venta", "");


            if (finalView == null) {
                if (1==0) {

                } else {
                    item = (cVentaProductosAdapterItem) infalInflater.inflate(R.layout.productos_item_venta_hello, null, false);
                    finalView = item;
                }
            }

            TableLayout.LayoutParams TL = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(TL);


        }
        return finalView;
    }


    /**
     * Reuses convertView when one is given; otherwise it inflates into parent the
     * productos_item_venta layout of the current interface, then binds the entry at position.
     */
    public View getView_old(final int position, View convertView, ViewGroup parent) {

        View finalView = null;

        if (IsCreator(items.get(position))) {
            finalView = getCreateView();
        } else {

            // reuse views
            cVentaProductosAdapterItem item = (cVentaProductosAdapterItem) convertView;
            finalView = item;
            int RRR = cInterface.getLayoutElementAsResource(cMain.currentPragma.PRAGMAKIND, "productos_item_venta", "");
            if (finalView == null) {
                item = (cVentaProductosAdapterItem) infalInflater.inflate(RRR, parent, false);
                finalView = item;
            }

            TableLayout.LayoutParams TL = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(TL);

            // With isFastEnough true the shared listeners are attached; otherwise a touch listener
            // detects click and long click by hand.
            if (isFastEnough()) {
                item.setClickable(true);
                item.setOnClickListener(OCL);
                item.setOnLongClickListener(OLCL);
            } else {
                item.setClickable(false);
                item.setOnTouchListener(new View.OnTouchListener() {

                    private boolean longClickFired = false;
                    private Thread interruptor;
                    private float mLastTouchX = 0;
                    private float mLastTouchY = 0;
                    private float mPriX = 0;
                    private float mPriY = 0;
                    private float mPosX = 0;
                    private float mPosY = 0;
                    private int mActivePointerId = -1;
                    private boolean isScrolling = false;
                    private static final int INVALID_POINTER_ID = -1;


                    @Override
                    public boolean onTouch(final View v, MotionEvent ev) {

                        // On ACTION_DOWN the tile shows as pressed at once and a one-second timer
                        // thread starts; unless interrupted, the timer posts the long click to the
                        // view.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                            ((cVentaProductosAdapterItem) v).setPressed();

                            final float x = ev.getX();
                            final float y = ev.getY();

                            // Remember where we started (for dragging)
                            mLastTouchX = x;
                            mLastTouchY = y;
                            mPriX = x;
                            mPriY = y;
                            // Save the ID of this pointer (for dragging)
                            mActivePointerId = ev.getPointerId(0);

                            isScrolling = false;

                            // Fires the long click after one second unless interrupted
                            interruptor = new Thread() {
                                public void run() {
                                    try {
                                        sleep(1000);
                                        // The flag is also checked after the sleep, so an
                                        // interrupt arriving just after the sleep ends still
                                        // suppresses the long click.
                                        if (!isInterrupted()) {
                                            Log.d("THREAD", "LAUNCHED");
                                            longClickFired = true;
                                            isScrolling = false;

                                            // post moves the unpress and the OLCL call onto the
                                            // view's thread, since the timer runs on its own
                                            // thread.
                                            v.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((cVentaProductosAdapterItem) v).setUnpressed();
                                                    OLCL.onLongClick(v);
                                                }
                                            });
                                        }
                                    } catch (InterruptedException e) {}
                                }
                            };

                            // Reset before the timer starts, so a long click fired by an earlier
                            // press cannot block the click for this one.
                            longClickFired = false;
                            interruptor.start();

                            return true;
                        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                            // Cancel stops the timer so no long click fires, and it sends no
                            // click.
                            if (interruptor != null)
                                interruptor.interrupt();

                            ((cVentaProductosAdapterItem) v).setUnpressed();
                            isScrolling = false;
                            return true;
                        } else if (ev.getAction() == MotionEvent.ACTION_UP) {

                            // A click fires on release only if the timer has not already fired the
                            // long click; the pressed look is cleared 50 ms later.
                            if (!longClickFired) {

                                if (interruptor != null)
                                    interruptor.interrupt();

                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((cVentaProductosAdapterItem) v).setUnpressed();
                                    }
                                }, 50);


                                OCL.onClick(v);
                                isScrolling = false;
                            }

                            return true;
                        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

                            Log.d("onTouch()", "MOVE EVENT CATCH ... " + ev.getAction());

                            // Movement is measured on the pointer recorded at ACTION_DOWN.
                            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                            final float x = ev.getX(pointerIndex);
                            final float y = ev.getY(pointerIndex);

                            // Moving 25 pixels or more from the start point on either axis counts
                            // as scrolling: starting at x=100, x=125 trips it and x=110 does not.
                            // Once scrolling, the timer is stopped, the press is cleared once, and
                            // false leaves the event unconsumed.
                            if (((mPriX <= (x - 25)) || (mPriY <= (y - 25)) || (mPriX >= (x + 25)) || (mPriY >= (y + 25)))
                                    || isScrolling==true) {

                                if (interruptor != null)
                                    interruptor.interrupt();

                                if (!isScrolling)
                                {

                                    isScrolling = true;
                                    ((cVentaProductosAdapterItem) v).setUnpressed();
                                }

                                return false;
                            } else {
                                return true;
                            }

                        } else {
                            ((cVentaProductosAdapterItem) v).setUnpressed();
                            // Any other action clears the pressed look and is left unconsumed.
                            return false;
                        }
                    }
                });
            }


            // Binds the entry the same way as getView.
            if (item.getSimple() != items.get(position)) {
                item.setCodigo(items.get(position).getCodigo());
                item.setNombre(items.get(position).getNombre());
                item.setImagen(items.get(position).getImagen());
                item.setSimple(items.get(position));
                item.setImagesVisibility(imagesVisibility);
                item.ConstructView(true);
            } else {
                item.setCodigo(items.get(position).getCodigo());
                item.setNombre(items.get(position).getNombre());
                item.setImagen(items.get(position).getImagen());
                item.setSimple(items.get(position));
                item.setImagesVisibility(imagesVisibility);
                item.ConstructView(false);
            }
        }

        return finalView;
    }


    /**
     * Holds one listener at a time; a new value replaces the previous one.
     */
    public void setOnElementSelected(OnElementSelected value) {
        onElementSelected = value;
    }


    /**
     * onClick and onLongClick receive the tapped tile, its code and its article; onCreateClick
     * receives a null sender from getCreateView.
     */
    public interface OnElementSelected {
        public abstract void onClick(Object sender, Object codigo, cArticulo ARTICULO);

        public abstract void onLongClick(Object sender, Object codigo, cArticulo ARTICULO);

        public abstract void onCreateClick(Object sender);
    }


    /**
     * Called by OCL; it does nothing when no listener is set.
     */
    protected void doOnClick(Object sender, Object codigo, cArticulo ARTICULO) {
        if (onElementSelected != null)
            onElementSelected.onClick(sender, codigo, ARTICULO);
    }


    /**
     * Called by OLCL, and by the touch timer in getView_old; it does nothing when no listener is
     * set.
     */
    protected void doOnLongClick(Object sender, Object codigo, cArticulo ARTICULO) {
        if (onElementSelected != null)
            onElementSelected.onLongClick(sender, codigo, ARTICULO);
    }


}
