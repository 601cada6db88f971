/*
 * Lists the daily cash reports (partes de caja) of one cash register in a grid, with a preview
 * pane beside it, and runs edit, close, print and email actions on the selected report. The
 * constructor builds the page chrome and two layers and registers ODAEL_MODULE as the handler for
 * custom actions. CreateDataConnection reads the register code into CAJA and builds the first
 * query from a date window that GetLastParte computes and caches in PAST. ViewInitialized then
 * sets the date-range editor to that same window, creates the preview in the second layer and
 * attaches OPC to the main cursor. From then on, each cursor move re-enables the toolbar actions
 * and refreshes the preview. The filter button, like the toolbar actions, goes through
 * ODAEL_MODULE, which rebuilds the query or opens other activities; ParteClosed reloads the grid
 * and offers to print.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.components.cPartePreview;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.pCaja;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * A grid-kind page over td_CabecerasParte whose queries always filter on the register code in
 * CAJA, and whose list is narrowed to unclosed reports unless the user holds
 * UP_VERARQUEOSCERRADOS.
 */
public class cCaja extends gsGenericData {

    /**
     * Register code. CreateDataConnection fills it from configuration, and every query here,
     * including the one in GetLastParte, filters on it.
     */
    String CAJA;
    /**
     * Preview component. It is created in ViewInitialized, so PreviewParte and OPC depend on that
     * having run first.
     */
    cPartePreview CPARTEPREVIEW;
    /**
     * Layout that InstantiatePage fills and Close empties; it is null after Close.
     */
    private LinearLayout TMP;

    private String codigo_Usuario;

    private byte[] foto_Usuario;

    private String nombre_Usuario;

    private boolean training_Usuario;


    public String getCodigo_Usuario() {
        return codigo_Usuario;
    }

    public void setCodigo_Usuario(String _codigo_Usuario) {
        this.codigo_Usuario = _codigo_Usuario;
    }


    public byte[] getFoto_Usuario() {
        return foto_Usuario;
    }

    public void setFoto_Usuario(byte[] _foto_Usuario) {
        this.foto_Usuario = _foto_Usuario;
    }


    public String getNombre_Usuario() {
        return nombre_Usuario;
    }

    public void setNombre_Usuario(String _nombre_Usuario) {
        this.nombre_Usuario = _nombre_Usuario;
    }


    public boolean getTraining_Usuario() {
        return training_Usuario;
    }

    public void setTraining_Usuario(boolean _training_Usuario) {
        this.training_Usuario = _training_Usuario;
    }

