package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aArticulos extends gsGenericData {

    cLicenseManager.LicenseKind LICENSEKIND = null;

    public class aArticulos_Card extends gsGenericData {

        gsGenericDataSource TTable;
        gsGenericDataSource TTablePropiedades;
        gsGenericDataSource TTableSuplementos;

        /**
         * String.valueOf turns a null into the text "null", so a null code is matched as the
         * quoted literal 'null' rather than raising an error.
         */
        private String sqlText(String value)
        {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }

        /**
         * Saves the article's price for each tariff by updating its tm_TarifasArticulos row, or
         * inserting one if none exists. Returns true on success. Under SIODROIDONE there is no
         * try/catch, so errors propagate to the caller instead of returning false.
         */
        protected boolean TableToTarifas(String articulo)
        {

            boolean z;

            // En SIODROIDONE los precios se toman de los editores de la ficha
            if(aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE){

                gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
                gds_ArticulosTarifa.setConnectionId("main");
                gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
                gds_ArticulosTarifa.ActivateDataConnection(false);

                // Tarifas de venta: editores Ed_Precio_V1..Ed_Precio_V3
                int i = 1;
                gsGenericDataSource gds1 = new gsGenericDataSource(null);
                gds1.setConnectionId("main");
                gds1.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
                gds1.ActivateDataConnection();
                gds1.GetCursor().moveToFirst();
                while (gds1.GetCursor().getCursor().isAfterLast() == false) {
                    // i keeps growing past 3 so the loop still reaches the cursor end. For
                    // example, with five sale tariffs, tariffs 4 and 5 leave their stored prices
                    // untouched.
                    if(i < 4) {
                        gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + i).getComponentReference();
                        String VALUE = (String) AET.GetValue();
                        Double VALUED = 0.0;
                        // An empty, non-numeric or null editor value falls into the catch and is
                        // saved as 0.0. Double.valueOf(null) throws NullPointerException, which is
                        // caught here.
                        try {
                            VALUED = Double.valueOf(VALUE);
                        } catch (Exception e) {
                            VALUED = 0.0;
                        }
                        gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlText(gds1.GetCursor().getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                        pCursor CA = gds_ArticulosTarifa.GetCursor();
                        if (CA.getCount() > 0){
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Importe", VALUED);
                            // This branch always clears Impuesto, because the editors carry no tax
                            // value.
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{gds1.GetCursor().getString("Codigo"), articulo});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articulo + " tariff " + gds1.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        else {
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Codigo_Tarifa", gds1.GetCursor().getString("Codigo"));
                            ROWT.put("Codigo_Articulo", articulo);
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articulo + " tariff " + gds1.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                    }
                    i++;
                    gds1.GetCursor().moveToNext();
                }
                gds1.CloseDataConnection();
                gds1.Destroy();

                // Tarifas de compra: editor Ed_Precio_C4
                i=4;
                gsGenericDataSource gds11 = new gsGenericDataSource(null);
                gds11.setConnectionId("main");
                gds11.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
                gds11.ActivateDataConnection();
                gds11.GetCursor().moveToFirst();
                while (gds11.GetCursor().getCursor().isAfterLast() == false) {
                    if(i < 5) {
                        gsAbstractEditText AET = (gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + i).getComponentReference();
                        String VALUE = (String) AET.GetValue();
                        Double VALUED = 0.0;
                        try {
                            VALUED = Double.valueOf(VALUE);
                        } catch (Exception e) {
                            VALUED = 0.0;
                        }
                        gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlText(gds11.GetCursor().getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                        pCursor CA = gds_ArticulosTarifa.GetCursor();
                        if (CA.getCount() > 0){
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{gds11.GetCursor().getString("Codigo"), articulo});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articulo + " tariff " + gds11.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        else {
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Codigo_Tarifa", gds11.GetCursor().getString("Codigo"));
                            ROWT.put("Codigo_Articulo", articulo);
                            ROWT.put("Importe", VALUED);
                            ROWT.putNull("Impuesto");
                            gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articulo + " tariff " + gds11.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                    }
                    i++;
                    gds11.GetCursor().moveToNext();
                }
                gds11.CloseDataConnection();
                gds11.Destroy();

                gds_ArticulosTarifa.RefreshCursor();
                gds_ArticulosTarifa.CloseDataConnection();
                gds_ArticulosTarifa.Destroy();

                z=true;

            }
            else {
                try {

                    gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
                    gds_ArticulosTarifa.setConnectionId("main");
                    gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
                    gds_ArticulosTarifa.ActivateDataConnection(false);

                    // Copies every row of TTable, one per tariff, taking both Importe and Impuesto
                    // from that row.
                    pCursor CU = TTable.GetCursor();
                    CU.moveToFirst();
                    while (CU.getCursor().isAfterLast() == false) {
                        gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlText(CU.getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                        pCursor CA = gds_ArticulosTarifa.GetCursor();
                        if (CA.getCount() > 0){
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Importe", CU.getDouble("Importe"));
                            ROWT.put("Impuesto", CU.getString("Impuesto"));
                            gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{CU.getString("Codigo"), articulo});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Changed price product " + articulo + " tariff " + CU.getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        else {
                            ContentValues ROWT = new ContentValues();
                            ROWT.put("Codigo_Tarifa", CU.getString("Codigo"));
                            ROWT.put("Codigo_Articulo", articulo);
                            ROWT.put("Importe", CU.getDouble("Importe"));
                            ROWT.put("Impuesto", CU.getString("Impuesto"));
                            gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Added price product " + articulo + " tariff " + CU.getString("Codigo"), pLogger.ConvertContentValues(ROWT));
                        }
                        CU.moveToNext();
                    }
                    gds_ArticulosTarifa.RefreshCursor();
                    gds_ArticulosTarifa.CloseDataConnection();
                    gds_ArticulosTarifa.Destroy();

                    z = true;
                } catch (Exception E) {
                    // Errors are shown to the user and reported as false; nothing written before
                    // the failure is undone here.
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                    z=false;
                }
            }
            return z;
        }

        /**
         * Fills TMP_PROPIEDADES1 with one row per property in t0_Propiedades, ordered by Nombre,
         * holding the article's current value code and display name.
         */
        protected void PropiedadesToTable()
        {
            try {

                String ARTICULO = null;
                // A position of -1 means there is no current article row. ARTICULO then stays null
                // and every property is listed with blank values.
                if(GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    // When PerteneceA passes pBasics.isNotNullAndEmpty, the method returns before
                    // touching the temporary table, so it is left unfilled.
                    if(pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                gsGenericDataSource gds_Propiedades = new gsGenericDataSource(null);
                gds_Propiedades.setConnectionId("main");
                gds_Propiedades.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
                gds_Propiedades.ActivateDataConnection(false);

                gsGenericDataSource gds_Propiedades_Valores = new gsGenericDataSource(null);
                gds_Propiedades_Valores.setConnectionId("main");
                gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores order by Codigo");
                gds_Propiedades_Valores.ActivateDataConnection(false);

                pCursor PROPI = gds_Propiedades.GetCursor();
                PROPI.moveToFirst();
                while (PROPI.getCursor().isAfterLast() == false) {
                    // A card in Insert mode has no saved properties yet, so each row starts with
                    // empty Valor and Valor_Nombre.
                    if(ARTICULO == null || getCardKind() == pEnum.CardKind.Insert)
                    {
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Codigo", PROPI.getString("Codigo"));
                        NEWR.put("Nombre", PROPI.getString("Nombre"));
                        NEWR.put("Valor", "");
                        NEWR.put("Valor_Nombre", "");
                        TTablePropiedades.Insert("TMP_PROPIEDADES1", NEWR);
                    }
                    else {
                        gsGenericDataSource gds_ArticulosPropiedades = new gsGenericDataSource(null);
                        gds_ArticulosPropiedades.setConnectionId("main");
                        gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = " + sqlText(ARTICULO) + " and Codigo_Propiedad = " + sqlText(PROPI.getString("Codigo")));
                        gds_ArticulosPropiedades.ActivateDataConnection(false);
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Codigo", PROPI.getString("Codigo"));
                        NEWR.put("Nombre", PROPI.getString("Nombre"));
                        pCursor ARPRO = gds_ArticulosPropiedades.GetCursor();
                        ARPRO.moveToFirst();
                        if(ARPRO.getCount() > 0)
                        {
                            gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = " + sqlText(PROPI.getString("Codigo")) + " and Codigo = " + sqlText(ARPRO.getString("Valor_Propiedad")));
                            pCursor PROVA = gds_Propiedades_Valores.GetCursor();
                            PROVA.moveToFirst();
                            // A stored value code that no longer exists in t0_PropiedadesValores
                            // is shown as blank. Saving through TableToPropiedades then writes ""
                            // over the stored code.
                            if(PROVA.getCount() > 0)
                            {
                                NEWR.put("Valor", ARPRO.getString("Valor_Propiedad"));
                                NEWR.put("Valor_Nombre", PROVA.getString("Nombre"));
                            }
                            else {
                                NEWR.put("Valor", "");
                                NEWR.put("Valor_Nombre", "");
                            }
                        }
                        else {
                            NEWR.put("Valor", "");
                            NEWR.put("Valor_Nombre", "");
                        }
                        TTablePropiedades.Insert("TMP_PROPIEDADES1", NEWR);
                        gds_ArticulosPropiedades.CloseDataConnection();
                        gds_ArticulosPropiedades.Destroy();
                    }
                    PROPI.moveToNext();
                }
                // The data source is refreshed so the view shows the rows just inserted into the
                // temporary table.
                GetDataSourceFindById("propiedades").RefreshCursor();

                gds_Propiedades_Valores.CloseDataConnection();
                gds_Propiedades_Valores.Destroy();

                gds_Propiedades.CloseDataConnection();
                gds_Propiedades.Destroy();

            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Upserts each property row from TMP_PROPIEDADES1 into tm_ArticulosPropiedades. Nothing is
         * deleted, so stored properties that are absent from the temporary table stay as they
         * were.
         */
        protected boolean TableToPropiedades(String articulo)
        {
            boolean z;
            try {

                gsGenericDataSource gds_ArticulosPropiedades = new gsGenericDataSource(null);
                gds_ArticulosPropiedades.setConnectionId("main");
                gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades");
                gds_ArticulosPropiedades.ActivateDataConnection(false);

                pCursor CUR = TTablePropiedades.GetCursor();
                CUR.moveToFirst();
                while (CUR.getCursor().isAfterLast() == false) {
                    gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades where Codigo_Propiedad = " + sqlText(CUR.getString("Codigo")) + " and Codigo_Articulo = " + sqlText(articulo));
                    pCursor ARPRO = gds_ArticulosPropiedades.GetCursor();
                    // A count above zero means the pair already exists, and only Valor_Propiedad
                    // is changed.
                    if (ARPRO.getCount() > 0){
                        ContentValues ROWT = new ContentValues();
                        ROWT.put("Valor_Propiedad", CUR.getString("Valor"));
                        gds_ArticulosPropiedades.Modify("tm_ArticulosPropiedades", ROWT, "Codigo_Propiedad=? and Codigo_Articulo=?", new String[]{CUR.getString("Codigo"), articulo});
                    }
                    else {
                        ContentValues ROWT = new ContentValues();
                        ROWT.put("Codigo_Propiedad", CUR.getString("Codigo"));
                        ROWT.put("Codigo_Articulo", articulo);
                        ROWT.put("Valor_Propiedad", CUR.getString("Valor"));
                        gds_ArticulosPropiedades.Insert("tm_ArticulosPropiedades", ROWT);
                    }
                    CUR.moveToNext();
                }
                gds_ArticulosPropiedades.RefreshCursor();
                gds_ArticulosPropiedades.CloseDataConnection();
                gds_ArticulosPropiedades.Destroy();

                z=true;
            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                z=false;
            }
            return z;
        }

        /**
         * Lists the supplements stored for the current article in TMP_SUPLEMENTOS1. It follows the
         * same rules as PropiedadesToTable for a missing row or a filled PerteneceA.
         */
        protected void SuplementosToTable()
        {
            try {

                String ARTICULO = null;
                if(GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    ARTICULO = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                    if(pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
                gds_Articulos.setConnectionId("main");
                gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                gds_Articulos.ActivateDataConnection(false);

                gsGenericDataSource gds_ArticulosSuplementos = new gsGenericDataSource(null);
                gds_ArticulosSuplementos.setConnectionId("main");
                // If there is no current row, ARTICULO is null and this query looks for
                // Codigo_Articulo = 'null'.
                gds_ArticulosSuplementos.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = " + sqlText(ARTICULO));
                gds_ArticulosSuplementos.ActivateDataConnection(false);

                pCursor ARSUP = gds_ArticulosSuplementos.GetCursor();
                ARSUP.moveToFirst();
                while (ARSUP.getCursor().isAfterLast() == false) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo", ARSUP.getString("Codigo_Suplemento"));
                    gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo = " + sqlText(ARSUP.getString("Codigo_Suplemento")));
                    pCursor ARTIC = gds_Articulos.GetCursor();
                    ARTIC.moveToFirst();
                    // A supplement code that is not an active Tipo '3' article still gets a row,
                    // shown as "*** NO EXISTE ***". Its code is kept, so saving stores it again.
                    if(ARTIC.getCount() > 0)
                    {
                        NEWR.put("Nombre", ARTIC.getString("Nombre"));
                    }
                    else {
                        NEWR.put("Nombre", "*** NO EXISTE ***");
                    }
                    TTableSuplementos.Insert("TMP_SUPLEMENTOS1", NEWR);
                    ARSUP.moveToNext();
                }
                GetDataSourceFindById("suplementos").RefreshCursor();

                gds_ArticulosSuplementos.CloseDataConnection();
                gds_ArticulosSuplementos.Destroy();

                gds_Articulos.CloseDataConnection();
                gds_Articulos.Destroy();

            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Replaces the article's supplement list: all stored rows are deleted first, then the
         * temporary table is inserted back in full. An empty TTableSuplementos therefore leaves
         * the article with no supplements.
         */
        protected boolean TableToSuplementos(String articulo)
        {
            boolean z;
            try {

                gsGenericDataSource gds_ArticulosSuplementos = new gsGenericDataSource(null);
                gds_ArticulosSuplementos.setConnectionId("main");
                gds_ArticulosSuplementos.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = " + sqlText(pBasics.Normalize(articulo)));
                gds_ArticulosSuplementos.ActivateDataConnection(false);
                // The delete has to come before the inserts. Otherwise re-saving would duplicate
                // every supplement already stored.
                gds_ArticulosSuplementos.Delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{pBasics.Normalize(articulo)});

                pCursor CUR = TTableSuplementos.GetCursor();
                CUR.moveToFirst();
                while (CUR.getCursor().isAfterLast() == false) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo_Articulo", articulo);
                    NEWR.put("Codigo_Suplemento", CUR.getString("Codigo"));
                    gds_ArticulosSuplementos.Insert("tm_ArticulosSuplementos", NEWR);
                    CUR.moveToNext();
                }
                gds_ArticulosSuplementos.RefreshCursor();
                gds_ArticulosSuplementos.CloseDataConnection();
                gds_ArticulosSuplementos.Destroy();

                z = true;
            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                z = false;
            }
            return z;
        }
    }
}
