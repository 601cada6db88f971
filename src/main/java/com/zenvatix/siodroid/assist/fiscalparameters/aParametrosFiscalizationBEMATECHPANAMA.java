/*
 * Edits the fiscal settings kept in the "CAJA" config section: a free header and footer text, up
 * to 100 tax codes stored as FSC_TAX_00 to FSC_TAX_99, and payment-method-to-printer mappings
 * stored as FSC_PAY_nn with the value "code,printer". CreateFields builds a three-tab editor,
 * recreates the scratch tables TMP_FISCAL_TAXES and TMP_FISCAL_TENDERMEDIA, and fills them from
 * config. ViewInitialized then loads the header and footer memos, and the two grids edit the
 * scratch tables. CanClose asks whether to save; SaveSelection writes the memos and the scratch
 * rows back to config, renumbering keys from 00 and deleting the rest. The OnCloseActions callback
 * tells the host when the page may go.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A grid-kind gsGenericData page whose working state lives in two scratch-table data sources and
 * in values read and written through gsConfigData.
 */
public class aParametrosFiscalizationBEMATECHPANAMA extends gsGenericData {

    // <editor-fold defaultstate="collapsed" desc="Logic Variables Declarations">
    protected String ValorAnterior = "";
    /**
     * Set by InstantiatePage to what inflate returns; because a root is passed, inflate attaches
     * the page to that root and returns the root itself, so Close empties the caller's layout.
     */
    private LinearLayout TMP;
    /**
     * Data source for "main_taxes", bound to TMP_FISCAL_TAXES in CreateCustomTable; TaxesToTable
     * and TableToTaxes rely on it being set there first.
     */
    gsGenericDataSource TTable_taxes;
    /**
     * Data source for "main_tendermedia", bound to TMP_FISCAL_TENDERMEDIA in CreateCustomTable and
     * used by the two tender-media copy methods.
     */
    gsGenericDataSource TTable_tendermedia;

    protected gsAbstractEditGridView eGV;

    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Fired from CanClose once the user's choice has been handled; when null, nobody is notified
     * and CanClose still returns.
     */
    private OnCloseActions onCloseActions;

    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    public interface OnCloseActions {
        void onClose();
    }