    /**
     * Instance field initializers such as OPC, ODAEL_MODULE and PAST run right after super(null),
     * so ODAEL_MODULE is already set when the last statement registers it.
     */
    public cCaja(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        // Indicarle al Manager base el nombre de la tabla más importante
        //  por la que ser hacen las selecciones...
        DataTable = "tm_Familias";

        // Necesitamos la lista de las fields que constituyen
        //  la clave única (al menos para los deletes)
        Claves.add("Codigo");

        // context must be set before InstantiatePage, which uses it to get the layout inflater.
        this.context = theContext;

        InstantiatePage((LinearLayout) theParent, R.string.Partes_de_Caja);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Two help forms are set: resource ids for the caption and message, and a string caption
        // with a section looked up from cHelpWrapper.
        form.setHelpCaption(R.string.Ayuda___DailyCashReports);
        form.setHelpMessage(R.string.HELPDAILYCASHREPORTS);

        form.setSHelpCaption("Ayuda___DailyCashReports");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCash));

        // Large screens get two fixed-width layers (880 for the grid page, 400 for the preview
        // that ViewInitialized places in body 1); other screens pass -1 for both.
        if (pBasics.isPlus8Inch()) {
            // Capar la vista a un maximo
            this.AddLayer(true, 880, false);
            this.AddLayer(false, 400, false);
            this.PageLayout = pEnum.pageLayout.Manual;
        } else {
            // Tamaño libre
            this.AddLayer(true, -1, false);
            this.AddLayer(false, -1, false);
            this.PageLayout = pEnum.pageLayout.Manual;
        }

        // ActivityForm is the activity that the action handler later uses to start the close and
        // movements screens and to send mail.
        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Inflates the assist page layout into root and captions it with the given string resource.
     * When root is non-null, LayoutInflater.inflate attaches the layout to root and returns root
     * itself, so TMP is the parent layout and the lookups below search inside it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        // Instantiate page chrome after the page responsible for this class hass been created.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        // viewRoot is the body container that the base class fills with the page content.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized caption is shown in the header text and passed to the card caption.
        this.setCardCaption(cCommon.getLanguageString(idcaption));

    }

    /**
     * The base class is closed first; only after that is the page layout emptied and released. The
     * null check makes a second Close call do nothing.
     */
    @Override
    public void Close() {

        super.Close();

        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }
    }

    /**
     * Opens the database connections that cParte's static lookups use; ManuallyDestroyComponents
     * closes them again, so the two calls are meant to be paired.
     */
    public void ManuallyCreateComponents() {
        cParte.CreateDatabaseConnections();
    }

    public void ManuallyDestroyComponents() {
        cParte.CloseDatabaseConnections();
    }

    /**
     * Sets up the view after the base class has done so: it aligns the date editor with the
     * initial query window, attaches the preview and starts tracking the selected row.
     */
    @Override
    public void ViewInitialized() {

        super.ViewInitialized();

        // Rango de fechas
        pDateRange DR = new pDateRange();
        // GetLastParte returns the value that CreateDataConnection already cached in PAST, so the
        // editor shows the same window the grid was loaded with.
        Date AhoraMenos30 = GetLastParte();
        Date Ahora = new Date();
        // The deprecated Date constructor takes years since 1900 and a 0-based month, so copying
        // getYear, getMonth and getDate truncates to local midnight. For example, a start of 14:37
        // on some day becomes 00:00:00 that day, and ToDate becomes 23:59:59 today, so both end
        // days are fully included.
        DR.FromDate = new Date(AhoraMenos30.getYear(), AhoraMenos30.getMonth(), AhoraMenos30.getDate(), 0, 0, 0);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);
        // The editor is found by the name given in CreateFields and cast to its date-range
        // component so its bounds can be set directly.
        gsAbstractEditDateRange VV = (gsAbstractEditDateRange) (GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
        VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);
        // Period mode makes the editor start on a bounded range rather than on all dates, which
        // matches the date condition in the initial query.
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Period);

        CPARTEPREVIEW = new cPartePreview(this.context);
        // Body 1 is the second layer added in the constructor, so the preview sits next to the
        // grid.
        CPARTEPREVIEW.CreateVisualComponent(this.ThePage.getBody(1));
        // OPC is registered, then called once by hand so that the action states and the preview
        // match the already-loaded cursor before any movement happens.
        GetDataSourceFindById("main").GetCursor().addOnCursorPositionChange(OPC);
        OPC.onPositionChange(GetDataSourceFindById("main").GetCursor());

        if (GetDataSourceFindById("main").GetCursor() != null) {
            // Moving to the first row fires OPC again through the registered listener, which
            // selects and previews the newest report, because the queries sort by FechaApertura
            // descending.
            GetDataSourceFindById("main").GetCursor().moveToFirst();
        }

    }

    /**
     * Declares the main data source's fields, the date filter editor with its button, and the grid
     * with its columns. Each column editor is parented to Gr_Partes and bound to a field by name,
     * so the field names here must match those used in the queries and in OPC.
     */
    public void CreateFields() {
        // crear los campos en la gsGenericDataSource DataSource, mediante el método FieldAdd
        this.FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
        this.FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", false, false);
        this.FieldAdd("main", "FechaApertura", "DM_DATETIME", false, false);
        this.FieldAdd("main", "FechaCierre", "DM_DATETIME", false, false);
        this.FieldAdd("main", "Unbound_Usuario_Cierre", "DM_NOMBREUSUARIOS", false, false, true, "UsuarioCierre");
        this.FieldAdd("main", "Estado", "DM_ESTADO_PARTES", false, false);

        // Editores y vistas
        // EDITOR DE RANGO DE FECHAS
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 10, 70, 260, 66, "", null, "DM_NOMBRE_20", 0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 320, 70, 70, 66, cCommon.getLanguageString(R.string.Filtrar), GetDataSourceFindById("main"), false, "", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setbW(true);

        // Width and height of -1 let the grid take the rest of the body below the filter row.
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Partes", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Partes), GetDataSourceFindById("main"), false, "", 0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 170, 30, 0, cCommon.getLanguageString(R.string.Caja), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", true, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 170, 60, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", true, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FechaApertura", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Fecha_Apertura), GetDataSourceFindById("main").FieldCollectionFindByName("FechaApertura"), "DM_DATETIME", true, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fechacierre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Fecha_Cierre), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCierre"), "DM_DATETIME", true, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 60, 0, cCommon.getLanguageString(R.string.Usr), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Usuario_Cierre"), "DM_NOMBRE_60", true, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 60, 0, cCommon.getLanguageString(R.string.ESTADO), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO_PARTES", true, 0);

        // Looks up the action that CreateActions registers under the same name "Bt_ButtonFiltro",
        // so a click runs ODAEL_MODULE's filter branch.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));

    }

    /**
     * Builds the initial query for the "main" source. A user with UP_VERARQUEOSCERRADOS sees every
     * report of the register in the window; other users also get the filter "FechaCierre is null
     * or empty", so they see only open reports. A training user's query runs on the "training"
     * connection instead of "main".
     */
    public void CreateDataConnection() {

        // The local CAJA shadows the field until it is copied below.
        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        // A missing or empty configuration value falls back to register "01".
        if (!pBasics.isNotNullAndEmpty(CAJA)) CAJA = "01";
        // The field must be set before GetLastParte runs, because its max(FechaApertura) query
        // reads this.CAJA.
        this.CAJA = CAJA;

        // Rango de fechas
        pDateRange DR = new pDateRange();
        // The window starts at the earlier of the last report's opening and 30 days ago, and ends
        // at the end of today.
        Date AhoraMenos30 = GetLastParte();

        Date Ahora = new Date();
        DR.FromDate = new Date(AhoraMenos30.getYear(), AhoraMenos30.getMonth(), AhoraMenos30.getDate(), 0, 0, 0);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);

        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEOSCERRADOS)) {
            if (!cCore._TrainingUsuario)
                this.QueryAdd("main", "SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and FechaApertura >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaApertura <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaApertura desc", "main");
            else
                this.QueryAdd("main", "SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and FechaApertura >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaApertura <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaApertura desc", "training");
        } else {
            if (!cCore._TrainingUsuario)
                this.QueryAdd("main", "SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and FechaApertura >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaApertura <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc", "main");
            else
                this.QueryAdd("main", "SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and FechaApertura >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaApertura <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc", "training");
        }
    }

    /**
     * Obtain the opening date of the last parte, at most 30 days before today.
     */
    private Date GetLastParte() {
        // Computes the start of the date window once and caches it in PAST, so later calls return
        // the same instant even if time has passed. The result is never later than 30 days before
        // the first call: for example, a last opening 5 days ago is replaced by the 30-days-ago
        // instant, while one 90 days ago is kept.
        long MSEC = new Date().getTime();
        // 2592000000 ms is 30 × 24 × 3600 × 1000.
        MSEC = MSEC - 2592000000L; // restar 30 días
        Date AHORAMENOS30 = new Date(MSEC);
        if (PAST == null) {

            Date RETORNO = null;
            gsGenericDataSource PARTE = new gsGenericDataSource(null);

            // Reads from the same connection ("main" or "training") that the grid query uses for
            // this user.
            if (!cCore._TrainingUsuario)
                PARTE.setConnectionId("main");
            else
                PARTE.setConnectionId("training");

            PARTE.setQuery("SELECT max(FechaApertura) FROM td_CabecerasParte where Caja = '" + CAJA + "'");
            PARTE.ActivateDataConnection(false);
            PARTE.GetCursor().moveToFirst();
            // When the row cannot be parsed into a date, RETORNO becomes now, and the clamp below
            // then turns it into the 30-days-ago instant.
            if (PARTE.GetCursor().getCursor().getPosition() >= 0) {
                RETORNO = pBasics.getDateFromField(PARTE.GetCursor().getString(0));
                if (RETORNO == null) RETORNO = new Date();
            } else {
                RETORNO = AHORAMENOS30;
            }

            // The temporary source is closed and destroyed before the comparison, so no cursor
            // stays open once the date is known.
            PARTE.CloseDataConnection();
            PARTE.Destroy();
            if (RETORNO.compareTo(AHORAMENOS30) > 0) {
                RETORNO = AHORAMENOS30;
            }
            // A copy of the date is stored, so later changes to RETORNO's object do not alter the
            // cache.
            PAST = new Date(RETORNO.getTime());
        }
        return PAST;
    }

    /**
     * Cache for GetLastParte; null means not yet computed. Nothing shown here resets it, so it
     * holds for the life of this page.
     */
    Date PAST = null;

    /**
     * Shows the given report in the preview pane, or clears the pane. A report with state "P" is
     * shown only to users holding UP_VERARQUEO; others get an empty preview, as they do for a null
     * report. Reports in any other state are always shown.
     */
    public void PreviewParte(sdParte ParteActual) throws Exception {
        if (ParteActual != null) {
            Log.d("cCaja", "PreviewParte");

            if (pBasics.isEquals(ParteActual.GetCabecera().getEstado(), "P")) {
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO)) {
                    CPARTEPREVIEW.ShowParte(ParteActual, null);
                } else {
                    CPARTEPREVIEW.ShowParte(null, null);
                }
            } else {
                CPARTEPREVIEW.ShowParte(ParteActual, null);
            }
        } else {
            CPARTEPREVIEW.ShowParte(null, null);
        }

    }

    /**
     * Runs on every cursor move of the main source and on the manual call in ViewInitialized. With
     * no rows, or with no row selected, all four toolbar actions are disabled. Otherwise the
     * selected row's Estado decides: "A" disables Editar and Cerrar and enables Imprimir and
     * Email, while any other state enables Editar, Cerrar and Imprimir and disables Email. The
     * report is then loaded by register and code and passed to PreviewParte.
     */
    public pCursor.OnCursorPositionChange OPC = new pCursor.OnCursorPositionChange() {

        @Override
        public void onPositionChange(pCursor sender) {

            if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() > 0) {
                if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                    if (pBasics.isEquals(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Estado"), "A")) {
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(false);
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(false);
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(true);
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(true);
                    } else {
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(true);
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(true);
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(true);
                        cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(false);
                    }

                    // The full report is fetched through cParte by the row's Caja and Codigo, so
                    // the preview reflects stored data rather than only the grid columns.
                    sdParte PARTE = cParte.GetParteByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                    try {
                        PreviewParte(PARTE);
                    } catch (Exception TheException) {

                    }
                } else {
                    cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(false);
                    cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(false);
                    cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(false);
                    cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(false);
                }
            } else {
                cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(false);
                cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(false);
                cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(false);
                cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(false);

            }

        }
    };

    /**
     * Handles every Custom action of this page by comparing its code. The codes are distinct, so
     * at most one branch runs, and every path returns true. Each branch that works on a report
     * checks that a row is selected, then reloads the report through cParte and shows a message if
     * it cannot be found.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:

                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonFiltro")) {
                        // The filter rebuilds the query from the editor's current range and keeps
                        // the same permission rule as CreateDataConnection. AllDates drops only
                        // the FechaApertura bounds; the register condition and the open-only
                        // condition for unprivileged users stay.
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEOSCERRADOS)) {
                            if (DR.AllDates) {
                                gsGenericDataSource tmp1 = GetDataSourceFindById("main");

                                tmp1.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' order by FechaApertura desc");
                                tmp1.RefreshCursor();


                            } else {

                                gsGenericDataSource tmp1 = GetDataSourceFindById("main");

                                tmp1.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and FechaApertura >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaApertura <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaApertura desc");

                                tmp1.RefreshCursor();

                            }


                        } else {
                            if (DR.AllDates) {
                                gsGenericDataSource tmp1 = GetDataSourceFindById("main");

                                tmp1.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc");

                                tmp1.RefreshCursor();
                            } else {
                                gsGenericDataSource tmp1 = GetDataSourceFindById("main");

                                tmp1.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + CAJA + "' and FechaApertura >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaApertura <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc");

                                tmp1.RefreshCursor();

                            }

                        }

                    }

                    // Ejecutar una acción común
                    if (pBasics.isEquals(action.getCodigo(), "Cerrar")) {
                        // Verificar lo que debemos cerrar...
                        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CIERRE_CAJA)) {

                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            return true;
                        }

                        if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }

                        sdParte PARTE = cParte.GetParteByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                        if (PARTE == null) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }

                        // Cerrar la caja y luego refrescar
                        Intent iCajaCierre = new Intent(ActivityForm, cCajaCierre.class);
                        iCajaCierre.putExtra("CAJA", PARTE.GetCabecera().getCaja());
                        iCajaCierre.putExtra("CODIGO", PARTE.GetCabecera().getNumParte());
                        ActivityForm.startActivityForResult(iCajaCierre, 31);

                    }

                    // Ejecutar una acción común
                    if (pBasics.isEquals(action.getCodigo(), "Editar")) {
                        // Verificar el parte seleccionado...
                        if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }

                        sdParte PARTE = cParte.GetParteByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                        if (PARTE == null) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }

                        // Abrir los movimientos de la caja
                        Intent iCajaMovimientos = new Intent(ActivityForm, pCaja.class);
                        iCajaMovimientos.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
                        iCajaMovimientos.putExtra("CAJA", PARTE.GetCabecera().getCaja());
                        iCajaMovimientos.putExtra("CODIGO", PARTE.GetCabecera().getNumParte());
                        ActivityForm.startActivityForResult(iCajaMovimientos, 33);

                    }


                    // Ejecutar una acción común
                    if (pBasics.isEquals(action.getCodigo(), "Imprimir")) {
                        // Verificar el parte seleccionado...
                        if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0 && !pBasics.isEquals(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Estado"), "A") && !cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO)) {
                            pMessage.ShowMessage(context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.No_tiene_permisos_para_imprimir_un_parte_de_caja_abierto_));
                            return true;
                        }

                        if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }

                        sdParte PARTE = cParte.GetParteByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                        if (PARTE == null) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }

                        try {
                            // The last argument can be false only for a closed parte, because the
                            // guard above has already returned for open ones without UP_VERARQUEO.
                            cParte.PrintParte(
                                    PARTE,
                                    1,
                                    cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Ejecutar una acción común
                    if (pBasics.isEquals(action.getCodigo(), "Email")) {

                        // Verificar el parte seleccionado...
                        if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }

                        sdParte PARTE = cParte.GetParteByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                        if (PARTE == null) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }


                        Log.d("cPartePreview", "RegenParte");

                        // The client format setting chooses the template used to render the
                        // report, and 1 is used when the setting is empty. A non-numeric value
                        // throws NumberFormatException from parseInt, which the outer catch
                        // handles, so no mail is sent.
                        String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");


                        try {
                            ArrayList<TemplateManager.TemplateCreatedItem> AA = null;

                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                AA = cParte.PreviewParte(PARTE, Integer.parseInt(sFormato));
                            } else {
                                AA = cParte.PreviewParte(PARTE, 1);
                            }

                            // A null item list from the template means nothing is attached or
                            // sent.
                            if (AA != null) {
                                File cacheDir = ((cSiodroidActivity) ActivityForm).getCacheDir();


                                try {
                                    com.itextpdf.text.Image image;

                                    int NumColumns = 1;

                                    // The name is "siodroid", then a 14-digit timestamp down to
                                    // the second, then ".pdf", so each file is distinct per
                                    // second.
                                    String TEMPORAL_VALUE = (String) DateFormat.format("yyyyMMddHHmmss", new Date());
                                    String name = "siodroid" + TEMPORAL_VALUE + ".pdf";

                                    // The report goes to the app's private cache, which the
                                    // mail program reads through the file provider.
                                    File outputFile = new File(cacheDir, name);

                                    final String fileName = outputFile.getAbsolutePath();

                                    // A4 page with 10-point margins on every side.
                                    Document document = new Document(PageSize.A4, 10, 10, 10, 10);
                                    try {
                                        // step 2
                                        // creation of the different writers
                                        PdfWriter.getInstance(document, new FileOutputStream(fileName));

                                        // step 3
                                        // we open the document
                                        document.open();
                                        // step 4
                                        // we create a table and add it to the body of the document
                                        PdfPTable datatable = new PdfPTable(NumColumns);

                                        datatable.getDefaultCell().setPadding(3);
                                        datatable.getDefaultCell().setBorderWidth(0);
                                        datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                                        // With a single column, the relative width 50 is only a
                                        // ratio, so the column fills the table; setWidthPercentage
                                        // below limits the table to half the page width.
                                        int[] headerWidths = new int[1];

                                        // An embedded Unicode font with IDENTITY_H encoding lets
                                        // the PDF render text in any script that the template
                                        // produces.
                                        BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                                        Font F_NORMAL = new Font(unicode, 11, Font.NORMAL);
                                        Font F_SMALL = new Font(unicode, 5, Font.NORMAL);

                                        headerWidths[0] = 50;

                                        //cargamos en la tabla de datos
                                        datatable.addCell("");
                                        datatable.setWidths(headerWidths);
                                        //indicamos que queremos la tabla al 50%
                                        datatable.setWidthPercentage(50);
                                        //Indicamos las filas en las que se repetirá el encabezado
                                        datatable.setHeaderRows(1);


                                        datatable.getDefaultCell().setBorderWidth(0);
                                        datatable.getDefaultCell().setPadding(3);
                                        datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                                        // recorremos los elementos generados por la plantilla
                                        for (TemplateManager.TemplateCreatedItem TCI : AA) {

                                            // Each template item becomes one centered cell: images
                                            // are re-encoded as lossless PNG for iText, and text
                                            // becomes a phrase in the 11-point font. An item with
                                            // both adds two cells, and an item with neither adds
                                            // none.
                                            if (TCI._Image != null) {
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                image = com.itextpdf.text.Image.getInstance(stream.toByteArray());
                                                datatable.addCell(image);

                                            }

                                            if (TCI._AccessText != null) {
                                                datatable.addCell(new Phrase(TCI._AccessText.getText(), F_NORMAL));
                                            }

                                        }

                                        //añadimos la tabla
                                        document.add(datatable);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On any PDF failure the error text is shown to the user
                                        // and the handler returns before any mail is sent.
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), e.toString());
                                        document.close();
                                        return true;
                                    }
                                    // Closes the file before it is attached. The failure path
                                    // above closes it itself.
                                    document.close();

                                    // An empty recipient leaves the address for the user to fill
                                    // in the mail program.
                                    String emadress = "";

                                    ((cSiodroidActivity) ActivityForm).SendEmailFileAttach(emadress,
                                            cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), outputFile);


                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                            }

                        } catch (NumberFormatException err) {
                            err.printStackTrace();
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    @Override
    public void CreateFilterBar() {

    }

    public void CreateActions() {

        ActionAdd("main", 0, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");

        ActionAdd("main", 0, "Editar", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Custom, "main", (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "") ? "aa_edit" : "aa_edit_black"));
        ActionAdd("main", 1, "Cerrar", cCommon.getLanguageString(R.string.Cerrar), pEnum.ToolBarAction.Custom, "main", (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "") ? "aa_lock" : "aa_lock_black"));
        ActionAdd("main", 2, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), pEnum.ToolBarAction.Custom, "main", (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "") ? "aa_print" : "aa_print_black"));
        ActionAdd("main", 3, "Email", cCommon.getLanguageString(R.string.email), pEnum.ToolBarAction.Custom, "main", (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "") ? "aa_email" : "aa_email_black"));

    }


    @Override
    public void CreateToolBar() {
        // Adds the four report actions after the default toolbar; their enabled state is then
        // controlled by OPC.
        CreateDefaultToolBar("main", "main", "main", 0, "main");
        ToolBarActionAdd("main", this.GetDataActionFindById("main").ActionCollectionFindByName("Editar"));
        ToolBarActionAdd("main", this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar"));
        ToolBarActionAdd("main", this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir"));
        ToolBarActionAdd("main", this.GetDataActionFindById("main").ActionCollectionFindByName("Email"));


    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Reloads the grid so that the closed report shows its new state, then asks, without blocking,
     * whether to print it. On OK, the report is fetched again by register and code and printed on
     * the UI thread; the full report is printed only when the user holds UP_VERARQUEO.
     */
    public void ParteClosed(final String _CAJA, final int _CODIGO) {
        GetDataSourceFindById("main").RefreshCursor();

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string._Desea_imprimir_el_parte_de_caja_cerrado_), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if (resultado == pQuestion.DialogResult.OK) {
                            cCaja.this.ActivityForm.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        cParte.PrintParte(cParte.GetParteByCodigo(_CAJA, _CODIGO), 1, cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

}
