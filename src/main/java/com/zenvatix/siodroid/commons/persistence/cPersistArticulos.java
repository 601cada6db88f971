/*
 * Loads articles from the tm_Articulos table into cArticulo objects, either for one family or,
 * when the family is "*****", for the favourites, and offers lookups by code over the loaded list.
 * Fill picks one of four queries based on the CAJA/SHOWPRODUCTIMAGES setting and the family, then
 * maps each row to a cArticulo, turning "S"-style flag columns into booleans. generateArticulo
 * does the same mapping statically for a single code. The getters load the list lazily when it is
 * still null. Each cArticulo can refresh its current stock in the background: FillStocksInfo
 * submits a StockChecker, which for stock-controlled articles runs a cCommGetStock task and then
 * stores the result minus adescontar and notifies the article's listener.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.DefaultExecutorSupplier;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.syncro.syArticulos;

import java.util.ArrayList;

public class cPersistArticulos {
	
    /**
     * Family code used to filter the query; the value "*****" switches the filter to Favorito='S'
     * instead of a family match.
     */
    private String					familia;
    /**
     * Stays null until Initialize or Fill runs; the getters treat null as "not loaded yet" and
     * load it with the current familia.
     */
    private ArrayList<cArticulo> Articulos = null;

    public cPersistArticulos() {
    	
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Stores the family and starts a fresh list before Fill, so any list returned earlier by
     * getArticulos is no longer the one being filled.
     */
    public void Initialize(String pFamilia) {

        familia = pFamilia;
    	
        Articulos = new ArrayList<cArticulo>();
        
        Fill();
    }

    /**
     * Clears and reloads the list in place, so calling it again refreshes the articles for the
     * same familia.
     */
    public void Fill() {

        if (Articulos == null)
            Articulos = new ArrayList<cArticulo>();
        
        Articulos.clear();

        boolean SHOWPRODUCTIMAGES;

        // Images stay enabled unless the setting equals "N".
        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N"))
            SHOWPRODUCTIMAGES = false;
        else
            SHOWPRODUCTIMAGES = true;
        
        cArticulo cMP = new cArticulo();
        cMP.codigo = "*****";
        cMP.nombre = cCore.getMasterLanguageString("Favoritos");
        cMP = null;

        String ARTICULOSQUERY = "";

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");

        // The image variants differ only in selecting Imagen. The blob is read later only under
        // the same flag, so the column is never looked up when it was not selected. All four
        // variants keep rows with Estado 'A', Visible 'S', Tipo '1' or '2' and no PerteneceA
        // value, ordered by Orden then Nombre.
        if (SHOWPRODUCTIMAGES) {
            if (pBasics.isEquals(familia, "*****"))
                ARTICULOSQUERY = "SELECT Codigo, Nombre, Imagen, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Favorito='S' order by Orden, Nombre";
            else
                ARTICULOSQUERY = "SELECT Codigo, Nombre, Imagen, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Familia = '" + escapeSql(familia) + "' order by Orden, Nombre";
        } else {
            if (pBasics.isEquals(familia, "*****"))
                ARTICULOSQUERY = "SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Favorito='S' order by Orden, Nombre";
            else
                ARTICULOSQUERY = "SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Familia = '" + escapeSql(familia) + "' order by Orden, Nombre";
        }

        VACT.setQuery(ARTICULOSQUERY);
        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();

        // On an empty result isAfterLast is already true, so the loop is skipped and the list
        // stays empty.
        THECURSOR.moveToFirst();

        while (!THECURSOR.isAfterLast()) {

            cMP = new cArticulo();

            cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));

            cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));

            if (SHOWPRODUCTIMAGES) {
                // Only whether the blob is non-null is kept; the image bytes themselves are not
                // stored on the article.
                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
                    cMP.hasimage = true;
                else
                    cMP.hasimage = false;
            } else
                cMP.hasimage = false;

            // Checking for null first keeps a missing colour apart from a stored colour of 0,
            // since getInt would return 0 for both.
            if (THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
                cMP.hascolor = false;
                cMP.color = 0;
            } else {
                cMP.hascolor = true;
                cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
            }

            // Kept as the raw column text rather than converted to a boolean like the other flags.
            cMP.canchangeprice = THECURSOR.getString(THECURSOR.getColumnIndex("PrecioLibre"));

            // Only the exact value "S" gives true; null or any other text gives false. The same
            // rule applies to the flags below.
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

            cMP.stockminimo = THECURSOR.getFloat(THECURSOR.getColumnIndex("StMin"));

            // Inverse rule: only "N" turns stock control off, so a null or unexpected value leaves
            // it on.
            if (pBasics.isEquals("N", THECURSOR.getString(THECURSOR.getColumnIndex("ControlaStock"))))
                cMP.controlastock = false;
            else
                cMP.controlastock = true;

            // Selling without stock is allowed only when the column is exactly "A".
            if (pBasics.isEquals("A", THECURSOR.getString(THECURSOR.getColumnIndex("VenderSinStock"))))
                cMP.vendersinstock = true;
            else
                cMP.vendersinstock = false;

            // Stock has not been fetched yet; FillStocksInfo or SetStock sets this flag later.
            cMP.isstockinfoupgraded = false;

            Articulos.add(cMP);
            cMP = null;

            THECURSOR.moveToNext();

        }
        // Releases the cursor before closing and destroying the data source it came from.
        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

    }

    /**
     * Looks up one article by exact code with none of Fill's Estado, Visible, Tipo or PerteneceA
     * filters. It also reads PerteneceA, never reports an image, and returns null when no row
     * matches.
     */
    public static cArticulo generateArticulo(String artcode){
        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        String ARTICULOSQUERY = "SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, PerteneceA, Balanza, UnidadCodigo, UnidadValor, AgeVerification, StMin, ControlaStock, VenderSinStock from tm_Articulos where Codigo = '" + escapeSql(artcode) + "'";
        VACT.setQuery(ARTICULOSQUERY);
        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();

        cArticulo cMP = null;

        // If several rows share the code, only the first is mapped.
        if (THECURSOR.getCount() > 0){
            THECURSOR.moveToFirst();

            cMP = new cArticulo();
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

            // Only this lookup fills pertenecea; articles loaded by Fill leave it null.
            cMP.pertenecea = THECURSOR.getString(THECURSOR.getColumnIndex("PerteneceA"));

            if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Balanza")), "S"))
                cMP.haspeso = true;
            else
                cMP.haspeso = false;

            cMP.unidadcodigo = THECURSOR.getString(THECURSOR.getColumnIndex("UnidadCodigo"));
            cMP.unidadvalor = THECURSOR.getFloat(THECURSOR.getColumnIndex("UnidadValor"));
            cMP.ageverification = THECURSOR.getString(THECURSOR.getColumnIndex("AgeVerification"));

            cMP.stockminimo = THECURSOR.getFloat(THECURSOR.getColumnIndex("StMin"));
            if (pBasics.isEquals("N", THECURSOR.getString(THECURSOR.getColumnIndex("ControlaStock"))))
                cMP.controlastock = false;
            else
                cMP.controlastock = true;
            if (pBasics.isEquals("A", THECURSOR.getString(THECURSOR.getColumnIndex("VenderSinStock"))))
                cMP.vendersinstock = true;
            else
                cMP.vendersinstock = false;
        }

        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

        return cMP;
    }

    /**
     * Returns the live list itself, so later Fill calls change what the caller holds.
     */
    public ArrayList<cArticulo> getArticulos() {
        if ( Articulos == null)
            Initialize(familia);
        return Articulos;
    }

    public int getLength() {
        if ( Articulos == null)
            Initialize(familia);
        
        return (Articulos == null ? 0 : Articulos.size() );
    }

    /**
     * Linear search that returns the index of the first article whose codigo matches, or -1 when
     * none does. For example, with codes [A, B, B] and "B" it returns 1.
     */
    public int getPosition(String pCODIGO) {
        if ( Articulos == null)
            Initialize(familia);
        
        int RESULTADO = -1;

        if (Articulos != null) {
            boolean FOUND = false;
            int counter = 0;
            while (!FOUND && counter < Articulos.size()) {
                if (pBasics.isEquals(pCODIGO, Articulos.get(counter).codigo)) {
                    FOUND = true;
                    RESULTADO = counter;
                } else {
                    counter ++;
                }
            }
        }

        return RESULTADO;

    }
    
    public String getNombre(String pCODIGO){
    	
    	int pos = getPosition(pCODIGO); 
    			
    	// Returns an empty string rather than null when the code is not in the list.
    	return (pos > -1 ? Articulos.get(pos).nombre : "");

    }

    /**
     * Plain holder for one article row plus its asynchronously fetched stock state.
     */
    public static class cArticulo {

        public String codigo;
        public String nombre;
        public boolean hasimage;
        public boolean hascolor;
        public int color;
        public boolean isfavorito;
        public boolean haschildren;
        public String canchangeprice;
        public String tipo;
        public String tipopack;
        public String IVA1;
        public String IVA2;
        public boolean modificadoresobligatorios;
        public boolean suplementosobligatorios;
        public boolean haspeso;
        public String pertenecea;
        public String unidadcodigo;
        public String ageverification;
        public Float unidadvalor;

        /**
         * Amount subtracted from each fetched stock value; it starts at 0 and keeps the value from
         * the last FillStocksInfo(Float) call.
         */
        private Float adescontar = new Float(0);

        public boolean controlastock = false;
        public boolean vendersinstock = false;
        public Float stockminimo = new Float(0);
        public Float stockactual = new Float(0);

        /**
         * False while a stock fetch is pending; set to true once stockactual holds a final value.
         */
        public boolean isstockinfoupgraded = false;

        public interface OnCacheArticuloListener {
            void onStockInfoUpgraded(final cArticulo pArticulo);
        }

        /**
         * Called by SetStock and by StockChecker after stockactual is updated, possibly from a
         * background or task callback rather than the caller's thread.
         */
        public OnCacheArticuloListener onCacheArticuloListener;

        public void setOnCacheArticuloListener(OnCacheArticuloListener listener) {
            onCacheArticuloListener = listener;
        }

        /**
         * Returns at once; the stock arrives later through onCacheArticuloListener.
         */
        public void FillStocksInfo() {

            this.isstockinfoupgraded = false;

            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(new StockChecker(this));
        }

        public void FillStocksInfo(Float pADescontar) {

            // Set before the checker is submitted so the task subtracts this amount from the
            // fetched stock.
            this.adescontar = pADescontar;

            this.isstockinfoupgraded = false;

            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(new StockChecker(this));
        }

        /**
         * Sets stock directly without subtracting adescontar and notifies the listener just as a
         * completed fetch does.
         */
        public void SetStock(Float pVALUE) {
            this.stockactual = pVALUE;
            this.isstockinfoupgraded = true;

            if (onCacheArticuloListener != null)
                onCacheArticuloListener.onStockInfoUpgraded(this);
        }

        public static class cCommGetStockData {
            public String ARTICULO;
        }

        /**
         * Fetches one article's stock through syArticulos in doInBackground, parses it into VALOR,
         * and reports it to the listener in onPostExecute.
         */
        public static class cCommGetStock extends AsyncTask<cCommGetStockData, String, Boolean> {

            public Float VALOR = new Float(0);

            public interface OnCommGetStockListener {
                void onStockReceived(Boolean resultado, Float Stock, String Articulo);
            }

            OnCommGetStockListener onCommGetStockListener = null;

            public void setOnCommGetStockListener(OnCommGetStockListener listener) {
                onCommGetStockListener = listener;
            }

            /**
             * Parses the response text. For example, "\"12,5\"\n" loses its quotes and newline,
             * the comma becomes a dot, and "12.5" parses to 12.5.
             */
            private Boolean RunThread() {
                String NUEVOVALOR = syArticulos.getArticuloStock(DATA.ARTICULO, cCore._TrainingUsuario);

                // Only this exact text counts as failure; any other response is parsed.
                if (NUEVOVALOR.equals("\"ERROR\"\n"))
                    return false;
                else {
                    String SVAL = NUEVOVALOR.replaceAll("\"", "").replaceAll("\n", "").replaceAll(",", ".");
                    try {
                        VALOR = Float.parseFloat(SVAL);
                    } catch (Exception e) {
                        VALOR = new Float(0);
                    }
                    return true;
                }
            }

            /**
             * Assigned in doInBackground before RunThread reads it, and read again in
             * onPostExecute for the article code.
             */
            private cCommGetStockData DATA;

            @Override
            protected Boolean doInBackground(cCommGetStockData... params) {
                DATA = params[0];
                return RunThread();
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean result) {

                super.onPostExecute(result);

                // The listener receives the same call on both outcomes and uses the resultado
                // argument to tell them apart.
                if (result) {

                    if (onCommGetStockListener != null)
                        onCommGetStockListener.onStockReceived(result, VALOR, DATA.ARTICULO);

                } else {

                    if (onCommGetStockListener != null)
                        onCommGetStockListener.onStockReceived(result, VALOR, DATA.ARTICULO);

                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }

        /**
         * Inner, non-static class, so adescontar in the callback below is the field of the
         * enclosing cArticulo, which FillStocksInfo also passes as mArticulo.
         */
        class StockChecker implements Runnable {

            cArticulo mArticulo = null;

            public StockChecker(cArticulo pArticulo) {
                mArticulo = pArticulo;
            }

            @Override
            public void run() {
                if ( mArticulo.controlastock) {
                    if (mArticulo != null) {

                        cCommGetStock cCommInstance = new cCommGetStock();
                        cCommGetStockData DATA = new cCommGetStockData();
                        // The task queries stock by the article's code.
                        DATA.ARTICULO = mArticulo.codigo;

                        cCommInstance.execute(DATA);
                        cCommInstance.setOnCommGetStockListener(new cCommGetStock.OnCommGetStockListener() {
                            @Override
                            public void onStockReceived(Boolean resultado, Float Stock, String Articulo) {
                                // On success, stock is the fetched value minus adescontar; for
                                // example, 12.5 fetched with adescontar 2 gives 10.5. On failure
                                // it becomes 0 minus adescontar, e.g. -2.
                                if (resultado)
                                    mArticulo.stockactual = Stock - adescontar;
                                else
                                    mArticulo.stockactual = new Float(0) - adescontar;

                                mArticulo.isstockinfoupgraded = true;

                                if (mArticulo.onCacheArticuloListener != null)
                                    mArticulo.onCacheArticuloListener.onStockInfoUpgraded(mArticulo);
                            }
                        });
                    }
                } else {
                    // Articles without stock control skip the network call and report 0 stock as
                    // final right away.
                    mArticulo.stockactual = new Float(0);
                    mArticulo.isstockinfoupgraded = true;

                    if (mArticulo.onCacheArticuloListener != null)
                        mArticulo.onCacheArticuloListener.onStockInfoUpgraded(mArticulo);
                }
            }
        }
    }
}