    public aParametrosFiscalizationBEMATECHPANAMA(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        // Context must be set before InstantiatePage, which uses it to get the layout inflater
        // service.
        this.context = theContext;
        // Decidir que primary key se va a utilizar
        this.Claves.add("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //InstaciaPagina
        InstantiatePage((LinearLayout) theParent, R.string.Configuracion_Fiscalizacion);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        form.setHelpMessage(R.string.HELPFISCALIZACION);

        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // ODAEL_MODULE is a field initializer, so it is already assigned after super() returns and
        // is non-null when passed here.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout root, int idcaption) {

        LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the shared assist page layout directly into the parent passed by the
        // constructor.
        TMP = (LinearLayout) li.inflate(R.layout.assistpage, root);

        // The body area of the inflated page becomes the view root that the editors are placed
        // into.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idcaption));

    }

    @Override
    public void Close() {
        // The base class closes first; then the inflated page is cleared and the reference
        // dropped.
        super.Close();

        // The null check plus resetting TMP keeps a second Close call from touching the layout
        // again.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    @Override
    public void ViewInitialized() {

        // Header and footer are loaded only after the view exists, because LoadSelection writes
        // into the memo editors.
        LoadSelection();
    }

    // </editor-fold>

    @Override
    public void CreateFields() {
        // Tax rows are keyed by their two-digit slot Secuencia, and Codigo holds the tax code
        // chosen in the combo.
        FieldAdd("main_taxes", "Secuencia", "DM_CODIGO_20", true, true);
        FieldAdd("main_taxes", "Codigo", "DM_IMPUESTOS", false, false);

        // Payment rows are keyed by payment code, and Secuencia holds the printer payment number
        // typed for it.
        FieldAdd("main_tendermedia", "Codigo", "DM_MEDIOSPAGO", true, true);
        FieldAdd("main_tendermedia", "Secuencia", "DM_MEDIOS_IMPRESORA", false, false);

        // One tab component holds three pages: free header and footer text, taxes, and payment
        // methods.
        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 120, cCommon.getLanguageString("Cabecera libre"), null, "DM_MEMO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 120, cCommon.getLanguageString("Pie libre"), null, "DM_MEMO", 0);

        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos), null, null, 0);
        // The taxes grid shows the "main_taxes" source, with one edit column for the slot and one
        // combo column for the tax code.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main_taxes"), false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", false, 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);


        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Medios_de_Pago), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main_tendermedia"), false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tender_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 210, 145, 0, cCommon.getLanguageString(R.string.Medio_de_Pago), GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Codigo"), "DM_MEDIOSPAGO", true, 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);

        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tender_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 170, 120, 0, cCommon.getLanguageString(R.string.Pago_Impresora), GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Secuencia"), "DM_MEDIOS_IMPRESORA", false, 0);

        // Each grid writes its edits to its scratch table, keyed the same way as the fields above,
        // so the save step can read them back.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});

        GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});

        // The scratch tables must be recreated and bound before the two fill calls insert into
        // them.
        CreateCustomTable();

        TaxesToTable();
        TenderMediaToTable();

    }

    private void LoadSelection() {
        String VALOR;

        // Empty or missing config values are passed straight to the memo editors.
        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_HEADER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_FOOTER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(VALOR);

    }

    /**
     * Returns true in every path; errors inside the two table writers are shown by those methods
     * and are not passed back here.
     */
    private Boolean SaveSelection() {

        String VALOR;

        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_HEADER", VALOR);

        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_FOOTER", VALOR);

        // Taxes are written before tender media; each writer renumbers its own keys from 00.
        TableToTaxes();
        TableToTenderMedia();

        return true;

    }

    @Override
    public Boolean CanClose() {
        Boolean b = false;
        boolean ismodified = true;
        boolean canclose = true;
        gsAbstractMessage TheMensaje;

        // Both flags above start as true, so the save question in the next branch is the one that
        // runs.
        if (!canclose) {
            TheMensaje = new gsAbstractMessage(this.context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            TheMensaje.setExtendedInfo("");
            if (TheMensaje.Run()) {
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
            }

        } else if (ismodified) {
            TheMensaje = new gsAbstractMessage(this.context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            TheMensaje.setExtendedInfo("");

            // Si quiere salir y guardar los cambios
            if (TheMensaje.Run()) {
                // Si guardamos(es posible que en el guardado  salte error de secuencia existente, con lo que no se debe salir
                if (SaveSelection()) {
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                }
            } else {
                // Declining still closes; config stays unchanged because only SaveSelection copies
                // the scratch tables back.
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
            }

        } else {
            if (SaveSelection()) {
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
            }

        }

        // Returns false in every path; the close itself is reported through onCloseActions.
        return b;
    }



    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateDataConnection() {
        // Both sources start on the "internal" connection with an empty query; CreateCustomTable
        // assigns their SELECT statements later.
        QueryAdd("main_taxes", "", "internal");
        QueryAdd("main_tendermedia", "", "internal");

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

    }


    @Override
    public void CreateFooterBar() {
    }

    /**
     * Data-action handler registered in the constructor.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            Boolean b = false;
            // Custom actions report true; any other action kind falls through and reports false.
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "testButton")) {

                    }
                    b = true;
                    break;
            }
            return b;
        }
    };


    /**
     * Drops and recreates both scratch tables, then points each data source at a SELECT over its
     * table, so every opening starts with empty tables.
     */
    protected void CreateCustomTable() {
        String QUERY;


        try {

            TTable_taxes = GetDataSourceFindById("main_taxes");
            QUERY = "DROP TABLE [TMP_FISCAL_TAXES]";
            TTable_taxes.setQuery(QUERY);
            TTable_taxes.ExecuteSQL();

            // Secuencia is two characters wide, which fits the "00" to "99" slots written by
            // TaxesToTable.
            QUERY = "CREATE TABLE [TMP_FISCAL_TAXES] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null";
            QUERY += ");";
            TTable_taxes.setQuery(QUERY);
            TTable_taxes.ExecuteSQL();


            // Ordering by the text Secuencia matches numeric order because every slot is
            // zero-padded to two digits.
            TTable_taxes.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");



            TTable_tendermedia = GetDataSourceFindById("main_tendermedia");
            QUERY = "DROP TABLE [TMP_FISCAL_TENDERMEDIA]";
            TTable_tendermedia.setQuery(QUERY);
            TTable_tendermedia.ExecuteSQL();

            QUERY = "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null";
            QUERY += ");";
            TTable_tendermedia.setQuery(QUERY);
            TTable_tendermedia.ExecuteSQL();


            TTable_tendermedia.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");



        } catch (Exception E) {
            // Any SQL failure in this block is shown to the user as an error message, and the
            // remaining statements are skipped.
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }


    /**
     * Copies tax codes from config into TMP_FISCAL_TAXES as exactly 100 rows: first the non-empty
     * codes, renumbered, then empty slots. For example, with only FSC_TAX_00="A" and
     * FSC_TAX_03="B", the rows are 00=A, 01=B, and 02 to 99 empty.
     */
    protected void TaxesToTable() {
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        int i;
        int ii;
        String RR;

        try {
            i=0;
            // Scans every possible key from 00 to 99, so gaps in config are closed up by counter
            // i.
            for (ii = 0; ii <= 99; ii++) {
                RR=gsConfigData.GetConfig("CAJA", "FSC_TAX_" + dFormat.format(ii));

                if (pBasics.isNotNullAndEmpty(RR)) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Secuencia", dFormat.format(i));
                    NEWR.put("Codigo", RR);
                    TTable_taxes.Insert("TMP_FISCAL_TAXES", NEWR);
                    i++;
                }

            }
            // Pads from i to 99 so the grid always has a free row for each unused slot.
            for (ii =i; ii <= 99; ii++) {
                RR="";

                ContentValues NEWR = new ContentValues();
                NEWR.put("Secuencia", dFormat.format(i));
                NEWR.put("Codigo", RR);
                TTable_taxes.Insert("TMP_FISCAL_TAXES", NEWR);
                i++;
            }
            // Refreshes the cursor so the grid sees the rows inserted above.
            TTable_taxes.RefreshCursor();
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }

    }

    /**
     * Writes the grid back to config, skipping rows with empty Codigo and renumbering from 00.
     * Rows 00=A, 01=empty, 02=B become FSC_TAX_00=A and FSC_TAX_01=B, and keys 02 to 99 are
     * deleted.
     */
    protected void TableToTaxes() {
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        int i;

        try {
            i=0;
            // Rows come out in Secuencia order from the SELECT set in CreateCustomTable, so the
            // saved order follows the slots.
            TTable_taxes.GetCursor().moveToFirst();
            while (!TTable_taxes.GetCursor().getCursor().isAfterLast()) {

                if (pBasics.isNotNullAndEmpty(TTable_taxes.GetCursor().getString("Codigo"))) {
                    gsConfigData.SetConfig("CAJA", "FSC_TAX_"+ dFormat.format(i), TTable_taxes.GetCursor().getString("Codigo"));

                    i++;
                }
                TTable_taxes.GetCursor().moveToNext();
            }

            // Deletes every key past the last written one, so stale codes from an earlier, longer
            // list do not survive.
            for (int ii = i; ii <= 99; ii++) {
                gsConfigData.DelConfig("CAJA", "FSC_TAX_"+ dFormat.format(ii));
            }
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }

    }


    /**
     * A stored payment mapping is accepted only if it passes pBasics.isNotNullAndEmpty and
     * contains a comma separating the code from the printer number.
     */
    private static boolean isValidValue(String value) {
        return (pBasics.isNotNullAndEmpty(value) && value.contains(","));
    }

    /**
     * Parses the text before the first comma as an integer; "3,2" gives 3, and any parse failure,
     * such as "x,2", gives 0.
     */
    private static Integer getLeftValue(String value) {
        int x;

        try {
            x=Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception e) {
            x=0;
        }
        return x;
    }

    /**
     * Parses the text after the first comma; "3,2" gives 2, and "3," or "3,x" gives 0.
     */
    private static Integer getRightValue(String value) {
        int x;

        try {
            x=Integer.parseInt(value.substring(value.indexOf(",")+1));
        } catch (Exception e) {
            x=0;
        }
        return x;
    }


    /**
     * Builds one scratch row per active payment method in tm_MediosPago, ordered by name, and
     * attaches the printer number found in the matching FSC_PAY entry. Config entries for codes
     * not listed as active get no row.
     */
    protected void TenderMediaToTable() {
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        String RR;

        boolean done;

        gsGenericDataSource gds_Medios = null;
        try {
            gds_Medios= new gsGenericDataSource(null);
            gds_Medios.setConnectionId("main");
            // A separate data source on the "main" connection is opened just for this read and
            // closed at the end.
            gds_Medios.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            gds_Medios.ActivateDataConnection(false);
            gds_Medios.GetCursor().moveToFirst();
            while (!gds_Medios.GetCursor().getCursor().isAfterLast()) {

                // Mirar si existe medio en la configuracion
                done = false;
                // Searches all 100 FSC_PAY keys for the current payment method.
                for (int ii = 0; ii <= 99; ii++) {
                    RR=gsConfigData.GetConfig("CAJA", "FSC_PAY_" + dFormat.format(ii));

                    if (pBasics.isNotNullAndEmpty(RR) && isValidValue(RR)) {
                        // Both sides are integers rendered back to text, so "03,1" yields MEDIO
                        // "3", which is compared with the payment method's Codigo string.
                        String MEDIO=String.valueOf(getLeftValue(RR));
                        String IMPRESORA=String.valueOf(getRightValue(RR));
                        if (pBasics.isEquals(gds_Medios.GetCursor().getString("Codigo"), MEDIO)) {
                            ContentValues NEWR = new ContentValues();
                            NEWR.put("Secuencia", IMPRESORA);
                            NEWR.put("Codigo", gds_Medios.GetCursor().getString("Codigo"));
                            TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", NEWR);
                            done = true;
                        }
                    }
                    // Stops at the first matching key, so only one row is inserted per payment
                    // method.
                    if (done) {
                        break;
                    }
                }


                // With no matching config entry, the method is still listed with an empty printer
                // number so the user can assign one.
                if (!done) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Secuencia", "");
                    NEWR.put("Codigo", gds_Medios.GetCursor().getString("Codigo"));
                    TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", NEWR);
                }

                gds_Medios.GetCursor().moveToNext();
            }
            TTable_tendermedia.RefreshCursor();
            // On success the helper source is closed and destroyed here; the catch block does the
            // same after an error.
            gds_Medios.CloseDataConnection();
            gds_Medios.Destroy();

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            if (gds_Medios != null) {
                gds_Medios.CloseDataConnection();
                gds_Medios.Destroy();
            }
        }

    }


    /**
     * Writes "Codigo,Secuencia" for each row that has a printer number, renumbering keys from 00;
     * for example, row Codigo=5 with Secuencia=2 becomes FSC_PAY_00="5,2".
     */
    protected void TableToTenderMedia() {
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        int i;


        try {
            i=0;
            TTable_tendermedia.GetCursor().moveToFirst();
            while (!TTable_tendermedia.GetCursor().getCursor().isAfterLast()) {

                // Rows left without a printer number are not saved, so clearing the number removes
                // that mapping.
                if (pBasics.isNotNullAndEmpty(TTable_tendermedia.GetCursor().getString("Secuencia"))) {
                    gsConfigData.SetConfig("CAJA", "FSC_PAY_"+ dFormat.format(i), TTable_tendermedia.GetCursor().getString("Codigo") +","+TTable_tendermedia.GetCursor().getString("Secuencia"));

                    i++;
                }
                TTable_tendermedia.GetCursor().moveToNext();
            }

            // Deletes every FSC_PAY key after the last one written, so removed mappings disappear
            // from config.
            for (int ii = i; ii <= 99; ii++) {
                gsConfigData.DelConfig("CAJA", "FSC_PAY_" + dFormat.format(ii));
            }
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }

    }

}
