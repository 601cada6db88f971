/*
 * Builds an Android screen for maintaining "Diferenciaciones" rows (table t0_Diferenciaciones) and
 * their value rows (t0_DiferenciacionesValores) on the gsGenericData framework. Two views share
 * the same data: "main" lists the values as a button grid, and "grid" shows them in an editable
 * grid with columns. A subscriptor binds the valores source to the main source, mapping Codigo
 * onto Codigo_Diferenciacion. Insert and Edit actions are routed through ODAEL_MODULE, which opens
 * one of two inner card classes over the page's own data sources. Before-delete hooks on both
 * sources and a before-post hook in the values card can cancel an operation after showing an
 * alert.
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
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

/**
 * Page for the two related tables, registered as a Grid kind with Codigo as its key.
 */
public class aDiferenciaciones extends gsGenericData {

    /**
     * Layout returned by InstantiatePage. It is kept so that Close can empty it and drop the
     * reference.
     */
    private LinearLayout TMP;

    /**
     * Runs the page setup in a fixed order. It assigns the context, adds the key, inflates the
     * page and sets the help texts and layers. It then switches to manual layout, links the form's
     * menu and form, and installs the action listener.
     */
    public aDiferenciaciones(Object theParent, Context theContext, cSiodroidActivity form)
    {
        super(null);

        // This must come before InstantiatePage, which uses context to get the LayoutInflater
        // service.
        context = theContext;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string.Diferenciaciones);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Gestion_de_Diferenciaciones_de_Articulo);
        form.setHelpMessage(R.string.HELPDIFERENCIACIONES);

        form.setSHelpCaption("Ayuda___Gestion_de_Diferenciaciones_de_Articulo");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Matrix));

        AddLayer(true, 250, false);
        AddLayer(true, -1, false);

        pEnum.pageLayout _prev = PageLayout;
        // From this point the page is laid out manually.
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // ODAEL_MODULE is an instance field initializer, so it has already run once super(null)
        // returned and is not null here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates the assist page into root and points viewRoot at its body. It sets the same
     * localized caption on the page header and on the card.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because root is not null, LayoutInflater.inflate attaches the page to root and returns
        // root itself, so TMP is the parent layout that was passed in.
        TMP = (LinearLayout)mInflater.inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idcaption));

    }

    /**
     * Closes the base first and then clears every child of TMP. Nulling TMP makes a second Close
     * skip this block.
     */
    public void Close()
    {
        super.Close();
        if (TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Creates four default action sets, one per data source ("main" or "valores") in each of the
     * two views. It then adds the view-switching buttons and renames the Insert captions.
     */
    public void CreateActions()
    {
        CreateDefaultActions("mainpropiedades", "main");
        CreateDefaultActions("mainvalores", "valores");

        CreateDefaultActions("gridpropiedades", "main");
        CreateDefaultActions("gridvalores", "valores");

        // These two actions toggle the screen: ButtonGrid in set "main" changes to view "grid",
        // and ButtonGridView in set "grid" changes back to "main". CreateFields attaches them to
        // the Bt_ButtonGrid and Bt_ButtonGridView editors.
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

        // The Insert caption is set in both views, so the toolbar labels match whichever view is
        // shown.
        GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Diferenciacion));
        GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Diferenciacion));

        GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
        GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
    }


    /**
     * Declares the fields of the "main" and "valores" data sources and builds the editors of both
     * views. The Create...Grid calls refer to sources and actions by id, so those ids must already
     * exist when this runs.
     */
    public void CreateFields()
    {

        // Codigo is the key listed in Claves. It and the two position fields each name a NEXT_
        // domain through setFieldDomainNext.
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DIFERENCIACION");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "PosCodigo", "DM_NUMERIC_0DEC", true, false).setFieldDomainNext("NEXT_DIFERENCIACION_POSCODIGO");
        FieldAdd("main", "PosCodBarra", "DM_NUMERIC_0DEC", true, false).setFieldDomainNext("NEXT_DIFERENCIACION_POSCODIGOBARRA");

        // Property list in view "main": one column (two in the low setting), ten rows, 100x40
        // text-only cells of fixed size, and a single selection. Each cell takes its code from
        // Codigo and its label from Nombre, and values cannot be changed in the grid.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1 , cCommon.getLanguageString(R.string.Diferenciaciones) , GetDataSourceFindById("main"), true , "", 0);
        gsEditor jADZonas = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
        jADZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADZonas.setGridItemsType("Imageless");
        jADZonas.setGridCellsCanDecreaseSize(false);
        jADZonas.setGridCellsCanIncreaseSize(false);
        jADZonas.setGridCols(1);
        jADZonas.setGridColsLow(2);
        jADZonas.setGridRows(10);
        jADZonas.setGridItemsWidth(100.0);
        jADZonas.setGridItemsHeight(40.0);
        jADZonas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        jADZonas.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADZonas.setFieldImage(null);
        jADZonas.setFieldOrder(null);
        jADZonas.setFieldSelected(null);
        jADZonas.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADZonas.setGridCanChangeValues(false);

        // Codigo_Diferenciacion holds the parent row's Codigo. The subscriptor in
        // CreateDataConnection fills it through its field map.
        FieldAdd("valores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DIFERENCIACIONES_VALOR");
        FieldAdd("valores", "Codigo_Diferenciacion", "DM_DIFERENCIACIONES", true, false);
        FieldAdd("valores", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("valores", "Extender_Articulo", "DM_NOMBRE_2", true, false);
        FieldAdd("valores", "Extender_CodBarras", "DM_NOMBRE_2", true, false);

        // Button that switches to the grid view. Its click action is attached further down, after
        // the actions exist.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 1);

        // Value list in view "main": a button grid over the valores source with six columns (three
        // in the low setting) and 75x75 cells that may grow or shrink. The cells take their code
        // from Codigo and their label from Nombre.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1 , cCommon.getLanguageString(R.string.Lista_de_Valores) , GetDataSourceFindById("valores"), true , "", 1);
        gsEditor jADPuestos = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
        jADPuestos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADPuestos.setGridItemsType("Articulo");
        jADPuestos.setGridCellsCanDecreaseSize(true);
        jADPuestos.setGridCellsCanIncreaseSize(true);
        jADPuestos.setGridCols(6);
        jADPuestos.setGridColsLow(3);
        jADPuestos.setGridRows(4);
        jADPuestos.setGridRows(5);
        jADPuestos.setGridItemsWidth(75.0);
        jADPuestos.setGridItemsHeight(75.0);
        jADPuestos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        jADPuestos.setFieldCodigo(GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
        jADPuestos.setFieldImage(null);
        jADPuestos.setFieldOrder(null);
        jADPuestos.setFieldSelected(null);
        jADPuestos.setFieldTexto(GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
        jADPuestos.setGridCanChangeValues(false);

        // Links the button to the ChangeView action created in CreateActions.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));


        // Same property list for view "grid". The only difference from the "main" copy is the
        // selection mode, SelectionONEPLUS instead of SelectionONE.
        EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1 , cCommon.getLanguageString(R.string.Diferenciaciones) , GetDataSourceFindById("main"), true , "", 0);
        gsEditor jADZonasGrid = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
        jADZonasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADZonasGrid.setGridItemsType("Imageless");
        jADZonasGrid.setGridCellsCanDecreaseSize(false);
        jADZonasGrid.setGridCellsCanIncreaseSize(false);
        jADZonasGrid.setGridCols(1);
        jADZonasGrid.setGridColsLow(2);
        jADZonasGrid.setGridRows(10);
        jADZonasGrid.setGridItemsWidth(100.0);
        jADZonasGrid.setGridItemsHeight(40.0);
        jADZonasGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADZonasGrid.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADZonasGrid.setFieldImage(null);
        jADZonasGrid.setFieldOrder(null);
        jADZonasGrid.setFieldSelected(null);
        jADZonasGrid.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADZonasGrid.setGridCanChangeValues(false);

        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 1);

        // In this view the values are a Grid editor. The Ed_ editors below pass Gr_Valores as
        // their parent, so they become its columns, with widths 70, 315, 100 and 100.
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1 , cCommon.getLanguageString(R.string.Lista_de_Valores) , GetDataSourceFindById("valores"), true , "", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Externder_Articulo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 100, cCommon.getLanguageString(R.string.Suf__Articulo), GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_Articulo"), "DM_NOMBRE_2", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Externder_CodBarras", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 100, cCommon.getLanguageString(R.string.Suf__Cod__Barras), GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_CodBarras"), "DM_NOMBRE_2", 1);

        // Links the return button to the action that changes back to view "main".
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
    }

    /**
     * Builds one toolbar per action set. Index 0 is used for the properties source and 1 for the
     * values source, the same 0/1 split used in the last argument of the EditorAdd calls.
     */
    public void CreateToolBar()
    {
        CreateDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
        CreateDefaultToolBar("mainvalores", "valores", "mainvalores", 1, "main");

        CreateDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");
        CreateDefaultToolBar("gridvalores", "valores", "gridvalores", 1, "grid");
    }

    /**
     * This page has no filter bar or footer bar.
     */
    public void CreateFilterBar() {}
    public void CreateFooterBar() {}

    /**
     * Opens both queries on connection "main", sorted by Nombre, then binds valores to main and
     * registers the delete guards.
     */
    public void CreateDataConnection()
    {
        QueryAdd("main", "SELECT * FROM t0_Diferenciaciones order by Nombre", "main");
        QueryAdd("valores", "SELECT * FROM t0_DiferenciacionesValores order by Nombre", "main", true);

        // The subscriptor's destination is valores and its source is main. AddFieldMap copies
        // main.Codigo into valores.Codigo_Diferenciacion, and AttachBinding puts the binding into
        // effect.
        gsSubscriptor scriptor = new gsSubscriptor();
        scriptor.setSubscriptorName("name");
        scriptor.setSubscriptorDestination(GetDataSourceFindById("valores"));

        gsSubscriptorSource ssource = scriptor.AddSource("propiedad", GetDataSourceFindById("main"));
        ssource.AddFieldMap("Codigo", "Codigo_Diferenciacion");
        ssource.AttachBinding();

        GetDataSourceFindById("main").addOnBeforeDelete(aDiferenciaciones_OnBeforeDelete);

        GetDataSourceFindById("valores").addOnBeforeDelete(aDiferenciacionesValores_OnBeforeDelete);

    }

    /**
     * Delete guard for a property row. It looks only at the valores cursor and ignores sender and
     * values. For example, if the cursor holds 3 rows, it shows the alert and answers false; with
     * 0 rows it answers true.
     */
    gsGenericDataSource.OnBeforeDelete aDiferenciaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {

            Boolean res = true;

            //SOLO PODREMOS BORRAR UNA DIFERENCIACION SI NO TIENE NINGUN VALOR
            if (GetDataSourceFindById("valores").GetCursor().getCursor().getCount() > 0)
            {
                gsAbstractMessage TheMensaje;
                TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_una_diferenciacion_que_tiene_valores__Elimine_primero_los_valores_));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                res = false;
            }

            return res;
        }
    };

    /**
     * Delete guard for a value row. It passes the row's Codigo_Diferenciacion and Codigo to
     * cQuestions.CanDeleteValores, which answers through its return value and writes the reason
     * into mensaje.
     */
    gsGenericDataSource.OnBeforeDelete aDiferenciacionesValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues values) {

            Boolean res = true;
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

            boolean puedo = cQuestions.CanDeleteValores(values.getAsString("Codigo_Diferenciacion"), values.getAsString("Codigo"), null, mensaje);

            if (!puedo)
            {
                gsAbstractMessage TheMensaje;
                TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                // The alert shows the text that CanDeleteValores left in the holder.
                TheMensaje.setMessage(mensaje.value);
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                res = false;
            }

            return res;
        }
    };

    /**
     * Insert and edit card for one value row on t0_DiferenciacionesValores. Its key is the pair
     * Codigo plus Codigo_Diferenciacion, and the card is 520 wide by 420 high. The card has no
     * queries of its own; ODAEL_MODULE hands it the page's data sources before CreateLayout.
     */
    public class aDiferenciacionesValores_Card extends gsGenericData
    {
        public aDiferenciacionesValores_Card(Object theParent, Context theContext)
        {
            super(null);

            DataTable = "t0_DiferenciacionesValores";
            OperationID = "valores";

            Claves.add("Codigo");
            Claves.add("Codigo_Diferenciacion");

            context = theContext;
            setWindowParent(theParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(420);
            setCardWidth(520);

            OperationID = "valores";

        }

        /**
         * The before-post hook is added only after the base components exist, because it is
         * registered on the "valores" source found through them.
         */
        public void ManuallyCreateComponents()
        {
            super.ManuallyCreateComponents();

            GetDataSourceFindById("valores").addOnBeforePost(aDiferenciacionesValores_OnBeforepost);
        }

        /**
         * Removes the hook before the base teardown runs. Any exception is ignored, so
         * super.ManuallyDestroyComponents is reached on every path.
         */
        public void ManuallyDestroyComponents()
        {
            try { GetDataSourceFindById("valores").removeOnBeforePost(aDiferenciacionesValores_OnBeforepost); }
            catch (Exception e) {}

            super.ManuallyDestroyComponents();
        }

        /**
         * Editors for code, name, parent (a combo box over the DM_DIFERENCIACIONES domain) and the
         * two suffixes, all on the "valores" view.
         */
        public void CreateFields()
        {
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            EditorAdd("valores", pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Diferenciacion), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Diferenciacion"), "DM_DIFERENCIACIONES", 0);

            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Extender_Articulo", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.Sufijo_Articulo), GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_Articulo"), "DM_CODIGO_20", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Externder_CodBarras", null, 220, 260, 125, 65, cCommon.getLanguageString(R.string.Sufijo_Cod__Barras), GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_CodBarras"), "DM_CODIGO_20", 0);
        }

        /**
         * The card adds no actions, toolbars, bars or connections of its own.
         */
        public void CreateActions() { }
        public void CreateToolBar() { }

        public void CreateFilterBar() { }
        public void CreateFooterBar() {}

        public void CreateDataConnection() { }

        /**
         * Checks a value row before it is saved. The values are read from the card's editors, not
         * from newValues. Both suffixes must pass pBasics.isNotNullAndEmpty. Then no other value
         * (Codigo differs) of the same parent may already use the same article suffix, or the same
         * bar-code suffix. For example, parent "T", value "M" with article suffix "01": saving
         * value "L" with "01" counts 1 and is refused. Re-saving "M" itself counts 0.
         */
        gsGenericDataSource.OnBeforePost aDiferenciacionesValores_OnBeforepost = new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor sender, ContentValues newValues, ContentValues oldValues) {

                Boolean res = true;

                String CDIF = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Extender_Articulo").GetCurrentValue();
                String CBAR = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Externder_CodBarras").GetCurrentValue();
                String CCOD = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                String CPROPIEDAD = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Propiedad").GetCurrentValue();

                // Stops here if either suffix fails the check, before any query is run.
                if (!pBasics.isNotNullAndEmpty(CDIF) || !pBasics.isNotNullAndEmpty(CBAR))
                {
                    gsAbstractMessage TheMensaje;
                    TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_de_introducir_el_Sufijo_del_Articulo_y_el_Sufijo_del_Codigo_de_Barras_));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.Run();

                    res = false;
                    return res;
                }

                // Temporary data source on connection "main" that counts clashes. Each value in
                // the query goes through sqlEscape before it is placed inside quotes.
                gsGenericDataSource ArtBar = new gsGenericDataSource(null);
                ArtBar.setConnectionId("main");
                ArtBar.setQuery("SELECT count (*) from t0_DiferenciacionesValores where Codigo <> '" + sqlEscape(CCOD) + "' and Codigo_Diferenciacion = '" + sqlEscape(CPROPIEDAD) + "' and Extender_Articulo = '" + sqlEscape(CDIF) + "'");
                ArtBar.ActivateDataConnection(false);
                // Column 0 is read only after the cursor reports a row, and only after moving to
                // the first one.
                if (ArtBar.GetCursor().getCursor().getCount() > 0) {
                    ArtBar.GetCursor().moveToFirst();
                    if (ArtBar.GetCursor().getCursor().getInt(0) != 0) {
                        gsAbstractMessage TheMensaje;
                        TheMensaje = new gsAbstractMessage(context);
                        TheMensaje.setKind(pEnum.MensajeKind.Alert);
                        TheMensaje.setMessage(cCommon.getLanguageString(R.string.El_sufijo_de_Articulo_ya_se_utiliza_en_otra_diferenciacion__Cambie_su_valor_));
                        TheMensaje.setExtendedInfo("");
                        TheMensaje.Run();
                        // The temporary source is closed and destroyed on each return path as well
                        // as on the normal path.
                        ArtBar.CloseDataConnection(); ArtBar.Destroy();

                        return false;
                    }
                }
                // The first source is released before the variable is reused for the second check.
                ArtBar.CloseDataConnection(); ArtBar.Destroy();

                // Second check, with the same shape as the first but comparing Extender_CodBarras
                // with the bar-code suffix.
                ArtBar = new gsGenericDataSource(null);
                ArtBar.setConnectionId("main");
                ArtBar.setQuery("SELECT count (*) from t0_DiferenciacionesValores where Codigo <> '" + sqlEscape(CCOD) + "' and Codigo_Diferenciacion = '" + sqlEscape(CPROPIEDAD) + "' and Extender_CodBarras = '" + sqlEscape(CBAR) + "'");
                ArtBar.ActivateDataConnection(false);
                if (ArtBar.GetCursor().getCursor().getCount() > 0) {
                    ArtBar.GetCursor().moveToFirst();
                    if (ArtBar.GetCursor().getCursor().getInt(0) != 0) {
                        gsAbstractMessage TheMensaje;
                        TheMensaje = new gsAbstractMessage(context);
                        TheMensaje.setKind(pEnum.MensajeKind.Alert);
                        TheMensaje.setMessage(cCommon.getLanguageString(R.string.El_sufijo_de_Codigo_de_Barras_ya_se_utiliza_en_otra_diferenciacion__Cambie_su_valor_));
                        TheMensaje.setExtendedInfo("");
                        TheMensaje.Run();
                        ArtBar.CloseDataConnection(); ArtBar.Destroy();

                        return false;
                    }
                }
                ArtBar.CloseDataConnection(); ArtBar.Destroy();

                return res;
            }
        };



    }

    /**
     * Insert and edit card for one property row on t0_Diferenciaciones, keyed by Codigo and sized
     * 620 wide by 350 high. Its editors cover the code, name and the two position fields of the
     * "main" source.
     */
    public class aDiferenciaciones_Card extends gsGenericData
    {
        public aDiferenciaciones_Card(Object theParent, Context theContext)
        {
            super(null);

            DataTable = "t0_Diferenciaciones";

            Claves.add("Codigo");

            context = theContext;
            setWindowParent(theParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(350);
            setCardWidth(620);

        }

        public void CreateFields()
        {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PosCodigo", null, 20, 200, 155, 65, cCommon.getLanguageString(R.string.Posicion_Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("PosCodigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PosCodBarra", null, 420, 200, 155, 65, cCommon.getLanguageString(R.string.Posicion_Codigo_Barras), GetDataSourceFindById("main").FieldCollectionFindByName("PosCodBarra"), "DM_CODIGO_20", 0);
        }

        /**
         * Like the values card, it has no actions, toolbars, bars or connections of its own.
         */
        public void CreateActions() { }
        public void CreateToolBar() { }

        public void CreateFilterBar() { }
        public void CreateFooterBar() {}

        public void CreateDataConnection() { }

    }

    /**
     * Turns Insert and Edit actions into cards. The source id "main" opens aDiferenciaciones_Card,
     * and "valores" opens aDiferenciacionesValores_Card, each given this page's data sources and
     * window parent. For example, Edit on "valores" builds a values card of kind Edit with the
     * "Modificar valor existente" caption. The listener answers true when it opens a card, and
     * false for any other source id or action kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Insert:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        aDiferenciaciones_Card cI_I = new aDiferenciaciones_Card(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Diferenciacion));
                        cI_I.setCardKind(pEnum.CardKind.Insert);
                        cI_I.setCardParent(getWindowParent());
                        // Sharing getDataSources() means the card edits the same cursors the page
                        // is showing.
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("main");
                        return true;
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
                        aDiferenciacionesValores_Card cI_I = new aDiferenciacionesValores_Card(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
                        cI_I.setCardKind(pEnum.CardKind.Insert);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("valores");
                        return true;
                    }
                    return false;
                case Edit:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        aDiferenciaciones_Card cI_I = new aDiferenciaciones_Card(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Diferenciacion_existente));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("main");
                        return true;
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
                        aDiferenciacionesValores_Card cI_I = new aDiferenciacionesValores_Card(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
                        cI_I.setCardKind(pEnum.CardKind.Edit);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.setDataSources(getDataSources());
                        cI_I.CreateLayout("valores");
                        return true;
                    }
                    return false;
            }
            return false;
        }
    };

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null is passed through
    private static String sqlEscape(String value)
    {
        // For example, D'Or becomes D''Or.
        return value == null ? null : value.replace("'", "''");
    }

}
