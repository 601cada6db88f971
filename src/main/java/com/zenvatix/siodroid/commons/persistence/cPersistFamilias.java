package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;

public class cPersistFamilias {

    public static void Initialize() {

        Familias = new ArrayList<cFamilia>();

        Fill();

    }

    //Recalcula la información de stock de los artículos que controlan stock
    public static void RecalculateStocks() {

        // Does nothing before the first load, since it never calls Initialize itself.
        if (Familias != null) {

            for (cFamilia CFAM : Familias) {

                if (CFAM != null) {
                    if (CFAM.articulos != null) {
                        if (CFAM.articulos.getArticulos() != null) {
                            for (cPersistArticulos.cArticulo CART : CFAM.articulos.getArticulos()) {
                                if (CART != null) {
                                    // Items whose controlastock is false are skipped.
                                    if (CART.controlastock) {
                                        CART.FillStocksInfo();
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Each call discards all families and calls Initialize again on every family's item holder, so
     * its cost grows with the number of families.
     */
    public static void Fill() {

        if (Familias == null) Familias = new ArrayList<cFamilia>();

        Familias.clear();

        //Definimos si mostrar imágenes o no
        String CONFMOSTRARIMAGEN = gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES");
        boolean SHOWPRODUCTIMAGES = true;
        // This reads SHOWPRODUCTIMAGES, a different key from the SHOWPRODUCTDOCIMAGES key used by
        // the document item list, and only a value matching N turns images off.
        if (pBasics.isEquals(CONFMOSTRARIMAGEN, "N")) SHOWPRODUCTIMAGES = false;

        //AÑADIMOS AL PRINCIPIO LA FAMILIA DE FAVORITOS que tendrá el código *****
        if (psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market) {

            cFamilia cMP = new cFamilia();
            // With this entry present, getPosition("*****") returns 0. It has no table row, so its
            // hasimage depends only on the setting.
            cMP.codigo = "*****";
            cMP.nombre = psCommon.getMasterLanguageString("Favoritos");
            cMP.hascolor = false;
            if (SHOWPRODUCTIMAGES)
                cMP.hasimage = true;
            else
                cMP.hasimage = false;

            cMP.articulos.Initialize(cMP.codigo);

            Familias.add(cMP);

        }

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");

        if (SHOWPRODUCTIMAGES)
            VACT.setQuery("SELECT Codigo, Nombre, Imagen, Color from tm_Familias where Visible='A' order by Orden, Nombre");
        else
            VACT.setQuery("SELECT Codigo, Nombre, Color from tm_Familias where Visible='A' order by Orden, Nombre");
        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();
        THECURSOR.moveToFirst();
        // An empty result leaves the cursor after the last row, so only the favourites entry, if
        // added, remains.
        while (!THECURSOR.isAfterLast()) {
            cFamilia cMP = new cFamilia();

            cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
            cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));

            if (SHOWPRODUCTIMAGES) {
                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) == null)
                    cMP.hasimage = false;
                else
                    cMP.hasimage = true;
            } else
                cMP.hasimage = false;


            if (THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
                cMP.hascolor = false;
                cMP.color = 0;
            } else {
                cMP.hascolor = true;
                cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
            }

            cMP.articulos.Initialize(cMP.codigo);

            Familias.add(cMP);

            THECURSOR.moveToNext();

        }
        THECURSOR.close();

        VACT.CloseDataConnection();
        VACT.Destroy();

    }

    public static class cFamilia {
        public String codigo;
        public String nombre;
        public boolean hasimage;
        public boolean hascolor;
        public int color;
        public cPersistArticulos articulos;

        /**
         * The item holder is created here so that Fill can call Initialize on it right away.
         */
        public cFamilia() {
            this.articulos = new cPersistArticulos();
        }

    }

    /**
     * Null means the list has not been loaded yet; Initialize sets it and Fill clears and refills
     * it in place.
     */
    static ArrayList<cFamilia> Familias = null;

    public static ArrayList<cFamilia> getFamilias() {
        if (Familias == null) {
            Initialize();
        }
        return Familias;
    }

    public static int getLength() {
        if (Familias == null) {
            Initialize();
        }
        return (Familias == null) ? 0 : Familias.size();
    }

    public static int getPosition(String codigo) {

        if (Familias == null)
            Initialize();

        if (Familias != null) {
            for (int i = 0; i < Familias.size(); i++) {
                if (pBasics.isEquals(codigo, Familias.get(i).codigo)) return i;
            }
            return -1;
        } else {
            return -1;
        }

    }

    public static String getNombre(String codigo) {

        int pos = getPosition(codigo);

        // A pos above -1 comes from the same list that getPosition just ensured was loaded.
        return (pos > -1) ? Familias.get(pos).nombre : "";

    }

    public static cPersistArticulos getArticulos(String codigo) {

        int pos = getPosition(codigo);

        return (pos > -1) ? Familias.get(pos).articulos : null;

    }

    /**
     * Unlike the other accessors, this one does not load on demand, so Familias must already be
     * filled and posicion must lie between 0 and size minus 1.
     */
    public static String getCodigo(int posicion) {
        return Familias.get(posicion).codigo;
    }

}
