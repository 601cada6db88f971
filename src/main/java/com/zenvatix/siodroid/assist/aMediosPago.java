/*
 * Builds an assistant page for maintaining the payment-method table tm_MediosPago. It has two
 * switchable views over the same "main" data source: a button grid and a tabular grid with column
 * editors. The constructor inflates the page, sets help text and routes data actions to
 * ODAEL_MODULE, so Insert and Edit open the inner card class, which shares the page's data sources
 * and checks rows before posting. Deletion is vetoed when cQuestions reports the method cannot be
 * deleted. CanClose refuses to leave the page until at least one row exists and at least one row
 * has Estado 'A'.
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
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.database.cPersistMedios;

public class aMediosPago extends gsGenericData
{
    /**
     * Inflated page container, kept so Close can empty it; it is null after Close.
     */
    private LinearLayout TMP;

    public aMediosPago(Object theParent, Context theContext, cSiodroidActivity form)
    {
        super(null);

        context = theContext;

        // Codigo is the key column; the card class registers the same key.
        Claves.add("Codigo");
        // Must run before anything reads viewRoot, since this call is where viewRoot is assigned.
        InstantiatePage((LinearLayout) theParent, R.string.Medios_de_Pago);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Gestion_de_Medios_de_Pago);
        form.setHelpMessage(R.string.HELPMEDIOSPAGO);
        form.setSHelpCaption("Ayuda___Gestion_de_Medios_de_Pago");
        // The help section comes from cHelpWrapper rather than a string resource like the two
        // lines above.
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TenderMedia));

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        PageLayout = pEnum.pageLayout.Single_Actions;

        // Without this, Insert and Edit would not reach the card-opening code in ODAEL_MODULE
        // below.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }
    /**
     * LayoutInflater.inflate with a non-null root attaches the layout to root and returns root
     * itself, so TMP is the parent container and the lookups below search inside it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout)vi.inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The card caption reuses the same localized caption text as the header.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }
    @Override
    public void Close()
    {
        // Base cleanup runs first; cPersistMedios.Initialize runs on every Close, even when TMP is
        // already null.
        super.Close();

        // The null check lets Close be called again without failing on the cleared container.
        if (TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

        cPersistMedios.Initialize();
    }
    /**
     * Defines eight fields on "main" with defaults (Estado "A", Tipo "C", Valor 0f, Imprimir and
     * AbrirCajon "S"). It then builds view "main" with a button grid and view "grid" with a table
     * and column editors, each with a button that switches to the other view.
     */
    @Override
    public void CreateFields()
    {
        //Cabecera
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_MEDIO");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("main", "Tipo", "DM_TIPO_PAGO", true, false, "C");
        FieldAdd("main", "Valor", "DM_MONEY", true, false, 0f);
        FieldAdd("main", "Imprimir", "DM_IMPRIMIR_TICKET", true, false, "S");
        FieldAdd("main", "AbrirCajon", "DM_ABRIR_CAJON", true, false, "S");

        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Pagos", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), GetDataSourceFindById("main"), true, "", 0);

        // jAD is the ButtonsGrid editor just added; the settings below decide how each payment
        // method is drawn as a button.
        gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Pagos");

        jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jAD.setGridItemsType("Button");

        jAD.setGridCellsCanDecreaseSize(true);
        jAD.setGridCellsCanIncreaseSize(true);
        // Six columns (three when the low column count applies) and four rows of 100 by 100 cells,
        // which may shrink or grow to fit.
        jAD.setGridCols(6);
        jAD.setGridColsLow(3);
        jAD.setGridRows(4);

        jAD.setGridItemsWidth(100);
        jAD.setGridItemsHeight(100);
        jAD.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        // Each button takes its key from Codigo, its picture from Imagen, its label from Nombre
        // and its selected state from Estado.
        jAD.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jAD.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        jAD.setFieldOrder(null);
        jAD.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        jAD.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));

        // Looks up the "ButtonGrid" action registered in CreateActions, which changes to view
        // "grid".
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Pagos", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), GetDataSourceFindById("main"), true, "", 0);
        // Edit editors take Gr_Pagos as their parent, so they act as the table's columns for
        // Codigo, Nombre, Tipo and Estado.
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 100, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_PAGO", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        // Mirror of the wiring above: this button's action changes back to view "main".
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
    }
    @Override
    public void CreateFilterBar()
    {
    }
    @Override
    public void CreateFooterBar()
    {
    }
    @Override
    public void CreateDataConnection()
    {
        // Rows are listed by Nombre; setting the table name ties writes on this source to
        // tm_MediosPago.
        QueryAdd("main", "SELECT * FROM tm_MediosPago order by Nombre", "main");
        GetDataSourceFindById("main").setTableName("tm_MediosPago");

        // Every delete on "main" first passes through the veto handler below.
        GetDataSourceFindById("main").addOnBeforeDelete(cValores_OnBeforeDelete);

    }
    /**
     * Asks cQuestions.CanDeleteMedioPago about the row's Codigo. On false it shows the reason that
     * the check left in the holder as an alert, and returns false to cancel the delete.
     */
    gsGenericDataSource.OnBeforeDelete cValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete(){
        @Override
        public Boolean onBeforeDelete(pCursor sender, ContentValues CV)
        {
            Boolean result = true;

            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
            Boolean can =cQuestions.CanDeleteMedioPago(CV.getAsString("Codigo"), null, mensaje);

            if (!can)
            {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(mensaje.value);
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                result = false;
            }

            return result;
        }
    };
    @Override
    public void CreateActions()
    {
        // Default actions come first; the two ChangeView actions then link the views, "main" to
        // "grid" and "grid" to "main".
        CreateDefaultActions("main", "main");

        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,  "main");
    }
    @Override
    public void CreateToolBar()
    {
        // Both views get the default toolbar bound to the "main" data source and action set.
        CreateDefaultToolBar("main", "main", "main", 0);
        CreateDefaultToolBar("grid", "main", "main", 0);
    }
    /**
     * Insert and Edit each build a fresh card that differs only in caption and CardKind, and
     * return true. Every other action kind returns false and is not handled here.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
        @Override
        public Boolean OnDataActionExecute(gsAction action)
        {
            Boolean result = true;

            switch(action.getAction())
            {
                case Insert:
                {
                    aMediosPago_Card cI_I = new aMediosPago_Card(getWindowParent(), context);
                    cI_I.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Medio_de_Pago));
                    cI_I.setCardKind(pEnum.CardKind.Insert);
                    cI_I.setCardParent(getWindowParent());
                    // The card's own CreateDataConnection is empty, so these shared sources are
                    // its only data, and its edits land on the page's cursor.
                    cI_I.setDataSources(getDataSources());
                    cI_I.CreateLayout("main");
                    result = true;
                    break;
                }
                case Edit:
                {
                    aMediosPago_Card cI_E = new aMediosPago_Card(getWindowParent(), context);
                    cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Medio_de_Pago));
                    cI_E.setCardKind(pEnum.CardKind.Edit);
                    cI_E.setCardParent(getWindowParent());
                    cI_E.setDataSources(getDataSources());
                    cI_E.CreateLayout("main");
                    result = true;
                    break;
                }
                default:
                    result = false;
                    break;
            }

            return result;
        }
    };
    /**
     * Two checks run in order. With an empty table the first alert fires and the second query
     * never runs. With, say, two rows and neither having Estado 'A', the first check passes (count
     * 2), the second finds 0 rows, and close is refused.
     */
    @Override
    public Boolean CanClose()
    {
        Boolean result = true;

        if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0)
        {
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_crear_como_minimo_un_Medio_de_Pago_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();

            result = false;
        }
        else
        {
            // A separate throwaway source on connection "main" runs the check, so the page's own
            // cursor and its ordering stay untouched.
            gsGenericDataSource temporal = new gsGenericDataSource(null);
            temporal.setConnectionId("main");
            temporal.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A'");
            temporal.ActivateDataConnection();

            if (temporal.GetCursor().getCursor().getCount() <= 0)
            {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_crear_como_minimo_un_Medio_de_Pago_Contado_));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                result = false;
            }
        }

        return result;
    }

    /**
     * Insert and edit card for one payment method, fixed at 430 by 500, writing to tm_MediosPago
     * with Codigo as key. It gets its data sources from the outer page.
     */
    public class aMediosPago_Card  extends gsGenericData
    {
        public aMediosPago_Card(Object theParent, Context theContext)
        {
            super(null);

            DataTable = "tm_MediosPago";

            Claves.add("Codigo");
            context = theContext;
            setWindowParent(theParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            setCardHeight(500);
            setCardWidth(430);
        }
        @Override
        public void CreateFields()
        {
            // Editors bind straight to the shared "main" fields; Tipo is a combo box and Estado,
            // Imprimir and AbrirCajon are switches.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 225, 65, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_PAGO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 86, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Imprimir", null, 221, 86, 130, 65, cCommon.getLanguageString(R.string.Imprimir), GetDataSourceFindById("main").FieldCollectionFindByName("Imprimir"), "DM_IMPRIMIR_TICKET", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_AbrirCajon", null, 222, 86, 130, 65, cCommon.getLanguageString(R.string.Abrir_Cajon), GetDataSourceFindById("main").FieldCollectionFindByName("AbrirCajon"), "DM_ABRIR_CAJON", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Valor", null, 205, 260, 155, 65, cCommon.getLanguageString(R.string.Valor), GetDataSourceFindById("main").FieldCollectionFindByName("Valor"), "DM_MONEY", 0);

            // The image picker opens on the "medios de pago" section and category by default.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("medios de pago");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("medios de pago");

            // Enables or disables Ed_Valor each time Tipo changes; see the handler below.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(OCVC);

        }
        @Override
        public void CreateToolBar()
        {
        }
        @Override
        public void CreateFilterBar()
        {
        }
        @Override
        public void CreateFooterBar()
        {
        }
        // Only payment methods of type "R" may carry a value; others reset it to 0
        gsEditor.OnCurrentValueChangedListener OCVC = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value)
            {
                // A null or empty Tipo leaves Ed_Valor exactly as it was.
                if (pBasics.isNotNullAndEmpty((String)value))
                {
                    if (pBasics.isEquals((String)value, "R"))
                    {
                        ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(true);
                    }
                    else
                    {
                        ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(false);
                        // The value is reset as the string "0", so a non-"R" row is posted with
                        // Valor zero.
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").SetCurrentValue("0");
                    }
                }
            }
        };
        /**
         * Applies the same Tipo rule to the value loaded when the card opens, so an edited row of
         * type "R" starts with Valor enabled. A null Tipo leaves the editor untouched.
         */
        @Override
        public void ViewInitialized()
        {
            super.ViewInitialized();

            String TIPO = ((String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue());
            if (TIPO != null)
            {
                if (TIPO.equalsIgnoreCase("R"))
                {
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(true);
                }
                else
                {
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(false);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").SetCurrentValue("0");
                }
            }
        }
        @Override
        public void CreateDataConnection()
        {
        }
        @Override
        public void CreateActions()
        {
        }
        /**
         * The before-post check is added here and removed in ManuallyDestroyComponents. Because
         * the data source is shared with the page, leaving it attached would keep validating the
         * page's later posts.
         */
        @Override
        public void ManuallyCreateComponents()
        {
            GetDataSourceFindById("main").addOnBeforePost(cMedios_Card_OnBeforePost);
        }
        @Override
        public void ManuallyDestroyComponents()
        {
            GetDataSourceFindById("main").removeOnBeforePost(cMedios_Card_OnBeforePost);
        }

        /**
         * Rejects a post with no values, and rejects type "R" with an empty Valor after showing an
         * alert. Example: Tipo "R" with Valor null is rejected. Tipo "R" with the default 0f
         * passes, since getAsString gives "0.0", which is not empty. Tipo "C" passes whatever
         * Valor holds.
         */
        protected gsGenericDataSource.OnBeforePost cMedios_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor sender, ContentValues values, ContentValues oldvalues)
            {
                Boolean result = true;

                if (values != null)
                {
                    if (pBasics.isEquals(values.getAsString("Tipo"), "R"))
                    {
                        if (!pBasics.isNotNullAndEmpty(values.getAsString("Valor")))
                        {
                            result = false;
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Los_medios_de_pago_de_tipo_Ticket_Restaurant_han_de_tener_un_valor_), "");
                        }
                    }
                }
                else
                    result = false;

                return result;
            }
        };
    }
}
