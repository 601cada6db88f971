/*
 * Shows the terminal records of table t0_Terminales as a grid of buttons on an assistant page,
 * with a print button and an Edit action that opens an edit card for a terminal. The outer class
 * inflates its page into the given parent and then fills in fields, editors, the query, one action
 * and the toolbar through the Create* hooks it overrides. Toolbar actions reach ODAEL_MODULE,
 * which builds the inner card and gives it the list's data sources, because the card defines no
 * query of its own. The card fills its editors from two JSON columns of the current row. Before
 * each post it writes location and serial back as JSON into InformationManual.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;
import com.zenvatix.siodroid.database.cPersistMedios;

/**
 * List module for terminals; the inner aTerminales_Card is the edit form it opens, and both
 * subclass the same gsGenericData base.
 */
public class aTerminales extends gsGenericData {
	/**
	 * Asistente para la gestion de Terminales
	 * 
	 * @param theParent
	 *            Parent del componente.
	 * @param theContext
	 *            Contexto de la aplicacion.
	 */
	public aTerminales(Object theParent, Context theContext, cSiodroidActivity form) {
		// The base is built with a null argument, so context must be assigned on the next line
		// before InstantiatePage runs, because that method gets its inflater from context.
		super(null);
		context = theContext;

		// Adds "Codigo" to the inherited Claves list of key names; the card adds "Caja" to its own
		// list instead.
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Lista_de_terminales);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// Help is set twice on the hosting form: once as resource ids and once as strings, the
		// message text coming from the Terminales section of cHelpWrapper.
		form.setHelpCaption(R.string.Ayuda___Gestion_de_Terminales);
		form.setHelpMessage(R.string.HELPTERMINALES);


