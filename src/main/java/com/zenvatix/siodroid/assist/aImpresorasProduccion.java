/*
 * Shows the production groups stored in tm_GruposProduccion as one wizard page with two views over
 * the same "main" data source. The "main" view is a single-selection grid of buttons labelled by
 * Nombre, and the "grid" view is a table with Codigo and Nombre columns. A toggle button in each
 * view switches to the other through a ChangeView action. Insert and Edit on "main" are taken over
 * by ODAEL_MODULE, which opens the inner card form bound to this page's data sources. Deletes
 * first pass through a before-delete hook that asks cQuestions whether the group may be removed
 * and shows an alert if not.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aImpresorasProduccion extends gsGenericData {

    /**
     * Set by InstantiatePage and emptied and released by Close; null before the page is built and
     * after it is closed.
     */
    private LinearLayout TMP;

    /**
     * theParent must be a LinearLayout, because it is cast to one in the InstantiatePage call
     * below. "Codigo" is registered in Claves as the key column of the table.
     */
    public aImpresorasProduccion(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent, R.string.Grupos_de_Produccion);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Gestion_de_Grupos_de_Produccion);
        form.setHelpMessage(R.string.HELPGRUPOSPRODUCCION);
        form.setSHelpCaption("Ayuda___Gestion_de_Grupos_de_Produccion");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Preparation));

        pEnum.pageLayout layout = this.PageLayout;
        // Single_Actions is the page layout this page uses, as opposed to Single in the yes/no
        // page.
        this.PageLayout = pEnum.pageLayout.Single_Actions;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // Routes Insert and Edit through ODAEL_MODULE so they open aImpresorasProduccion_Card
        // instead of the default handling.
        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        // Because root is not null, LayoutInflater attaches the assistpage layout to root and
        // returns root itself. TMP is therefore the parent layout, and the lookups below search
        // inside it.
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

        // The assistpagebody container is stored in the inherited viewRoot field.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption reuses the same localized text as the page header.
        this.setCardCaption(cCommon.getLanguageString(idcaption));

    };

    @Override
    public void Close(){
        // The base class closes first; the null check then makes a second Close call do nothing.
        // removeAllViews empties every child of TMP, which is the parent layout passed in.
        super.Close();
        if(TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    @Override
    public void CreateDataConnection() {
        // Both views share this one query, so the button grid and the table list the same rows in
        // Nombre order.
        this.QueryAdd("main", "SELECT * FROM tm_GruposProduccion order by Nombre", "main");
        // Every delete on "main" passes through aImpresorasProduccion_OnBeforeDelete, which can
        // cancel it.
        this.GetDataSourceFindById("main").addOnBeforeDelete(aImpresorasProduccion_OnBeforeDelete);
    }

    @Override
    public void CreateFields() {

        // Codigo is the key column named in Claves; setFieldDomainNext links it to
        // NEXT_GRUPOPRODUCCION.
        this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true , false, true).setFieldDomainNext("NEXT_GRUPOPRODUCCION");
        this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true , false);
        // These eight fields are edited only on the card, where each one is bound to a switch with
        // the same domain.
        this.FieldAdd("main", "Agrupado", "DM_TIPOTICKETCOCINA", true , false , "P");
        this.FieldAdd("main", "TipoImpresion", "DM_TIPOIMPRESIONTICKETCOCINA", true , false , "D");
        this.FieldAdd("main", "Impresora1", "DM_COCINA1", true , false , "I");
        this.FieldAdd("main", "Impresora2", "DM_COCINA2", true , false , "I");
        this.FieldAdd("main", "Impresora3", "DM_COCINA3", true , false , "I");
        this.FieldAdd("main", "Impresora4", "DM_COCINA4", true , false , "I");
        this.FieldAdd("main", "Impresora5", "DM_COCINA5", true , false , "I");
        this.FieldAdd("main", "Impresora6", "DM_COCINA6", true , false , "I");

        // The "main" view holds a toggle button and the buttons grid; Bt_ButtonGrid is later wired
        // to the ButtonGrid action.
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), this.GetDataSourceFindById("main"), true, "", 1);
        this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Grupos_de_Produccion), this.GetDataSourceFindById("main"), true, "", 0);
        // The editor is looked up by the name just given in EditorAdd, so the two strings must
        // match.
        gsEditor jADZonas = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
        jADZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

        jADZonas.setGridItemsType("Imageless");
        jADZonas.setGridCellsCanDecreaseSize(false);
        jADZonas.setGridCellsCanIncreaseSize(false);
        jADZonas.setGridCols(6);
        jADZonas.setGridColsLow(3);
        jADZonas.setGridRows(4);
        jADZonas.setGridRows(10);
        jADZonas.setGridItemsWidth(100);
        jADZonas.setGridItemsHeight(40);
        // Each button shows Nombre and carries Codigo; there is no image, order or selection
        // field, only one item can be selected, and values cannot be changed from the grid.
        jADZonas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        jADZonas.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADZonas.setFieldImage(null);
        jADZonas.setFieldOrder(null);
        jADZonas.setFieldSelected(null);
        jADZonas.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADZonas.setGridCanChangeValues(false);

        // The action is looked up by name; ButtonGrid must match the name used in CreateActions,
        // or the button gets no action.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

        // The "grid" view mirrors "main": Bt_ButtonGridView switches back, and Gr_Valores shows
        // the same data source as a table.
        this.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), this.GetDataSourceFindById("main"), true, "", 1);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Grupos_de_Produccion), this.GetDataSourceFindById("main"), true, "", 1);

        // Passing Gr_Valores as the parent makes Ed_Codigo and Ed_Nombre columns of that table
        // rather than standalone edits.
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",1);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",1);

        this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));


    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateActions() {

        // Both default action sets are bound to data source "main", which is the id ODAEL_MODULE
        // checks before opening the card.
        this.CreateDefaultActions("mainpropiedades", "main");
        this.CreateDefaultActions("gridpropiedades", "main");

        // Each view gets one ChangeView action whose target is the other view, so the two toggle
        // buttons swap back and forth.
        this.ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        this.ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

    }

    @Override
    public void CreateToolBar() {

        // Each view gets its own default toolbar built from the matching action set.
        this.CreateDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
        this.CreateDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");

    }

    /**
     * Fin turns true only when a card is opened for Insert or Edit on "main"; any other action or
     * data source returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            Boolean Fin = false;
            switch (action.getAction()) {
                case Insert:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The card shares this page's window parent and data sources, so it works
                        // on the same "main" cursor as the list.
                        aImpresorasProduccion_Card cI_I = new aImpresorasProduccion_Card(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Grupo_de_Produccion));
                        cI_I.setCardKind(pEnum.CardKind.Insert);
                        cI_I.setCardParent(getWindowParent());
                            cI_I.setDataSources(getDataSources());
                            // CreateLayout is called last, after caption, kind, parent and data
                            // sources are set.
                            cI_I.CreateLayout("main");
                            Fin = true;
                    }
                    break;
                case Edit:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // Same as Insert except for the caption and the Edit card kind.
                        aImpresorasProduccion_Card cI_I = new aImpresorasProduccion_Card(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Grupo_de_Produccion));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                            cI_I.setDataSources(getDataSources());
                            cI_I.CreateLayout("main");
                            Fin = true;
                    }
                    break;

            }

            return Fin;
        }
    };

    /**
     * Card form for one production group. It has no query of its own: its "main" data source comes
     * from setDataSources in ODAEL_MODULE. DataTable and the Codigo key name the table and key it
     * works on; the card is 620 wide and 350 high.
     */
    public class aImpresorasProduccion_Card  extends gsGenericData {

        public aImpresorasProduccion_Card(Object theParent, Context theContext) {
            super(null);
            this.DataTable="tm_GruposProduccion";
            Claves.add("Codigo");
            context = theContext;
            setWindowParent(theParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(350);
            this.setCardWidth(620);
        }

        @Override
        public void CreateDataConnection() {
        }

        @Override
        public void CreateFields() {

            //main

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
            // Each editor is bound by name to a field created in the outer CreateFields, using the
            // same domain string.
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Agrupado", null, 20, 200, 180, 65, cCommon.getLanguageString(R.string.Agrupacion_cocina), this.GetDataSourceFindById("main").FieldCollectionFindByName("Agrupado"), "DM_TIPOTICKETCOCINA",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_TipoImpresion", null, 21, 200, 180, 65, cCommon.getLanguageString(R.string.Tipo_Impresion_cocina), this.GetDataSourceFindById("main").FieldCollectionFindByName("TipoImpresion"), "DM_TIPOIMPRESIONTICKETCOCINA",0);
            // The six printer switches sit in two columns at x 20 and 120, with y rising in steps
            // of 10 from 220.
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina1", null, 20, 220, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_1), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora1"), "DM_COCINA1",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina2", null, 120, 220, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_2), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora2"), "DM_COCINA2",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina3", null, 20, 220+10, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_3), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora3"), "DM_COCINA3",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina4", null, 120, 220+10, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_4), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora4"), "DM_COCINA4",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina5", null, 20, 220+10+10, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_5), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora5"), "DM_COCINA5",0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina6", null, 120, 220+10+10, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_6), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora6"), "DM_COCINA6",0);

        }

        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

        @Override
        public void CreateToolBar() {
        }

    }

    /**
     * Runs before a row of "main" is deleted; returning false cancels the delete.
     */
    gsGenericDataSource.OnBeforeDelete aImpresorasProduccion_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
            Boolean b;
            // cQuestions fills the holder with the text to show when deletion is refused.
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
            // Checks whether the group may be deleted, using the Codigo of the row being deleted.
            boolean puedo = cQuestions.CanDeleteGrupoProduccion(values.getAsString("Codigo"), null, mensaje);

            // On refusal the user sees an alert with the returned message and the delete is
            // cancelled.
            if (!puedo) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(mensaje.value);
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();
                b = false;
            } else {
                b = true;
            }

            return b;

        }


    };


}
