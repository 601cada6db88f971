/*
 * Runs a currency maintenance page over the tm_Divisas table with two views that can be swapped:
 * "main" shows currencies as a buttons grid, and "grid" shows a data grid with inline edit fields.
 * Each view has its own default-currency combo box. Changing either combo writes or deletes the
 * CLNT/DIVISA config entry and copies the value into DivisaActual. Run pushes DivisaActual back
 * into the combo of the view being run, and CanClose refuses to close while it is empty. Insert
 * and Edit actions open the nested aDivisas_Card form, which shares the page's data sources and
 * refuses to post a row whose Conversion is empty. After each insert, modify or delete on the main
 * data source, the main-view combo is asked to reload its list.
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
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

/**
 * Holds the page's field, editor, action and query definitions plus the default-currency state.
 * The inherited lookups GetDataSourceFindById, GetDataViewFindById and GetDataActionFindById tie
 * these definitions together by id and name.
 */
public class aDivisas extends gsGenericData {

    /**
     * Holds the layout the page was inflated into, so that Close can strip its children and drop
     * the reference.
     */
    private LinearLayout TMP;


    /**
     * theParent must be a LinearLayout, because InstantiatePage casts it and any other type throws
     * ClassCastException. The help texts and the menu are taken from form, so form must be
     * non-null.
     */
    public aDivisas(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        this.context = theContext;

        // Codigo is the key column, and the card form registers the same key.
        this.Claves.add("Codigo");

        this.InstantiatePage((LinearLayout) theParent, R.string.Divisas);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___Gestion_de_Divisas);
        form.setHelpMessage(R.string.HELPDIVISAS);
        form.setSHelpCaption("Ayuda___Gestion_de_Divisas");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Currencies));

        pEnum.pageLayout pageLayout = PageLayout;

        // Forces a single-actions layout for this page whatever layout the base class had set.
        PageLayout = pEnum.pageLayout.Single_Actions;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // Routes data actions to ODAEL_MODULE, so Insert and Edit open aDivisas_Card; other
        // actions make the listener return false.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);

    }

    /**
     * When a non-null root is given, LayoutInflater.inflate attaches the assistpage layout to root
     * and returns root itself. So TMP ends up as the parent layout, and the findViewById lookups
     * search inside it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);


        // The assistpagebody RelativeLayout becomes viewRoot for the base class.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);


        // The same localized caption is used for both the header text and the card caption.
        this.setCardCaption(cCommon.getLanguageString(idcaption));	
    }

    /**
     * Calls the base Close first, then empties TMP. The null check and the reset to null make a
     * second call do nothing.
     */
    public void Close() {
        super.Close();

        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }
    }

    /**
     * Defines the fields of the main data source, then the editors of both views. Each editor is
     * fetched by name right after its EditorAdd, so the adds must come before the lookups. The
     * click actions are looked up by the names added in CreateActions.
     */
    public void CreateFields() {
        this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DIVISA");
        this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        this.FieldAdd("main", "Conversion", "DM_MONEY", true, false, 1);
        this.FieldAdd("main", "Simbolo", "DM_NOMBRE_10", true, false, " ");
        this.FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        this.FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
        this.FieldAdd("main", "Decimales", "DM_NUMERIC_0DEC", true, false, 2);
        this.FieldAdd("main", "Derecha", "DM_ALINEACION_DIVISA", true, false, "S");

        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 75, 150, 65, cCommon.getLanguageString(R.string.Vista_Rejilla), this.GetDataSourceFindById("main"), false, "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_DivisaPorDefecto", null, 220, 75, 150, 65, cCommon.getLanguageString(R.string.Divisa_por_defecto_), null, "DM_DIVISAS", 0);
        // The ButtonsGrid shares the main data source with the combo's view and is configured
        // through j below.
        this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Divisas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Divisas), this.GetDataSourceFindById("main"), true, "", 0);

        // The grid shows 6 columns, or 3 in its low setting, and 4 rows of 100 by 100 button cells
        // ordered by text. Codigo is the item code, Imagen the picture, Nombre the caption, and
        // Estado marks the selected items.
        gsEditor j = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Divisas");

        j.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        j.setGridItemsType("Button");
        j.setGridCellsCanDecreaseSize(true);
        j.setGridCellsCanIncreaseSize(true);
        j.setGridCols(6);
        j.setGridColsLow(3);
        j.setGridRows(4);
        j.setGridItemsWidth(100.0);
        j.setGridItemsHeight(100.0);
        j.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        j.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        j.setFieldImage(this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        j.setFieldOrder(null);
        j.setFieldSelected(this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        j.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));

        // A null value deletes CLNT/DIVISA and sets DivisaActual to "", which makes CanClose block
        // closing. Any other value is cast to String, so a non-String would throw
        // ClassCastException, and is then stored both in the config and in DivisaActual.
        cvc = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender,
                                              Object value) {


                if (value == null) {
                    // Borramos el valor
                    gsConfigData.DelConfig("CLNT", "DIVISA");
                    DivisaActual = "";
                } else {

                    gsConfigData.SetConfig("CLNT", "DIVISA", (String) value);
                    DivisaActual = (String) value;

                }

            }
        };

        // Kept in a field so that Run can push DivisaActual into this combo when the main view is
        // run.
        jDI = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");

        jDI.addOnCurrentValueChangedListener(cvc);

        // Clicking this button runs ButtonGrid, whose ChangeView target is "grid".
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));


        // The grid view mirrors main: a toggle button, a second default-currency combo, and a data
        // grid over the same main data source.
        this.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 75, 150, 65, cCommon.getLanguageString(R.string.Vista_Botones), this.GetDataSourceFindById("main"), false, "", 0);
        this.EditorAdd("grid", pEnum.EditorKindEnum.ComboBox, "Ed_DivisaPorDefecto1", null, 220, 75, 150, 65, cCommon.getLanguageString(R.string.Divisa_por_defecto_), null, "DM_DIVISAS", 0);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Divisas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Divisas), this.GetDataSourceFindById("main"), true, "", 0);
        // The edit editors take Gr_Divisas as their parent editor and are bound to the same main
        // fields that the buttons grid uses.
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Conversion", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Conversion), this.GetDataSourceFindById("main").FieldCollectionFindByName("Conversion"), "DM_MONEY", 0);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Simbolo", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Simbolo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Simbolo"), "DM_NOMBRE_10", 0);
        this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        // Has the same logic as cvc, so both combos keep one config entry and one DivisaActual
        // value in step.
        cvc1 = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender,
                                              Object value) {


                if (value == null) {
                    // Borramos el valor
                    gsConfigData.DelConfig("CLNT", "DIVISA");
                    DivisaActual = "";
                } else {

                    gsConfigData.SetConfig("CLNT", "DIVISA", (String) value);
                    DivisaActual = (String) value;

                }

            }
        };

        jDI1 = this.GetDataViewFindById("grid").EditorCollectionFindByName("Ed_DivisaPorDefecto1");

        jDI1.addOnCurrentValueChangedListener(cvc1);

        // Clicking this button runs ButtonGridView, whose ChangeView target is "main", switching
        // back to the buttons grid.
        this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));

    }

    /**
     * Adds the default actions on main, then two ChangeView actions that toggle the views:
     * ButtonGrid opens "grid" and ButtonGridView returns to "main".
     */
    public void CreateActions() {
        this.CreateDefaultActions("main", "main");


        this.ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        this.ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

    }

    /**
     * Rows are read ordered by Nombre, and tm_Divisas is named as the data source's table. The
     * three after-change handlers keep the main combo's list current.
     */
    public void CreateDataConnection() {
        this.QueryAdd("main", "SELECT * FROM tm_Divisas order by Nombre", "main");
        this.GetDataSourceFindById("main").setTableName("tm_Divisas");

        this.GetDataSourceFindById("main").addOnAfterModify(aDivisas_OnAfterModify);
        this.GetDataSourceFindById("main").addOnAfterInsert(aDivisas_OnAfterInsert);
        this.GetDataSourceFindById("main").addOnAfterDelete(aDivisas_OnAfterDelete);

    }

    public void CreateFilterBar() {
    }

    /**
     * Both views get the default toolbar, bound to the main data source and actions.
     */
    public void CreateToolBar() {
        this.CreateDefaultToolBar("main", "main", "main", 0);
        this.CreateDefaultToolBar("grid", "main", "main", 0);


    }

    public void CreateFooterBar() {
    }

    gsEditor.OnCurrentValueChangedListener cvc;
    gsEditor jDI;
    /**
     * Holds the chosen default currency code, where "" means none has been chosen. The combo
     * listeners, Run and CanClose all read or write it.
     */
    public String DivisaActual = "";

    /**
     * After the base Run, loads the currency from CLNT/DIVISA when DivisaActual holds "". It then
     * sets the combo of the view being run: id "main" goes to jDI and any other id goes to jDI1.
     * For example, Run("grid") with a stored "EUR" puts "EUR" into Ed_DivisaPorDefecto1. It
     * returns true whatever the base call did.
     */
    public Boolean Run(String id) {
        super.Run(id);

        if (DivisaActual == "")
            DivisaActual = gsConfigData.GetConfig("CLNT", "DIVISA");


        if (id == "main")
            jDI.SetCurrentValue(DivisaActual);
        else
            jDI1.SetCurrentValue(DivisaActual);

        return true;

    }

    // INICIO: Interceptamos actualizaciones

    gsEditor.OnCurrentValueChangedListener cvc1;
    /**
     * Keeps the grid view's combo so that Run can set it when a view other than "main" is run.
     */
    gsEditor jDI1;


    // Interceptamos actualizaciones //////////////////////////

    gsGenericDataSource.OnAfterInsert aDivisas_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {

        // Looks up only the main view's combo. The nested null checks skip the refresh when the
        // editor or its on-screen component does not exist yet.
        public void onAfterInsert(pCursor sender, ContentValues values) {
            // Pedimos refresco del combo de divisas por defecto

            gsEditor jET = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (jET != null)
                if (jET.getComponentReference() != null)
                    ((gsAbstractEditComboBox) jET.getComponentReference()).RefreshData();


        }
    };

    /**
     * Same refresh as after an insert, so renamed or re-coded currencies show up in the main
     * combo.
     */
    gsGenericDataSource.OnAfterModify aDivisas_OnAfterModify = new gsGenericDataSource.OnAfterModify() {
        public void onAfterModify(pCursor sender, ContentValues newValues, ContentValues oldValues) {
            // Pedimos refresco del combo de divisas por defecto

            gsEditor jET = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (jET != null)
                if (jET.getComponentReference() != null)
                    ((gsAbstractEditComboBox) jET.getComponentReference()).RefreshData();


        }
    };

    /**
     * Same refresh as after an insert, so a deleted currency disappears from the main combo's
     * list.
     */
    gsGenericDataSource.OnAfterDelete aDivisas_OnAfterDelete = new gsGenericDataSource.OnAfterDelete() {
        public void onAfterDelete(pCursor sender,
                                  ContentValues values) {
            // Pedimos refresco del combo de divisas por defecto

            gsEditor jET = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (jET != null)
                if (jET.getComponentReference() != null)
                    ((gsAbstractEditComboBox) jET.getComponentReference()).RefreshData();


        }
    };

    /**
     * With no default currency chosen, shows an alert and returns false so the page stays open.
     * Otherwise it calls cSecuence.InitializeDivisa before allowing the close. For example,
     * clearing the combo sets DivisaActual to "", so the next close attempt returns false.
     */
    public Boolean CanClose()
    {
        // Comprobamos que no se cierre sin haber seleccionado una divisa por defecto
        if (pBasics.isEquals("", DivisaActual))
        {
            // Mostramos aviso
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_la_divisa_principal_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();
            return false;
        }
        else
        {
            // Inicializamos divisa
            cSecuence.InitializeDivisa();

            return true;

        }
    }

    // FINAL: Interceptamos actualizaciones

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        // Both Insert and Edit build a card whose window parent and card parent are this page's
        // window parent. They hand it this page's data sources, lay out its "main" view and return
        // true; every other action returns false.
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {
                case Insert:
                    aDivisas_Card cI_I = new aDivisas_Card(getWindowParent(), context);
                    cI_I.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Divisa));
                    cI_I.setCardKind(pEnum.CardKind.Insert);
                    cI_I.setCardParent(getWindowParent());
                    cI_I.setDataSources(getDataSources());
                    cI_I.CreateLayout("main");
                    return true;


                case Edit:
                    aDivisas_Card cI_E = new aDivisas_Card(getWindowParent(), context);
                    cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Divisa));
                    cI_E.setCardKind(pEnum.CardKind.Edit);
                    cI_E.setCardParent(getWindowParent());
                    cI_E.setDataSources(getDataSources());
                    cI_E.CreateLayout("main");
                    return true;


                default:
                    return false;
            }
        }
    };

    // INICIO: FICHA DE DIVISAS
    public class aDivisas_Card extends gsGenericData {

        /**
         * The card names tm_Divisas and Codigo as its table and key, clears its help texts, and
         * uses a fixed 430 by 500 size.
         */
        public aDivisas_Card(Object theParent, Context theContext) {
            super(null);
            this.DataTable = "tm_Divisas";
            this.Claves.add("Codigo");


            this.context = theContext;
            this.setWindowParent(theParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(500);
            this.setCardWidth(430);


        }

        /**
         * Binds the card's editors by name to the fields of the "main" data source handed in
         * through setDataSources, so that call must happen before CreateLayout.
         */
        public void CreateFields() {
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Conversion", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Conversion), this.GetDataSourceFindById("main").FieldCollectionFindByName("Conversion"), "DM_NUMERIC_2DEC", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Simbolo", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Simbolo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Simbolo"), "DM_NOMBRE_10", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Posicion", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Posicion_simbolo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Derecha"), "DM_ALINEACION_DIVISA", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Decimales", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Numero_decimales), this.GetDataSourceFindById("main").FieldCollectionFindByName("Decimales"), "DM_NUMERIC_0DEC", 0);

            // The image editor opens on the "divisas" section and category.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("divisas");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("divisas");

        }

        /**
         * The card adds no actions of its own.
         */
        public void CreateActions() {

        }

        /**
         * The card has no query of its own, because it works on the data sources the caller passes
         * in.
         */
        public void CreateDataConnection() {

        }

        public void CreateFilterBar() {

        }

        public void CreateToolBar() {

        }

        public void CreateFooterBar() {

        }

        public String WhereCondition;

        /**
         * Attaches the before-post check to the shared main data source.
         */
        public void ManuallyCreateComponents() {

            // CONECTORES DATASOURCE --------------

            this.GetDataSourceFindById("main").addOnBeforePost(cDivisas_Card_OnBeforePost);

        }

        /**
         * Removes the same listener instance that ManuallyCreateComponents added. Because the
         * field holds a single instance, the add and the remove match.
         */
        public void ManuallyDestroyComponents() {
            this.GetDataSourceFindById("main").removeOnBeforePost(cDivisas_Card_OnBeforePost);
        }

        // FICHA: Interceptores ///////////////////////////////////////////////

        protected gsGenericDataSource.OnBeforePost cDivisas_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
            // Checks only Conversion. ContentValues.getAsString gives null for a missing key, and
            // a missing or empty value shows an alert and returns false to stop the post. For
            // example, a Conversion of "" is refused, while "1.5" returns true.
            public Boolean onBeforePost(pCursor sender,
                                        ContentValues newValues, ContentValues oldValues) {

                if (pBasics.isNotNullAndEmpty(newValues.getAsString("Conversion"))) {
                    return true;
                } else {
                    // Mostramos aviso
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.Run();
                    return false;
                }

            }
        };

    }
    // FINAL: FICHA DE DIVISAS

}