		form.setSHelpCaption("Ayuda___Gestion_de_Terminales");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Terminales));
		

		// The form's menu and the form itself are kept in inherited fields so the base can reach
		// the hosting activity later.
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single_Actions;

		// Instance field initializers run right after super(null) returns, so ODAEL_MODULE is
		// already built when it is passed here as the handler for this page's data actions.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

    // //////////////////////////////////////////////////////////////////////////
    // VARIABLES DEL MODULO
    // //////////////////////////////////////////////////////////////////////////
    private LinearLayout TMP;

    // //////////////////////////////////////////////////////////////////////////
    // METODOS DEL MODULO
    // //////////////////////////////////////////////////////////////////////////
    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a non-null root is passed, LayoutInflater attaches the assistpage layout to root
        // and returns root itself, so TMP is the parent layout and not only the new page.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        // The body container of the page goes into the inherited viewRoot.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon
                .getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption gets the same localized text as the header TextView set above.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    // //////////////////////////////////////////////////////////////////////////
    // METODOS DEL ACTIVITY
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public void Close() {
        // The base closes first; the null check makes a second Close leave the views alone, since
        // TMP is cleared the first time.
        super.Close();
        if (TMP != null) {
            // Since TMP is the parent layout returned by inflate, this clears every child of the
            // parent, not only this page.
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

        // Runs on every Close, whether or not TMP was still set.
        cPersistMedios.Initialize();
    }

    // //////////////////////////////////////////////////////////////////////////
    // HALL! METODOS A IMPLEMENTAR
    // //////////////////////////////////////////////////////////////////////////
	@Override
	public void CreateFields() {
        // Campos
        FieldAdd("main", "Caja", "DM_CODIGO_20", true, false);
        // The three fields passed true here are Caja, Descripcion and Estado, and the grid below
        // uses Caja and Descripcion.
        FieldAdd("main", "Descripcion","DM_NOMBRE_60", true, false);
        FieldAdd("main", "Estado", "DM_ESTADO", true, false);

        // InformationManual and InformationAuto hold JSON text; the card parses them in
        // ViewInitialized and rebuilds InformationManual in onBeforePost.
        FieldAdd("main", "InformationManual","DM_NOMBRE_60", false, false);
        FieldAdd("main", "InformationAuto","DM_NOMBRE_60", false, false);

        // Editors
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Btn_imprimir",null, 50, 80, -2, 65, cCommon.getLanguageString(R.string.Imprimir), null, false,"",0);
        // The button grid is bound to the "main" data source, so each record of the query becomes
        // one grid item.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Terminales", null, 50, 130, -1,-1, cCommon.getLanguageString(R.string.Lista_de_terminales), GetDataSourceFindById("main"), true, "",0);

        // The editor is looked up by the exact name given in the EditorAdd call above; a different
        // spelling would not find it.
        gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Terminales");
        jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jAD.setGridItemsType("Button");
        jAD.setGridCellsCanDecreaseSize(true);
        jAD.setGridCellsCanIncreaseSize(true);
        // Six columns and four rows of 100 by 100 items; setGridColsLow sets a second column count
        // of three.
        jAD.setGridCols(6);
        jAD.setGridColsLow(3);
        jAD.setGridRows(4);
        jAD.setGridItemsWidth(100);
        jAD.setGridItemsHeight(100);
        jAD.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        // Each button takes its code from Caja and its text from Descripcion; image, order and
        // selected fields are left unset.
        jAD.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Caja"));
        jAD.setFieldImage(null);
        jAD.setFieldOrder(null);
        jAD.setFieldSelected(null);
        jAD.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Descripcion"));

        /* Handlers */
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_imprimir").setOnControlClickListener(OCCL_IMPRIMIR);
	}

	@Override
	public void CreateDataConnection() {
		// Rows come ordered by Caja. The "main" id used here is the one every
		// GetDataSourceFindById("main") call in this file looks up.
		QueryAdd("main", "SELECT * FROM t0_Terminales order by Caja","main");
		GetDataSourceFindById("main").setTableName("t0_Terminales");
	}

	@Override
	public void CreateActions() {
        // Registers an Edit action named "Edit"; when it runs, ODAEL_MODULE receives it and opens
        // the edit card.
        ActionAdd("main", 0,"Edit", cCommon.getLanguageString(R.string.Modificar), pEnum.ToolBarAction.Edit, "main");
	}

	@Override
	public void CreateToolBar() {
		CreateDefaultToolBar("main", "main", "main", 0);
        // The action is found again by the name "Edit", so it must match the name given in
        // CreateActions.
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Edit"));
	}

	/**
	 * This page has no filter bar.
	 */
	@Override
	public void CreateFilterBar() {
	}

	/**
	 * This page has no footer bar.
	 */
	@Override
	public void CreateFooterBar() {
	}

    @Override
    public Boolean CanClose() {
        // The module never holds back a close.
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////
    // LISTENERS LOCALES
    // //////////////////////////////////////////////////////////************/////////////////////////////////
    /**
     * Listener de impresion de resumen de terminales
     */
    gsEditor.OnEditorControlClickListener OCCL_IMPRIMIR = new gsEditor.OnEditorControlClickListener() {
        public void onClick(Object sender, gsEditor editor) {
            // Yes/no question with a master-language title and the module's own question text,
            // shown in the current context.
            pQuestion PQ = new pQuestion(
                    cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon
                            .getLanguageString(R.string.Desea_imprimir_resumen_terminales),
                    context);

            // The listener is attached before Run so that the answer is always delivered to it.
            PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                public void onResult(Object sender,
                                     pQuestion.DialogResult resultado) {
                    // Any answer other than OK leaves the dialog without printing.
                    if (resultado == pQuestion.DialogResult.OK) {
                        // The print job is posted to the main looper, so it starts after the
                        // dialog callback has returned. Any exception is shown to the user in a
                        // toast, so a failed print does not go unnoticed.
                        final Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    // Prints the terminal summary through a static helper, without
                                    // passing it any data from this page.
                                    cTerminalInfo.PrintTerminalData();
                                } catch (Exception ex) {
                                    Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });

            // Shows the dialog; printing only happens later, from the listener.
            PQ.Run(); // Launch dialog
        }
    };

    // //////////////////////////////////////////////////************//////////////////////////////////////////
    // LISTENERS
    // //////////////////////////////////////////////////////////////////////////
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        // Returns true when the action was handled here and false for any other action.
        public Boolean OnDataActionExecute(gsAction action) {
            // *****************************************************************************
            // AGREEM LAS ACCIONES
            // *****************************************************************************
            switch (action.getAction()) {
                // Edit builds a fresh card each time, placed under the same window parent as the
                // list.
                case Edit:
                    // Creamos el registro e inicializamos
                    aTerminales_Card cI_E = new aTerminales_Card(
                            getWindowParent(), context);

                    cI_E.setCardCaption(cCommon
                            .getLanguageString(R.string.Modificar_Terminal));

                    // The card is built for editing only, so deleting is switched off.
                    cI_E.candeleterecord = false;

                    cI_E.setCardKind(pEnum.CardKind.Edit);
                    cI_E.setCardParent(getWindowParent());
                    // Passes the list's data sources to the card. Its CreateDataConnection is
                    // empty, so this call must come before CreateLayout or the card's lookups of
                    // "main" would have nothing to find.
                    cI_E.setDataSources(getDataSources());
                    // Builds the card's layout last, after caption, kind, parent and data sources
                    // are in place.
                    cI_E.CreateLayout("main");
                    return true;
            }
            // *****************************************************************************
            // RETURN VALUE
            // *****************************************************************************
            return false;
        }
    };

    // //////////////////////////////////////////************///////////////////////////////////////////////
    // DEFINICION DE ESTRUCTURAS LOCALES GENERALES
    // //////////////////////////////////////////************///////////////////////////////////////////////
    public class aTerminales_Card extends gsGenericData {
        // //////////////////////////////////////////////////////////////////////
        // CONSTRUCTOR
        // //////////////////////////////////////////////////////////////////////
        public aTerminales_Card(Object theParent, Context theContext) {
            // Unlike the list, the card sets its window parent itself right below instead of
            // inflating a page.
            super(null);

            // The table name and the key "Caja" here must agree with the list query on
            // t0_Terminales.
            DataTable = "t0_Terminales";

            Claves.add("Caja");

            context = theContext;
            setWindowParent(theParent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            // The card has no help text of its own.
            setHelpCaption("");
            setHelpMessage("");

            // Fixed card size: 430 wide by 500 high.
            setCardHeight(500);
            setCardWidth(430);
        }

        /* Metodos de impementacion generales */
        // **************************************************************************************************************************************************************
        @Override
        public void CreateFields() {
            // Editors
            // General
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Caja",null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Caja), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"),"DM_CODIGO_20", 0);
            // Ed_Caja, Ed_Estado and Ed_Descripcion are bound directly to fields of the current
            // row.
            EditorAdd("main", pEnum.EditorKindEnum.Switch,"Ed_Estado",null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"),"DM_ESTADO", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Descripcion",null, 20, 100, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Descripcion"),"DM_NOMBRE_60", 0);

            // Ed_Ubicacion and Ed_Serial have no bound field; their values come from the
            // InformationManual JSON in ViewInitialized and go back into it in onBeforePost.
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Ubicacion",null, 20, 110, 200, 65, cCommon.getLanguageString(R.string.Ubicacion), null,"DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Serial",null, 205, 110, 100, 65, cCommon.getLanguageString(R.string.Serial), null,"DM_NOMBRE_60", 0);

            // Hardware
            EditorAdd("main", pEnum.EditorKindEnum.Panel,"Ed_Panel_0",null, 19, 200, -1, -2, null, null, "DM_NOMBRE_20", 0);
            // The hardware, OS, network, LI and build editors are all unbound; ViewInitialized
            // fills them from the InformationAuto JSON.
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Manufacturer",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0"), 20, 200, 200, 65, cCommon.getLanguageString(R.string.Manufacturer), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Product",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0"), 21, 200, 200, 65, cCommon.getLanguageString(R.string.Product), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Model",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0"), 22, 200, 200, 65, cCommon.getLanguageString(R.string.Model), null,"DM_NOMBRE_60", true, 0);

            // OS
            EditorAdd("main", pEnum.EditorKindEnum.Panel,"Ed_Panel_1",null, 19, 201, -1, -2, null, null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_OS_Kind",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_1"), 20, 201, 200, 65, cCommon.getLanguageString(R.string.OS_Kind), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_OS_Version",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_1"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.OS_Version), null,"DM_NOMBRE_60", true, 0);

            // Network
            EditorAdd("main", pEnum.EditorKindEnum.Panel,"Ed_Panel_2",null, 19, 202, -1, -2, null, null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_IP_Local",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_2"), 20, 202, 200, 65, cCommon.getLanguageString(R.string.IP_Local), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_IP_Server",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_2"), 21, 202, 600, 65, cCommon.getLanguageString(R.string.IP_Server), null,"DM_NOMBRE_60", true, 0);

            // LI
            EditorAdd("main", pEnum.EditorKindEnum.Panel,"Ed_Panel_3",null, 19, 203, -1, -2, null, null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_LI_Kind",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 20, 201, 300, 65, cCommon.getLanguageString(R.string.LI_Kind), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_LI_License",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_License), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_LI_Persistence",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_Persistence), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_LI_Connection",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_Connection), null,"DM_NOMBRE_60", true, 0);

            // Build
            EditorAdd("main", pEnum.EditorKindEnum.Panel,"Ed_Panel_4",null, 19, 203, -1, -2, null, null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_SW_Version",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_4"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.SW_Version), null,"DM_NOMBRE_60", true, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_SW_Build",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_4"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.SW_Build), null,"DM_NOMBRE_60", true, 0);

			/* LabelClass */
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0").setLabelClass("RowOddPadding");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_1").setLabelClass("RowEvenPadding");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_2").setLabelClass("RowOddPadding");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3").setLabelClass("RowEvenPadding");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_4").setLabelClass("RowOddPadding");
        }

        /**
         * No query of its own; the card works on the data sources given to it by ODAEL_MODULE.
         */
        @Override
        public void CreateDataConnection() {
        }

        /**
         * The card defines no actions, toolbar, filter bar or footer bar.
         */
        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void ViewInitialized() {
            // The base initialization runs first, and only then are the cursor and editors read.
            super.ViewInitialized();
            // Both JSON strings are read from the row the shared "main" cursor is on.
            final String MANUAL = GetDataSourceFindById("main").GetCursor().getString("InformationManual");
            final String AUTO = GetDataSourceFindById("main").GetCursor().getString("InformationAuto");

            // Cleared before parsing, so when the JSON is empty or yields nothing the editors show
            // blanks instead of values left from earlier.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ubicacion").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serial").SetCurrentValue("");

            // Parsing only happens when pBasics.isNotNullAndEmpty accepts the string.
            if (pBasics.isNotNullAndEmpty(MANUAL)) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                // Gson can return null for blank input, so the result is checked before its
                // members are used.
                cTerminalInfo.cTerminalInfoManual mManual = gson.fromJson(MANUAL, cTerminalInfo.cTerminalInfoManual.class);

                if (mManual!= null) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ubicacion").SetCurrentValue(mManual.ubicacion);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serial").SetCurrentValue(mManual.serialnumber);
                }
            }

            // All automatic-info editors are blanked first for the same reason as the manual ones
            // above.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Manufacturer").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Model").SetCurrentValue("");

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Kind").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Version").SetCurrentValue("");

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Local").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Server").SetCurrentValue("");

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Kind").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_License").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Persistence").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Connection").SetCurrentValue("");

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Version").SetCurrentValue("");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Build").SetCurrentValue("");

            // Same pattern as the manual block: nothing is parsed unless the check passes, and a
            // null result leaves every editor blank.
            if (pBasics.isNotNullAndEmpty(AUTO)) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                // Each member of the parsed object goes into exactly one editor.
                cTerminalInfo.cTerminalInfoAuto mAuto = gson.fromJson(AUTO, cTerminalInfo.cTerminalInfoAuto.class);

                if (mAuto!=null) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Manufacturer").SetCurrentValue(mAuto.manufacturer);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue(mAuto.product);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Model").SetCurrentValue(mAuto.model);

                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Kind").SetCurrentValue(mAuto.os_kind);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Version").SetCurrentValue(mAuto.os_version);

                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Local").SetCurrentValue(mAuto.ip_localaddress);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Server").SetCurrentValue(mAuto.ip_serveraddress);

                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Kind").SetCurrentValue(mAuto.li_kind);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_License").SetCurrentValue(mAuto.li_license);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Persistence").SetCurrentValue(mAuto.li_persistence);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Connection").SetCurrentValue(mAuto.li_connection);

                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Version").SetCurrentValue(mAuto.sw_version);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Build").SetCurrentValue(mAuto.sw_build);
                }
            }
        }

        @Override
        public void ManuallyCreateComponents() {
            // The before-post listener is attached when the card's components are created, so each
            // post of the "main" data source passes through it while the card is open.
            GetDataSourceFindById("main").addOnBeforePost(cTerminales_Card_OnBeforePost);
        }

        @Override
        public void ManuallyDestroyComponents() {
            // Must remove the same instance added in ManuallyCreateComponents, so that the card's
            // listener is detached when its components are destroyed.
            GetDataSourceFindById("main").removeOnBeforePost(
                    cTerminales_Card_OnBeforePost);
        }
        
        // //////////////////////////////////////////////************///////////////////////////////////////////////
        // LISTENERS LOCALES
        // //////////////////////////////////////////////************///////////////////////////////////////////////
        
        /**
         * Listener before post de cTerminales_Card
         */
        protected gsGenericDataSource.OnBeforePost cTerminales_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
            // Rebuilds the whole InformationManual JSON from the card's editors on every post,
            // replacing whatever that column held before.
            public Boolean onBeforePost(pCursor sender, ContentValues values,ContentValues oldvalues) {
                cTerminalInfo.cTerminalInfoManual TI = new cTerminalInfo.cTerminalInfoManual();
                // The terminal code is taken from oldvalues, the row as it was before this edit,
                // and not from the new values.
                TI.caja = oldvalues.getAsString("Caja");
                // The editor values are cast straight to String, so the editors are expected to
                // return strings or null.
                TI.ubicacion = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ubicacion").GetCurrentValue();
                TI.serialnumber = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serial").GetCurrentValue();

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                // A default Gson leaves out null members, so if an editor returns null that member
                // is simply missing from the JSON.
                String JSON = gson.toJson(TI, cTerminalInfo.cTerminalInfoManual.class);
                // Putting the JSON into values makes it part of the same post as the edited
                // columns.
                values.put("InformationManual", JSON);
                // Always returns true; the listener only adds the column and never refuses the
                // post itself.
                return true;
            }
        };

    }
}
