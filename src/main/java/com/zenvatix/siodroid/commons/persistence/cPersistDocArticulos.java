/*
 * Loads into an in-memory list the active rows of tm_Articulos for one family code that have
 * ControlaStock S, Tipo 1 or 3 and no PerteneceA, keeping each row only if it passes a filter
 * built from a class code, a supplier code and an all flag. Initialize stores the filter and calls
 * Fill, and the getters reload lazily whenever the list is null. getPosition and getNombre search
 * that list by code. generateArticulo builds a single cArticulo by code without using the list.
 * Each cArticulo can refresh its stock figures on a background thread and reports changes through
 * an optional listener.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;
import java.util.Date;

public class cPersistDocArticulos {

    /**
     * Replaces the filter and creates a new list before loading, whereas calling Fill alone
     * re-runs the query with the filter already stored.
     */
    public void Initialize(String pfamilia, String pclase, String panalitica, boolean ptodos) {
        this.familia = pfamilia;
        this.clase = pclase;
        this.analitica = panalitica;
        this.todos = ptodos;

        this.Articulos = new ArrayList<cArticulo>();

        this.Fill();
    }

    // Doubles single quotes so the value can be embedded in an SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void Fill() {

        if (this.Articulos == null) this.Articulos = new ArrayList<cArticulo>();

        this.Articulos.clear();

        //Definimos si mostrar imágenes o no
        String CONFMOSTRARIMAGEN = gsConfigData.GetConfig("CAJA", "SHOWPRODUCTDOCIMAGES");
        boolean SHOWPRODUCTIMAGES = true;
        // Only a setting matching N turns images off, so any other value keeps them on.
        if (pBasics.isEquals(CONFMOSTRARIMAGEN, "N")) SHOWPRODUCTIMAGES = false;

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");

        // The two queries differ only in the Imagen column, so the blob is not read when images
        // are hidden, and hasimage is then forced to false below.
        if (SHOWPRODUCTIMAGES)
            VACT.setQuery("SELECT Codigo, Nombre, Imagen, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification from tm_Articulos where Estado='A' and ControlaStock='S' and (Tipo='1' or Tipo='3') and (PerteneceA is null or PerteneceA = '') and Familia = '" + escapeSql(familia) + "' order by Orden, Nombre");
        else
            VACT.setQuery("SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification from tm_Articulos where Estado='A' and ControlaStock='S' and (Tipo='1' or Tipo='3') and (PerteneceA is null or PerteneceA = '') and Familia = '" + escapeSql(familia) + "' order by Orden, Nombre");

        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop runs
        // zero times and the list stays empty.
        THECURSOR.moveToFirst();
        while (!THECURSOR.isAfterLast()) {

            //Si todos viene a true siempre lo añadiremos
            boolean CANINSERT = false;

            if (todos)
                CANINSERT = true;
            else {
                if (pBasics.isEquals("PP", clase))
                    CANINSERT = true;
                if (pBasics.isEquals("IN", clase))
                    CANINSERT = true;
                if (pBasics.isEquals("PC", clase) || pBasics.isEquals("AC", clase)) {
                    if (pBasics.isNotNullAndEmpty(analitica)) {

                        // For PC and AC these two lookups run once for every row the query
                        // returns, not once per load.
                        ContentValues PROVEEDOR = cDocumento.GetProveedorByCodigo(analitica);
                        if (PROVEEDOR != null) {

                            ContentValues CV = cDocumento.GetPrecioArticuloRow(PROVEEDOR.getAsString("Tarifa"), THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                            if (CV != null) {
                                // Example: an Importe of 0 leaves the row out, while an Importe of
                                // 2.5 keeps it.
                                if (CV.getAsFloat("Importe") != 0) {

                                    CANINSERT = true;

                                }
                            }

                        }
                    }
                }
            }

            if (CANINSERT) {
                cArticulo cMP = new cArticulo();


                cMP.clase = clase;

                cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
                cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));

                if (SHOWPRODUCTIMAGES) {
                    // Only whether the blob is non-null is recorded; the image bytes are not kept
                    // in the cArticulo.
                    if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) == null)
                        cMP.hasimage = false;
                    else
                        cMP.hasimage = true;
                } else
                    cMP.hasimage = false;


                // A null Color gives hascolor false and color 0, so callers must check hascolor
                // rather than read 0 as a real colour.
                if (THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
                    cMP.hascolor = false;
                    cMP.color = 0;
                } else {
                    cMP.hascolor = true;
                    cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
                }

                // PrecioLibre stays as the raw string, while Favorito and the other flags below
                // become booleans that are true only for S.
                cMP.canchangeprice = THECURSOR.getString(THECURSOR.getColumnIndex("PrecioLibre"));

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

                if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Balanza")), "S"))
                    cMP.haspeso = true;
                else
                    cMP.haspeso = false;

                cMP.unidadcodigo = THECURSOR.getString(THECURSOR.getColumnIndex("UnidadCodigo"));
                cMP.unidadvalor = THECURSOR.getFloat(THECURSOR.getColumnIndex("UnidadValor"));

                cMP.ageverification = THECURSOR.getString(THECURSOR.getColumnIndex("AgeVerification"));

                // The stock fields keep their defaults until FillStocksInfo finishes on its own
                // thread.
                cMP.isstockinfoupgraded = false;

                this.Articulos.add(cMP);

            }

            THECURSOR.moveToNext();

        }
        // The cursor is closed before the connection is closed and destroyed.
        THECURSOR.close();

        VACT.CloseDataConnection();
        VACT.Destroy();

    }

    public ArrayList<cArticulo> getArticulos() {
        if (this.Articulos == null) this.Initialize(this.familia, this.clase, this.analitica, this.todos);
        return this.Articulos;
    }

    public int getLength() {
        if (this.Articulos == null) this.Initialize(this.familia, this.clase, this.analitica, this.todos);
        return (this.Articulos == null) ? 0 : this.Articulos.size();
    }

    /**
     * Set only by Initialize. familia goes into the query, clase picks the row filter and is
     * copied into each cArticulo, and analitica is used only when clase is PC or AC.
     */
    private String clase;
    private String familia;
    private String analitica;
    private boolean todos;
    /**
     * Null until the first load, after which Fill refills the same list in place, so a reference
     * returned by getArticulos sees later reloads.
     */
    private ArrayList<cArticulo> Articulos = null;

    /**
     * Linear scan that returns the first index whose codigo matches, or -1; a duplicate code
     * resolves to the earliest row in Orden, Nombre order.
     */
    public int getPosition(String codigo) {

        if (this.Articulos == null)
            this.Initialize(this.familia, this.clase, this.analitica, this.todos);

        if (this.Articulos != null) {
            for (int i = 0; i < this.Articulos.size(); i++) {
                if (pBasics.isEquals(codigo, this.Articulos.get(i).codigo)) return i;
            }
            return -1;
        } else {
            return -1;
        }

    }

    public String getNombre(String codigo) {
        int pos = this.getPosition(codigo);
        // An unknown code gives an empty string, not null.
        return (pos > -1) ? this.Articulos.get(pos).nombre : "";
    }

    /**
     * Reads one tm_Articulos row by Codigo with no status, type, family or stock filter, and
     * returns null when no row matches. Unlike Fill, it also reads PerteneceA and leaves
     * isstockinfoupgraded false.
     */
    public static cArticulo generateArticulo(String codigo, String clase) {

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");

        //ATENCION DE MOMENTO NO CARGA LA IMAGEN
        VACT.setQuery("SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, PerteneceA, Balanza, UnidadCodigo, UnidadValor, AgeVerification from tm_Articulos where Codigo = '" + escapeSql(codigo) + "'");

        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();

        cArticulo cMP = null;

        // Only the first row is used if several rows share the code.
        if (THECURSOR.getCount() > 0) {

            THECURSOR.moveToFirst();

            cMP = new cArticulo();

            cMP.clase = clase;

            cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
            cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));

            cMP.hasimage = false;

            if (THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
                cMP.hascolor = false;
                cMP.color = 0;
            } else {
                cMP.hascolor = true;
                cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
            }

            cMP.canchangeprice = THECURSOR.getString(THECURSOR.getColumnIndex("PrecioLibre"));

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

            cMP.pertenecea = THECURSOR.getString(THECURSOR.getColumnIndex("PerteneceA"));

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Balanza")), "S"))
                cMP.haspeso = true;
            else
                cMP.haspeso = false;

            cMP.unidadcodigo = THECURSOR.getString(THECURSOR.getColumnIndex("UnidadCodigo"));
            cMP.unidadvalor = THECURSOR.getFloat(THECURSOR.getColumnIndex("UnidadValor"));

            cMP.ageverification = THECURSOR.getString(THECURSOR.getColumnIndex("AgeVerification"));

        }
        THECURSOR.close();

        VACT.CloseDataConnection();
        VACT.Destroy();

        return cMP;

    }


    /**
     * Holds one row's values plus stock figures that are filled in later; its fields are public
     * and are written directly by Fill and generateArticulo.
     */
    public static class cArticulo {

        public static interface OnCacheArticuloListener {
            public void onStockInfoUpgraded(cArticulo ARTICULO);

            public void onProducUseInfoUpgraded(cArticulo ARTICULO);
        }

        /**
         * Optional; while it is null, stock refreshes and in-use changes notify no one.
         */
        public OnCacheArticuloListener onCacheArticuloListener;

        // Setter
        public void setOnCacheArticuloListener(OnCacheArticuloListener lstner) {
            this.onCacheArticuloListener = lstner;
        }

        public String codigo;
        public String nombre;
        public String clase;
        public boolean hasimage;
        public boolean hascolor;
        public int color;
        public String canchangeprice;
        public boolean isfavorito;
        public boolean haschildren;

        public String tipo;
        public String tipopack;

        public String IVA1;
        public String IVA2;

        public boolean suplementosobligatorios;
        public boolean modificadoresobligatorios;

        public String pertenecea;

        public boolean haspeso;

        public String unidadcodigo;
        public Float unidadvalor;

        public String ageverification;

        /**
         * StockChecker writes these four fields from a background thread, and it sets
         * isstockinfoupgraded only after writing the other three.
         */
        public boolean isstockinfoupgraded = false;
        public Date fechaultimodoc = null;
        public Float udvendidas = Float.valueOf(0);
        public Float stockactual = Float.valueOf(0);

        /**
         * Changed only through setProductIsInUse, so every change goes through the listener check.
         */
        private boolean productinuse = false;

        /**
         * Returns at once, and each call starts its own thread, so repeated calls run their
         * lookups side by side.
         */
        public void FillStocksInfo() {

            StockChecker THECHECKER = new StockChecker(this);
            Thread THETHREAD = new Thread(THECHECKER);
            THETHREAD.start();

        }

        class StockChecker implements Runnable {

            cArticulo mArticulo = null;
            String clase = "";

            public StockChecker(cArticulo ARTICULO) {
                this.mArticulo = ARTICULO;
                // clase is captured when the checker is built, so a later change to the article's
                // clase does not affect a run already started.
                this.clase = this.mArticulo.clase;
            }

            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                if (mArticulo != null) {

                    // The order of these calls matters: the sales total counts from
                    // fechaultimodoc, so that date must be fetched before GetVentasAfterDate.
                    mArticulo.stockactual = cDocumento.GetArticuloStock(mArticulo.codigo);
                    mArticulo.fechaultimodoc = cDocumento.GetLastDocumentoDate(mArticulo.codigo, this.clase);
                    mArticulo.udvendidas = cDocumento.GetVentasAfterDate(mArticulo.codigo, mArticulo.fechaultimodoc);

                    mArticulo.isstockinfoupgraded = true;

                    // The listener updates views, so it is called on the main thread.
                    if (mArticulo.onCacheArticuloListener != null)
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mArticulo.onCacheArticuloListener.onStockInfoUpgraded(mArticulo);
                            }
                        });

                }

            }

        }

        /**
         * Copies the shared fields into a new cPersistArticulos.cArticulo; clase, the stock
         * figures, the listener and the in-use state are not carried over.
         */
        public cPersistArticulos.cArticulo getTicketFormat() {

            cPersistArticulos.cArticulo CONV = new cPersistArticulos.cArticulo();

            CONV.codigo = this.codigo;
            CONV.nombre = this.nombre;
            CONV.hasimage = this.hasimage;
            CONV.color = this.color;
            CONV.hascolor = this.hascolor;
            CONV.canchangeprice = this.canchangeprice;
            CONV.isfavorito = this.isfavorito;
            CONV.haschildren = this.haschildren;

            CONV.tipo = this.tipo;
            CONV.tipopack = this.tipopack;
            CONV.IVA1 = this.IVA1;
            CONV.IVA2 = this.IVA2;

            CONV.suplementosobligatorios = this.suplementosobligatorios;
            CONV.modificadoresobligatorios = this.modificadoresobligatorios;
            CONV.pertenecea = this.pertenecea;

            CONV.haspeso = this.haspeso;
            CONV.unidadcodigo = this.unidadcodigo;
            CONV.unidadvalor = this.unidadvalor;

            CONV.ageverification = this.ageverification;

            return CONV;

        }

        public boolean getProductIsInUse() {

            return this.productinuse;

        }

        public void setProductIsInUse(boolean value) {

            // The listener fires only when the value actually changes, and it runs on the caller's
            // thread, unlike the stock update, which is posted to the main thread.
            if (value != this.productinuse) {

                this.productinuse = value;

                if (this.onCacheArticuloListener != null) {
                    this.onCacheArticuloListener.onProducUseInfoUpgraded(this);
                }

            }

        }

    }

}
