package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * Assistant page for families and their articles: two button grids in the "main" view and a
 * families grid plus an article table in the "grid" view. Each view has a button that leads to the
 * other one. The articles source follows the selected family.
 */
public class aArticulos extends gsGenericData {

    private LinearLayout TMP;
    /**
     * Read only in CreateDataConnection, so it has to be set before the data connection is built
     * to narrow the families query.
     */
    public String AUTOCREATECODFAMILIA = "";

    public void InstantiatePage(LinearLayout View, int idCaption) {

        // Because a root is passed, inflate attaches the page to View and returns that root, so
        // TMP holds the caller's container rather than the page itself.
        TMP = (LinearLayout)((LayoutInflater)
                aArticulos.this.context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.assistpage, View);

        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // EN ESTE MOMENTO ESTAMOS A    //
        // NIVEL DE CONTROLES           //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////

        aArticulos.this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(idCaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setTypeface(psCommon.tf_Bold);
        // The same translated caption goes to the page header and to the card.
        aArticulos.this.setCardCaption(cCommon.getLanguageString(idCaption));
    }


    @Override
    public void Close() {
        // The base class closes first. After that, the views TMP holds are emptied and the
        // reference is dropped.
        super.Close();

        // The guard covers Close running before InstantiatePage or running twice.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }


    /**
     * Editors look up fields by source id and name, so each source's fields are added before any
     * editor that binds them.
     */
    @Override
    public void CreateFields() {
        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // EN ESTE MOMENTO ESTAMOS A    //
        // NIVEL DE CAMPOS              //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        // FAMILIAS ///////////////////////
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_FAMILIA");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Visible", "DM_FAMILIAVISIBLE", true, false, "A");
        FieldAdd("main", "Orden", "DM_ORDEN_FAMILIAS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_FAMILIAS");
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("main", "Color", "", false, false, null); //Campo para definir el color de una familia/articulo

        // This families grid belongs to the "main" view. A second grid with the same name is added
        // to the "grid" view further down, so lookups must always go through the right view.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), GetDataSourceFindById("main"), true, "", 0);
        // The name must match the one given to EditorAdd just above.
        gsEditor jADFamilias = aArticulos.this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
        jADFamilias.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        jADFamilias.setGridItemsType("Familia1");
        jADFamilias.setGridCellsCanDecreaseSize(false);
        jADFamilias.setGridCellsCanIncreaseSize(false);
        jADFamilias.setGridCols(1);
        jADFamilias.setGridColsLow(2);
        jADFamilias.setGridRows(9);
        jADFamilias.setGridItemsWidth(125);
        jADFamilias.setGridItemsHeight(45);
        jADFamilias.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADFamilias.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADFamilias.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        jADFamilias.setFieldOrder(GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
        jADFamilias.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        jADFamilias.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADFamilias.setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        // Sorting by order and then by text matches the "order by Orden, Nombre" of the families
        // query.
        jADFamilias.setGridOrderByCode(false);
        jADFamilias.setGridOrderByCount(false);
        jADFamilias.setGridOrderByOrder(true);
        jADFamilias.setGridOrderByText(true);
        jADFamilias.setGridCanChangeValues(false);

        // ARTICULOS //////////////////////
        FieldAdd("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        FieldAdd("articulos", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("articulos", "NombreCocina", "DM_NOMBRE_60", false, false);
        FieldAdd("articulos", "Familia", "DM_CODIGO_20", true, false);
        FieldAdd("articulos", "CodBarras", "DM_CODIGO_20", false, false);
        FieldAdd("articulos", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("articulos", "Favorito", "DM_FAVORITO", false, false, "N");

        //Para saber si se puede cambiar el precio en el ticket
        if (gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET") == false) {
            FieldAdd("articulos", "PrecioLibre", "DM_ESTADO", true, false, "N");
        } else {
            FieldAdd("articulos", "PrecioLibre", "DM_ESTADO", true, false, "U");
        }
        FieldAdd("articulos", "Tipo", "DM_CODIGO_20", true, false, "1");
        FieldAdd("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
        FieldAdd("articulos", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("articulos", "IVA", "DM_IMPUESTOS", true, false);
        FieldAdd("articulos", "IVA2", "DM_IMPUESTOS", true, false);
        FieldAdd("articulos", "HasChildren", "DM_NOMBRE_20", false, false);
        FieldAdd("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N");
        // The (Object) cast decides which FieldAdd overload receives the null default.
        FieldAdd("articulos", "Color", "", false, false, (Object) null);
        FieldAdd("articulos", "StMax", "DM_NUMERIC_3DEC", false, false, (Object) null);
        FieldAdd("articulos", "StMin", "DM_NUMERIC_3DEC", false, false, (Object) null);
        FieldAdd("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false, (Object) null);
        FieldAdd("articulos", "TipoPack", "DM_PACKS", false, false, (Object) null);
        FieldAdd("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N");
        FieldAdd("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S");
        FieldAdd("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N");
        FieldAdd("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N");
        FieldAdd("articulos", "Visible", "DM_VISIBLE", true, false, "S");
        FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", true, false, "U");
        FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false, 0F);
        FieldAdd("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
        FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");
        FieldAdd("articulos", "AgeVerification", "DM_ACTIVO", false, false, "N");


        // The button labelled Vista_Rejilla in the "main" view. Its click action is wired below,
        // once the view's editors exist.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid",
                null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla),
                GetDataSourceFindById("main"), false, "", 1);

        // Placed at x 300, to the right of the families grid at x 20, and bound to the articulos
        // source, not to main.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 1);
        gsEditor jADArticulos = aArticulos.this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
        jADArticulos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        jADArticulos.setGridItemsType("Articulo");
        jADArticulos.setGridCellsCanDecreaseSize(true);
        jADArticulos.setGridCellsCanIncreaseSize(true);
        jADArticulos.setGridCols(6);
        jADArticulos.setGridColsLow(3);
        jADArticulos.setGridRows(4);
        jADArticulos.setGridItemsWidth(95);
        jADArticulos.setGridItemsHeight(105);
        jADArticulos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADArticulos.setFieldCodigo(GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"));
        jADArticulos.setFieldImage(GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"));
        jADArticulos.setFieldOrder(GetDataSourceFindById("articulos").FieldCollectionFindByName("Orden"));
        // Article buttons show their selection through Estado, while family buttons use Visible.
        jADArticulos.setFieldSelected(GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"));
        jADArticulos.setFieldTexto(GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"));
        jADArticulos.setFieldHasChildren(GetDataSourceFindById("articulos").FieldCollectionFindByName("HasChildren"));
        jADArticulos.setFieldColor(GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));
        jADArticulos.setGridOrderByCode(false);
        jADArticulos.setGridOrderByCount(false);
        jADArticulos.setGridOrderByOrder(true);
        jADArticulos.setGridOrderByText(true);
        jADArticulos.setGridCanChangeValues(false);


        // Only the action named "ButtonGrid" of the "main" actions is attached here. The "grid"
        // view's button uses "ButtonGridView".
        aArticulos.this.GetDataViewFindById("main")
                .EditorCollectionFindByName("Bt_ButtonGrid")
                .setActionOnClick(
                        aArticulos.this.GetDataActionFindById("main")
                                .ActionCollectionFindByName("ButtonGrid"));

        //Vista Rejilla /////////////////////////////////////////////////////////////////////////////////////////
        ///////////// FAMILIAS ////////////////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), GetDataSourceFindById("main"), true, "", 0);

        gsEditor jADFamiliasGrid = aArticulos.this.GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Familias");
        jADFamiliasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        jADFamiliasGrid.setGridItemsType("Familia1");
        jADFamiliasGrid.setGridCellsCanDecreaseSize(false);
        jADFamiliasGrid.setGridCellsCanIncreaseSize(false);
        jADFamiliasGrid.setGridCols(1);
        jADFamiliasGrid.setGridColsLow(2);
        jADFamiliasGrid.setGridRows(9);
        jADFamiliasGrid.setGridItemsWidth(125);
        jADFamiliasGrid.setGridItemsHeight(45);
        jADFamiliasGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADFamiliasGrid.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADFamiliasGrid.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        jADFamiliasGrid.setFieldOrder(GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
        jADFamiliasGrid.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        jADFamiliasGrid.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADFamiliasGrid.setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        jADFamiliasGrid.setGridOrderByCode(false);
        jADFamiliasGrid.setGridOrderByCount(false);
        jADFamiliasGrid.setGridOrderByOrder(true);
        jADFamiliasGrid.setGridOrderByText(true);
        jADFamiliasGrid.setGridCanChangeValues(false);

        ///////////// BOTÓN DE VISTA //////////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 1);

        ///////////// ARTICULOS ///////////////////////////////////////////////////////////////////////
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 1);
        // These three Edit editors take Gr_Articulos as their parent and act as its columns for
        // Codigo, Nombre and Estado.
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        ///////////// CONSIGO EL BOTON DE VISTA ///////////////////////////////////////////////////////
        aArticulos.this.GetDataViewFindById("grid")
                .EditorCollectionFindByName("Bt_ButtonGridView")
                .setActionOnClick(
                        aArticulos.this.GetDataActionFindById("grid")
                                .ActionCollectionFindByName("ButtonGridView"));

        //Tarifas
        FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
        FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
        FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);
        FieldAdd("tarifas", "Impuesto", "DM_IMPUESTOS", false, false);

        //Propiedades
        FieldAdd("propiedades", "Codigo", "DM_CODIGO_20", true, true);
        FieldAdd("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("propiedades", "Valor", "DM_NOMBRE_60", true, true);
        FieldAdd("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);


        //Suplementos
        FieldAdd("suplementos", "Codigo", "DM_CODIGO_50", true, true);
        FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, true);

        //Modificadores
        FieldAdd("modificadores", "Codigo", "DM_CODIGO_50", true, true);
        FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, true);

        //Packs
        FieldAdd("packs", "Codigo", "DM_CODIGO_50", true, true);
        FieldAdd("packs", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("packs", "Grupo", "DM_CODIGO_20", true, true);
        FieldAdd("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);


        //Articulos Complementarios
        FieldAdd("pad", "Codigo", "DM_CODIGO_50", true, true);
        FieldAdd("pad", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("pad", "Info", "DM_MEMO", false, false);

    }

    /**
     * When pBasics.isNotNullAndEmpty accepts AUTOCREATECODFAMILIA, the families query is limited
     * to that code. Single quotes are doubled before the code is concatenated, so A'B becomes
     * 'A''B' in the SQL. The articles query only loads rows whose PerteneceA is null or empty.
     */
    @Override
    public void CreateDataConnection() {


        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // EN ESTE MOMENTO ESTAMOS A    //
        // NIVEL DE DATOS               //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) {
            //Query Familias
            QueryAdd("main",
                    "SELECT * FROM tm_Familias where Codigo = '" + AUTOCREATECODFAMILIA.replace("'", "''") + "' order by Orden, Nombre",
                    "main");
        } else {
            //Query Familias
            QueryAdd("main",
                    "SELECT * FROM tm_Familias order by Orden, Nombre",
                    "main");
        }

        //Query Articulos
        QueryAdd("articulos",
                "SELECT * FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Orden, Nombre",
                "main", true);


        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // CREAMOS LOS Subscriptores    //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        gsSubscriptor sub = new gsSubscriptor();
        // The subscriptor makes the articles source follow the current family of the main source.
        sub.setSubscriptorName("name");

        sub.setSubscriptorDestination(GetDataSourceFindById("articulos"));

        // "main" is the families source. It feeds the subscriptor under the name "familia".
        gsSubscriptorSource ssource = sub.AddSource("familia", GetDataSourceFindById("main"));

        // Each family's Codigo is matched against the articles' Familia field.
        ssource.AddFieldMap("Codigo", "Familia");

        // The binding is attached only after the destination, source and field map are all set.
        ssource.AttachBinding();


        ////////////////////////////////////
        ////////////////////////////////////
        //							    //
        // CREAMOS LAS EVENTOS          //
        // DE DATASOURCE Y ACTIONs      //
        //                              //
        ////////////////////////////////////
        ////////////////////////////////////
        GetDataSourceFindById("articulos").addOnAfterModify(aArticulos_OnAfterModify);

        // Handlers are registered after the queries for "articulos" and "main" have been added in
        // this method.
        GetDataSourceFindById("articulos").addOnAfterInsert(aArticulos_OnAfterInsert);

        GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulos_OnBeforeDelete);

        // Deletes on "main" are family deletes, so this handler belongs to the families source,
        // not the articles one.
        GetDataSourceFindById("main").addOnBeforeDelete(cFamilias_OnBeforeDelete);

        //Query Tarifas
        QueryAdd("tarifas",
                "",
                "internal");

        //Query Propiedades
        QueryAdd("propiedades",
                "",
                "internal");

        //Query Suplementos
        QueryAdd("suplementos",
                "",
                "internal");

        //Query Modificadores
        QueryAdd("modificadores",
                "",
                "internal");

        //Query Packs
        QueryAdd("packs",
                "",
                "internal");

        //Query Articulos Complementarios
        QueryAdd("pad",
                "",
                "internal");
    }


}
