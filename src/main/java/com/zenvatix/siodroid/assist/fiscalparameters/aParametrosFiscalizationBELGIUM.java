/*
 * Runs a configuration page for a fiscal device that is located and configured over UDP broadcast,
 * with its settings kept as "CAJA" entries in gsConfigData. The page builds one tab of device
 * editors and action buttons and one tab whose grid edits tax codes through a temporary SQL table,
 * loads the stored values into the editors, then starts a broadcast search whose listener fills or
 * clears the editors and enables or disables the action buttons. The PIN, log, log-copy and
 * information buttons each check that the stored IP and port match the editors; if not, they offer
 * to save, push the saved settings to the device and call themselves again once the device
 * confirms. The fields broadcastUDP, prDialog and isDeviceFound are shared by the search, the
 * button handlers and CanClose, which asks to save and optionally send the settings before calling
 * onCloseActions. A nested card reads a numeric PIN, and a nested AsyncTask copies the log file
 * into a chosen directory.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cPreferences;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.communications.cBroadcastUDP;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;
import com.zenvatix.siodroid.fiscalization.lib.BelgiumConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Page object driven by the gsGenericData base through its Create* and ViewInitialized overrides.
 * CreateFields looks up the data sources "main_taxes" and "main_tendermedia", so
 * CreateDataConnection must have registered them first, and ViewInitialized casts editors created
 * in CreateFields, so it must run after that. Nothing here is static except the three comma-value
 * helpers, so every listener works on this instance's editors and fields.
 */
public class aParametrosFiscalizationBELGIUM extends gsGenericData {

	/**
	 * Holds what inflate returns in InstantiatePage. Because inflate is given a non-null root and
	 * attaches to it, that return value is the root layout passed in, so Close empties that whole
	 * parent layout.
	 */
	private LinearLayout TMP;
    protected String ValorAnterior = "";
    /**
     * Callback that actually ends the page; CanClose and the configured-device path call it, each
     * after a null check, so leaving it unset just keeps the page open.
     */
    private OnCloseActions onCloseActions;
    protected gsAbstractEditGridView eGV;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * theParent must be a LinearLayout and form supplies the help texts, ActivityMenu and
     * ActivityForm. super(null) passes no parent; the page then inflates its own frame into
     * theParent.
     */
    public aParametrosFiscalizationBELGIUM(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        Claves.add("Codigo");
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // InstantiatePage casts theParent to LinearLayout, so any other view type throws
        // ClassCastException here.
        InstantiatePage((LinearLayout) theParent, R.string.Configuracion_Fiscalizacion);
        // Help caption and help text are set on the hosting form, not on this page.
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        form.setHelpMessage(R.string.HELPFISCALIZACION);
        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;
        // Routes data actions to ODAEL_MODULE, which answers true only for Custom actions.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Must be set before the user tries to close or before CanClose sends the settings, since
     * those paths call the callback only when it is non-null.
     */
    public void setOnCloseActions(OnCloseActions closeactions) {
        onCloseActions = closeactions;
    }

    /**
     * Inflates the shared assist page frame into root, keeps its body RelativeLayout in viewRoot
     * and shows the localized caption both in bold in the frame header and as the card caption.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        // The inflater comes from the page context, which the constructor assigns before calling
        // this method; calling it before context is set would fail here.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        // viewRoot is the body RelativeLayout of the frame, not the frame itself.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized text doubles as the card caption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * Lets the base class close first, then strips every child from the layout held in TMP and
     * drops the reference; the null check makes a second Close do nothing more here.
     */
    @Override
    public void Close() {
        super.Close();
        if (TMP != null ) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP= null;
        }
    }

    /**
     * Runs once the editors exist. Buttons are disabled first, click handlers attached, stored
     * values shown and the network editors locked, and only then is the search started, so a
     * device answer finds the listeners and editors already in place.
     */
    @Override
    public void ViewInitialized() {
        // The four action buttons stay off until onFoundListener.onFound calls EnableActions.
        DisableActions();

        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Locate").getComponentReference()).setOnControlClickListener(findDEVICE);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference()).setOnControlClickListener(pinDEVICE);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setOnControlClickListener(sendLOG);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setOnControlClickListener(sendEJL);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setOnControlClickListener(sendINFO);

        // Shows the last saved settings; if the search below finds nothing, onNotFound blanks the
        // network editors again but leaves the FDM and VSC editors with their loaded values.
        LoadSelection();

        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

        // Starts the broadcast search at once; the page is passed as sender and the editor as
        // null, neither of which findDEVICE reads.
        findDEVICE.onClick(this, null);
    }

    /**
     * Builds the tax and tender media field lists, a tab component with two pages, and then the
     * temporary tax table. CreateCustomTable must run before TaxesToTable because it assigns
     * TTable_taxes and recreates the table the rows go into.
     */
    @Override
    public void CreateFields() {
        // Field lists for the two internal data sources; each has a Secuencia and a Codigo column
        // matching the temporary tables created in CreateCustomTable.
        FieldAdd("main_taxes", "Secuencia", "DM_CODIGO_20", true, true);
        FieldAdd("main_taxes", "Codigo", "DM_IMPUESTOS", false, false);

        FieldAdd("main_tendermedia", "Codigo", "DM_MEDIOSPAGO", true, true);
        FieldAdd("main_tendermedia", "Secuencia", "DM_MEDIOS_IMPRESORA", false, false);

        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);

        // First tab: device identity and network editors, then the four action buttons. The
        // numbers after the parent are layout values passed straight to EditorAdd.
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        {
            // Ed_Locate is a button despite its Ed_ prefix; ViewInitialized attaches findDEVICE to
            // it so the user can repeat the search.
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Locate", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 200, 60, cCommon.getLanguageString("BUSCAR_DISPOSITIVO"), null, "DM_CODIGO_20",0);
            // These Ed_ editors use domain DM_NOMBRE_20 and no data field, so their values live
            // only in the editors until SaveSelection moves them to config.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_MAC", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_MAC"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VERSION", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_VERSION"), null, "DM_NOMBRE_20",0);
            // The IP, mask, gateway, port and mode editors are disabled in ViewInitialized and
            // enabled only when the device answers, so they can be edited only for a found device.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IP", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_IP"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IPMASK", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 13, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_IP_MASK"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_GATEWAY", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 63, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_GATEWAY"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PORT", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 63, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_PORT"), null, "DM_NOMBRE_20",0);
            // Destination IP and port are filled from the device answer and made read-only below;
            // SaveSelection still writes them to FSC_TAX_DESTIP and FSC_TAX_DESTPORT.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_DESTIP", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12, 63, 200, 60, cCommon.getLanguageString("DESTINO_DIRECCION_IP"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_DESTPORT", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 13, 63, 200, 60, cCommon.getLanguageString("DESTINO_DIRECCION_PORT"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_MODE", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 64, 200, 60, cCommon.getLanguageString("DISPOSITIVO_MODE"), null, "DM_NOMBRE_20",0);
            // The FDM and VSC editors are filled by sendINFO from the device information entries
            // and persisted under keys without the TAX part, such as FSC_FDMPRODUCTION.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FDMPRODUCTION", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 65, 200, 60, cCommon.getLanguageString("FDM_PRODUCTIONNUMBER"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FDMFIRMWARE", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 65, 200, 60, cCommon.getLanguageString("FDM_FIRMWARE"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FDMPROTOCOL", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12, 65, 200, 60, cCommon.getLanguageString("FDM_PROTOCOL"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VSCID", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12, 65, 200, 60, cCommon.getLanguageString("FDM_VSCID"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VSCVERSION", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12, 65, 200, 60, cCommon.getLanguageString("FDM_VSCVERSION"), null, "DM_NOMBRE_20",0);

            // Action buttons, enabled together by EnableActions and disabled together by
            // DisableActions.
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_PIN", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 70, 200, 80, cCommon.getLanguageString("PIN"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_LOG", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 70, 200, 80, cCommon.getLanguageString("SENDLOG1"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_EJL", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 70, 200, 80, cCommon.getLanguageString("SENDLOG"), null, "DM_NOMBRE_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_INF", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12, 70, 200, 80, cCommon.getLanguageString("SENDINFO"), null, "DM_NOMBRE_20",0);

            GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").setbW(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").setbW(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").setbW(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").setbW(true);

            // These values come from the device answer or the information request rather than from
            // typing, so their editors are read-only.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").setEditorReadOnly(true);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").setEditorReadOnly(true);
        }
        // Second tab: a grid over the main_taxes data source, which reads TMP_FISCAL_TAXES once
        // CreateCustomTable has set its query.
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos), null, null, 0);
        {
            // The grid's data source is main_taxes, so it shows the rows TaxesToTable inserted
            // once the cursor is refreshed.
            EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main_taxes"), false, "", 0);
            {
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true, 0);
                // The tax code column is a combo box on domain DM_IMPUESTOS; an empty choice stays
                // an empty Codigo and is later skipped by TableToTaxes.
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", true, 0);
            }

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);
            // Grid edits are written to TMP_FISCAL_TAXES keyed by Secuencia, which is where
            // TableToTaxes reads them back when saving.
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});
        }
        // Recreates both temporary tables, then fills the tax table from the stored FSC_TAX_ keys;
        // the tender media table is created but not filled here.
        CreateCustomTable();
        TaxesToTable();
    }

    /**
     * No toolbar, filter bar or footer bar is built for this page; the three overrides are left
     * empty.
     */
    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    /**
     * Data action listener installed in the constructor. It reports true for every Custom action,
     * whatever its code, and false for every other action kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            Boolean toret = false;

            switch (action.getAction()) {

                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "testButton")) {

                    }
                    // toret is set for any Custom action, including codes other than testButton.
                    toret = true;
                    break;
                default:
                    break;
            }

            return toret;
        }
    };

    /**
     * No extra actions are registered for this page.
     */
    @Override
    public void CreateActions() {
    }

    /**
     * Asks whether to save and, after saving, whether to push the settings to the device. Every
     * path returns false, so the page is ended only through onCloseActions.onClose(), which runs
     * when the user declines a step or, after a successful push, from
     * onFoundListener.onConfigured.
     */
    @Override
    public Boolean CanClose() {
        Boolean ismodified = true;
        Boolean canclose = true;
        Boolean toret = false;

        if (!canclose) {
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            {
                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
                TheMensaje.setTextYes("Si");
                TheMensaje.setTextNo("No");
                TheMensaje.setExtendedInfo("");
                if (TheMensaje.Run())
                {
                    toret = false;
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                } else {
                    toret = false;
                }
            }

        }else {
            if (ismodified) {
                // First question: keep the edited settings. Answering no closes without writing
                // anything, so editor and tax grid changes are lost.
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                {
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    TheMensaje.setTextYes("Si");
                    TheMensaje.setTextNo("No");
                    TheMensaje.setExtendedInfo("");
                    if (TheMensaje.Run())
                    {
                        // SaveSelection writes the editors and tax grid to config; the code below
                        // reads the settings back from config, so it must come first.
                        if (SaveSelection()) {
                            gsAbstractMessage TheMensaje1 = new gsAbstractMessage(context);
                            {
                                TheMensaje1.setKind(pEnum.MensajeKind.Question);
                                // Second question: also send the saved settings to the device.
                                TheMensaje1.setMessage(cCommon.getLanguageString(R.string.ENVIAR_CONFIG_DISPOSITIVO));
                                TheMensaje1.setTextYes("Si");
                                TheMensaje1.setTextNo("No");
                                TheMensaje1.setExtendedInfo("");
                                if (TheMensaje1.Run())
                                {
                                    // Sending needs a device found by the last search;
                                    // isDeviceFound is set by onFound and cleared by every
                                    // onNotFound handler.
                                    if (isDeviceFound) {
                                        String mMAC = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                                        String mVERSION = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                                        String mDeviceIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                                        String mDeviceMASK = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                                        int mDevicePORT;
                                        String mDestinationIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                                        int mDestinationPORT;
                                        try {
                                            // Both ports are parsed inside one try, so a bad value
                                            // in either one aborts the send; the settings are
                                            // already saved by then.
                                            mDevicePORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
                                            mDestinationPORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                                        } catch (NumberFormatException ex) {
                                            // The alert uses the generic wrong-text message; the
                                            // page stays open with the settings saved.
                                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                                            return false;
                                        }
                                        String mGateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");

                                        // Mode falls back to 3 when the stored value is missing or
                                        // not an integer. The two port reads above have no such
                                        // fallback; an empty or non-numeric value shows an alert.
                                        int mMode = 3;
                                        try {
                                            mMode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                                        } catch(Exception ex) {}

                                        // Built from the values just saved, in the constructor's
                                        // order: MAC, version, destination IP and port, device IP
                                        // and port, gateway, mode, mask.
                                        BelgiumConfig BC = new BelgiumConfig(mMAC,mVERSION,mDestinationIP,mDestinationPORT,mDeviceIP,mDevicePORT,mGateway,mMode,mDeviceMASK);
                                        // The search socket is closed once the device answers, so
                                        // this sends over a new socket whose listener is
                                        // onFoundListener. Its onConfigured shows the confirmation
                                        // and calls onClose, so the page closes only once the
                                        // device answers.
                                        broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, onFoundListener);
                                        broadcastUDP.config(BC.getConfig());
                                        // The page stays open here; it closes only when the device
                                        // confirms.
                                        toret = false;
                                    }else {
                                        // Without a found device nothing is sent and the page
                                        // stays open, though the settings were already saved.
                                        gsAbstractMessage TheMensaje2 = new gsAbstractMessage(context);
                                        {
                                            TheMensaje2.setKind(pEnum.MensajeKind.Alert);
                                            TheMensaje2.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                                            TheMensaje2.setExtendedInfo("");
                                            TheMensaje2.RunModal();
                                            toret = false;
                                        }
                                    }
                                } else {
                                    // Declining to send still closes the page with the settings
                                    // saved.
                                    if (onCloseActions != null) {
                                        onCloseActions.onClose();
                                    }
                                    toret = false;
                                }
                            }

                        } else {
                            toret = false;
                        }
                    } else {
                        toret = false;
                        if (onCloseActions != null) {
                            onCloseActions.onClose();
                        }
                    }
                }

            } else {
                if (SaveSelection()) {
                    toret = false;
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                } else {
                    toret = false;
                }
            }

        }
        return toret;
    }

    /**
     * Registers the two data sources on the internal connection with empty queries;
     * CreateCustomTable later sets their SQL.
     */
    @Override
    public void CreateDataConnection() {
        QueryAdd("main_taxes","","internal");
        QueryAdd("main_tendermedia","","internal");
    }

    /**
     * Drops and recreates TMP_FISCAL_TAXES and TMP_FISCAL_TENDERMEDIA with a two-character
     * Secuencia and a Codigo of up to twenty characters, then sets each data source's select
     * query. Any exception, including one from a DROP, skips the remaining statements and is shown
     * as an error message.
     */
    protected void CreateCustomTable(){
        try
        {
            // TTable_taxes and TTable_tendermedia are assigned only here, so TaxesToTable,
            // TableToTaxes and the tender media methods depend on this having run.
            TTable_taxes = GetDataSourceFindById("main_taxes");
            String QUERY = "DROP TABLE [TMP_FISCAL_TAXES]";
            TTable_taxes.setQuery(QUERY);
            // Dropping before creating makes each run of CreateFields start from empty temporary
            // tables when the DROP succeeds.
            TTable_taxes.ExecuteSQL();
            // Secuencia holds at most two characters, which fits the "00" formatted sequence
            // numbers written by TaxesToTable.
            QUERY = "CREATE TABLE [TMP_FISCAL_TAXES] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null";
            QUERY += ");";
            TTable_taxes.setQuery(QUERY);
            TTable_taxes.ExecuteSQL();
            // Ordering by Secuencia lets the grid and TableToTaxes see the rows in sequence order;
            // as text, "01" to "04" sort the same as the numbers.
            TTable_taxes.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");

            TTable_tendermedia = GetDataSourceFindById("main_tendermedia");
            QUERY = "DROP TABLE [TMP_FISCAL_TENDERMEDIA]";
            TTable_tendermedia.setQuery(QUERY);
            // Same drop and recreate for the tender media table.
            TTable_tendermedia.ExecuteSQL();
            QUERY = "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null";
            QUERY += ");";
            TTable_tendermedia.setQuery(QUERY);
            TTable_tendermedia.ExecuteSQL();
            // This select has no ORDER BY, so tender media rows come back in the table's own
            // order.
            TTable_tendermedia.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");

        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Copies the stored tax codes into TMP_FISCAL_TAXES as four rows: the non-empty codes first,
     * renumbered without gaps, then empty rows up to four. For example FSC_TAX_01 = X, FSC_TAX_02
     * empty, FSC_TAX_03 = Y and FSC_TAX_04 empty give rows 01:X, 02:Y, 03:"" and 04:"".
     */
    protected void TaxesToTable(){
        // Two-digit format, so 1 becomes "01"; used both for the config key suffix and for
        // Secuencia.
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        // i is the next sequence number to assign and advances only when a code is inserted, which
        // closes the gaps left by empty keys.
        int i = 1;
        String RR;

        try
        {
            for (int ii = 1; ii <= 4; ii++)
            {
                // Keys are read as FSC_TAX_01 to FSC_TAX_04; no other suffix is read.
                RR = gsConfigData.GetConfig("CAJA", "FSC_TAX_" + dFormat.format(ii));

                if (pBasics.isNotNullAndEmpty(RR))
                {
                    ContentValues NEWR = new ContentValues();
                    // Secuencia comes from i, not from the suffix of the key that was read.
                    NEWR.put("Secuencia", dFormat.format(i));
                    NEWR.put("Codigo", RR);
                    TTable_taxes.Insert("TMP_FISCAL_TAXES", NEWR);
                    i++;
                }
            }
            // Pads from the next free number up to 4, so the grid shows four slots even when fewer
            // codes are stored.
            for (int ii = i; ii <= 4; ii++) {
                ContentValues NEWR = new ContentValues();
                NEWR.put("Secuencia", dFormat.format(ii));
                NEWR.put("Codigo", "");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", NEWR);
            }

            // Refreshes the data source's cursor so the grid sees the inserted rows.
            TTable_taxes.RefreshCursor();

        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }
    /**
     * Writes the grid rows back to FSC_TAX_01 upward, keeping only non-empty codes in grid order,
     * and deletes the keys left over up to FSC_TAX_04. For example rows 01:"", 02:X, 03:"", 04:Y
     * store FSC_TAX_01 = X and FSC_TAX_02 = Y and delete FSC_TAX_03 and FSC_TAX_04. With more than
     * four non-empty rows, keys past 04 are written and none are deleted.
     */
    protected void TableToTaxes(){
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try
        {
            int i = 1;

            // The walk starts at the first row of the cursor ordered by Secuencia, so the stored
            // order follows the sequence column, not the order of editing.
            TTable_taxes.GetCursor().moveToFirst();
            while (!TTable_taxes.GetCursor().getCursor().isAfterLast())
            {

                // An empty or null Codigo skips the row without consuming a number.
                if (pBasics.isNotNullAndEmpty(TTable_taxes.GetCursor().getString("Codigo")))
                {
                    // Grid order decides the key number; the row's own Secuencia is not written.
                    gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(i), TTable_taxes.GetCursor().getString("Codigo"));
                    i++;
                }
                TTable_taxes.GetCursor().moveToNext();
            }
            // Removes stale keys so a code removed in the grid does not survive in config.
            for (int ii = i; ii <= 4; ii++) {
                gsConfigData.DelConfig("CAJA", "FSC_TAX_" + dFormat.format(ii));
            }
        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Data sources for the two temporary tables, assigned in CreateCustomTable.
     */
    gsGenericDataSource TTable_taxes;
    gsGenericDataSource TTable_tendermedia;

    /**
     * The most recent progress dialog. ShowProcessingDialog and findDEVICE replace it,
     * onFoundListener dismisses and nulls it, and HideProcessingDialog cancels whatever it refers
     * to when its runnable runs.
     */
    ProgressDialog prDialog = null;

    /**
     * Shows a modal, indeterminate progress dialog that neither the back key nor outside touches
     * can cancel, so it stays until code hides it.
     */
    private void ShowProcessingDialog(){
        prDialog = new ProgressDialog(context);
        prDialog.setTitle("Processing...");
        prDialog.setMessage("Please wait.");
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.setIndeterminate(true);
        prDialog.show();
    }

    /**
     * Hides the progress dialog through a Handler on the main looper, so the status callbacks of
     * cPrintParser and cBroadcastUDP can call it from any thread. The looper comes from
     * cComponentsCommon.context rather than from this page's context.
     */
    private void HideProcessingDialog(){
        Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // prDialog is read when the runnable runs, not when it is posted.
                prDialog.cancel();
                prDialog.hide();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Socket used by the search and by the send in CanClose, both reporting to onFoundListener.
     * findDEVICE closes any previous one before opening a new one; the button handlers use their
     * own local sockets that shadow this name.
     */
    cBroadcastUDP broadcastUDP = null;

    /**
     * Starts a device search: shows a progress dialog, replaces any open socket with a new one and
     * broadcasts the search command. The answer arrives in onFoundListener, which dismisses the
     * dialog and updates the editors.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener findDEVICE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            // The dialog is created inline with the same settings as ShowProcessingDialog and
            // stored in prDialog, where onFoundListener finds it.
            prDialog = new ProgressDialog(context);
            prDialog.setTitle("Processing...");
            prDialog.setMessage("Please wait.");
            prDialog.setCancelable(false);
            prDialog.setCanceledOnTouchOutside(false);
            prDialog.setIndeterminate(true);
            prDialog.show();

            try {
                if (broadcastUDP != null) {
                    // An earlier socket, from a previous search or from the send in CanClose, is
                    // closed before the field is replaced.
                    broadcastUDP.CloseSocket();
                    broadcastUDP = null;
                }
                // The new socket uses BelgiumConfig.broadcastPort and reports to onFoundListener.
                broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, onFoundListener);
                // The broadcast command bytes come from a new Belgium instance.
                broadcastUDP.search(new Belgium().getCmdBroadcast());

            }
            catch(Exception ex){
                // Any failure while opening or sending is treated as not found, which dismisses
                // the dialog, closes the socket if set and blanks the editors.
                onFoundListener.onNotFound();
            }
        }
    };

    /**
     * Lets the user set the device PIN. If the saved IP and port match the editors, it opens the
     * PIN card and sends the entered number; otherwise it offers to save, pushes the saved
     * settings to the device and, once the device confirms, calls itself again, when IsAllOk now
     * passes because the editors were just saved.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener pinDEVICE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            if (IsAllOk()){
                // The card is parented to this page's window parent and is unbound; its OK and
                // cancel buttons report through the handler set below.
                final aParametrosFiscalizationBELGIUM_PIN cIF_C = new aParametrosFiscalizationBELGIUM_PIN(getWindowParent(), context);
                cIF_C.setCardCaption(cCommon.getLanguageString(R.string.Nuevo_Codigo));
                cIF_C.setCardKind(pEnum.CardKind.Unbound);
                cIF_C.setCardParent(getWindowParent());
                cIF_C.setOnPinScreenClickHandler(new OnPinScreenClickHandler() {
                    @Override
                    public Boolean PinCode(Object sender, int ButtonId, int newvalue) {
                        Boolean toret = false;
                        // ButtonId 0 is the card's OK with the parsed PIN; any other id is cancel.
                        // The handler answers true in both cases, and the card listener passes
                        // that back as its result.
                        if (ButtonId == 0){
                            toret = true;
                            // The PIN is sent through cPrintParser; the result is reported to
                            // onStatus, where OK, TIMEOUT and anything else each get their own
                            // message.
                            cPrintParser.SendFiscalDevicePin(newvalue, new cPrintParser.OnFiscalizeStatus() {
                                @Override
                                public void onStatus(Transmission.Status status) {
                                    switch (status) {
                                        case OK:
                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            {
                                                TheMensaje.setKind(pEnum.MensajeKind.Information);
                                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.PIN_OK));
                                                TheMensaje.setExtendedInfo("");
                                                // Results are shown with Run from within onStatus,
                                                // without a post to the main looper.
                                                TheMensaje.Run();
                                            }
                                            break;
                                        case TIMEOUT:
                                            gsAbstractMessage TheMensaje1 = new gsAbstractMessage(context);
                                            {
                                                TheMensaje1.setKind(pEnum.MensajeKind.Alert);
                                                TheMensaje1.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                                                TheMensaje1.setExtendedInfo("");
                                                TheMensaje1.Run();
                                            }
                                            break;
                                        default:
                                            gsAbstractMessage TheMensaje2 = new gsAbstractMessage(context);
                                            {
                                                TheMensaje2.setKind(pEnum.MensajeKind.Alert);
                                                TheMensaje2.setMessage(cCommon.getLanguageString(R.string.PIN_ERROR));
                                                TheMensaje2.setExtendedInfo("");
                                                TheMensaje2.Run();
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            toret = true;
                        }
                        return toret;
                    }
                });
                // Builds and shows the card's layout; the PIN flow continues in the handler above.
                cIF_C.CreateLayout("main");
            }else{
                // IsAllOk failed: the stored IP or port is empty or differs from the editors, so
                // the stored settings do not match what the page shows.
                gsAbstractMessage TheMensaje0 = new gsAbstractMessage(context);
                {
                    TheMensaje0.setKind(pEnum.MensajeKind.Question);
                    TheMensaje0.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                    TheMensaje0.setTextYes("Si");
                    TheMensaje0.setTextNo("No");
                    TheMensaje0.setExtendedInfo("");
                    if (TheMensaje0.Run())
                    {
                        // Pushing the settings needs a device from the last search; otherwise only
                        // an alert is shown and nothing is saved.
                        if (isDeviceFound) {
                            // The progress dialog shown here is hidden by whichever listener
                            // method answers.
                            ShowProcessingDialog();
                            // Saves before reading config, so the values sent are the ones in the
                            // editors.
                            SaveSelection();

                            String mMAC = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                            String mVERSION = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                            String mDeviceIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                            String mDeviceMASK = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                            // These parses have no catch: an empty or non-numeric saved port makes
                            // Integer.parseInt throw NumberFormatException out of this click
                            // handler.
                            int mDevicePORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
                            String mDestinationIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                            int mDestinationPORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                            String mGateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");

                            int mMode = 3;
                            try {
                                mMode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                            } catch (Exception ex) {
                            }

                            BelgiumConfig BC = new BelgiumConfig(mMAC, mVERSION, mDestinationIP, mDestinationPORT, mDeviceIP, mDevicePORT, mGateway, mMode, mDeviceMASK);
                            // Local socket that shadows the field. Its listener is set on the next
                            // line because an anonymous class cannot refer to a final local inside
                            // that local's own initializer, and the listener needs the socket to
                            // close it.
                            final cBroadcastUDP broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                            broadcastUDP.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                @Override
                                public void onFound(byte[] response) {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                }

                                @Override
                                public void onNotFound() {
                                    // Marks the device lost, so the next save attempt asks for a
                                    // new search first, and resets the network editors and buttons
                                    // on the main thread.
                                    isDeviceFound = false;
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }

                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing both the values and the enabled state
                                            // leaves the page as it was before any device was
                                            // found.
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");

                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

                                            DisableActions();

                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            {
                                                TheMensaje.setKind(pEnum.MensajeKind.Error);
                                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                                TheMensaje.setExtendedInfo("");
                                                TheMensaje.Run();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onConfigured() {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                    // The confirmation is posted to the main looper, as are all UI
                                    // changes in these listeners.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                            TheMensaje.setExtendedInfo("");
                                            // The result flag passed to onResult is not checked,
                                            // so any answer repeats the PIN step.
                                            TheMensaje.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean resultado) {
                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The Runnable is passed as sender; onClick does not
                                                            // read it.
                                                            pinDEVICE.onClick(this, null);
                                                        }
                                                    });
                                                }
                                            };
                                            TheMensaje.RunModal();
                                        }
                                    });

                                }
                            });

                            // Sends the configuration bytes from the BelgiumConfig over the local
                            // socket; the listener above handles the answer.
                            broadcastUDP.config(BC.getConfig());
                        }else{
                            gsAbstractMessage TheMensaje3 = new gsAbstractMessage(context);
                            {
                                TheMensaje3.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje3.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                                TheMensaje3.setExtendedInfo("");
                                TheMensaje3.RunModal();
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Asks the device to send its log through cPrintParser.SendFiscalDeviceLog. It follows the
     * same save-and-push fallback as pinDEVICE when the stored IP and port do not match the
     * editors, and calls itself again after the device confirms.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener sendLOG = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            if (IsAllOk()) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                {
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.SENDLOGQUESTION));
                    TheMensaje.setExtendedInfo("");
                    // Declining the question does nothing.
                    if (!TheMensaje.Run()) {
                    } else {
                        // The progress dialog is shown before the request and hidden first thing
                        // in onStatus, before the result message.
                        ShowProcessingDialog();
                        cPrintParser.SendFiscalDeviceLog(0, new cPrintParser.OnFiscalizeStatus() {
                            @Override
                            public void onStatus(Transmission.Status status) {
                                HideProcessingDialog();
                                switch (status) {
                                    case OK:
                                        gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                        {
                                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.SENDLOGOK));
                                            TheMensaje.setExtendedInfo("");
                                            TheMensaje.Run();
                                        }
                                        break;
                                    case TIMEOUT:
                                        gsAbstractMessage TheMensaje1 = new gsAbstractMessage(context);
                                        {
                                            TheMensaje1.setKind(pEnum.MensajeKind.Alert);
                                            // A timeout reuses the PIN_TIMEOUT text.
                                            TheMensaje1.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                                            TheMensaje1.setExtendedInfo("");
                                            TheMensaje1.Run();
                                        }
                                        break;
                                    default:
                                        gsAbstractMessage TheMensaje2 = new gsAbstractMessage(context);
                                        {
                                            TheMensaje2.setKind(pEnum.MensajeKind.Alert);
                                            TheMensaje2.setMessage(cCommon.getLanguageString(R.string.SENDLOGNOOK));
                                            TheMensaje2.setMessage(cCommon.getLanguageString(R.string.SENDLOGNOOK));
                                            TheMensaje2.setExtendedInfo("");
                                            TheMensaje2.Run();
                                        }
                                        break;
                                }
                            }
                        });
                    }
                }
            }else{
                gsAbstractMessage TheMensaje0 = new gsAbstractMessage(context);
                {
                    TheMensaje0.setKind(pEnum.MensajeKind.Question);
                    TheMensaje0.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                    TheMensaje0.setTextYes("Si");
                    TheMensaje0.setTextNo("No");
                    TheMensaje0.setExtendedInfo("");
                    if (TheMensaje0.Run()) {
                        if (isDeviceFound) {
                            ShowProcessingDialog();
                            // SaveSelection also writes the tax grid back to config, not only the
                            // network settings.
                            SaveSelection();

                            String mMAC = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                            String mVERSION = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                            String mDeviceIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                            String mDeviceMASK = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                            // Unparsable ports throw here as in pinDEVICE, before any socket is
                            // opened.
                            int mDevicePORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
                            String mDestinationIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                            int mDestinationPORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                            String mGateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");

                            int mMode = 3;
                            try {
                                mMode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                            } catch (Exception ex) {
                            }

                            BelgiumConfig BC = new BelgiumConfig(mMAC, mVERSION, mDestinationIP, mDestinationPORT, mDeviceIP, mDevicePORT, mGateway, mMode, mDeviceMASK);
                            // Same local-socket pattern as in pinDEVICE; this listener's
                            // onConfigured re-runs sendLOG instead.
                            final cBroadcastUDP broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                            broadcastUDP.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                @Override
                                public void onFound(byte[] response) {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                }

                                @Override
                                public void onNotFound() {
                                    // isDeviceFound is the outer page's field, so a failed push
                                    // here also keeps CanClose from sending until a new search
                                    // succeeds.
                                    isDeviceFound = false;
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }

                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");

                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

                                            DisableActions();

                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            {
                                                TheMensaje.setKind(pEnum.MensajeKind.Error);
                                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                                TheMensaje.setExtendedInfo("");
                                                TheMensaje.Run();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onConfigured() {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                            TheMensaje.setExtendedInfo("");
                                            TheMensaje.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean resultado) {
                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Re-entry after the device confirmed; IsAllOk now
                                                            // compares the freshly saved values with the
                                                            // unchanged editors.
                                                            sendLOG.onClick(this, null);
                                                        }
                                                    });
                                                }
                                            };
                                            TheMensaje.RunModal();
                                        }
                                    });

                                }
                            });

                            // Nothing more happens in this click; the rest runs when the device
                            // answers.
                            broadcastUDP.config(BC.getConfig());
                        } else {
                            gsAbstractMessage TheMensaje3 = new gsAbstractMessage(context);
                            {
                                TheMensaje3.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje3.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                                TheMensaje3.setExtendedInfo("");
                                TheMensaje3.RunModal();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Copies the local log file into a directory the user picks. Like the other buttons it first
     * requires stored settings that match the editors, and otherwise offers to save and push them
     * to the device, then calls itself again.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener sendEJL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            // IsAllOk gates the copy even though the copy itself sends nothing to the device.
            if (IsAllOk()) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                {
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.SENDLOG1QUESTION));
                    TheMensaje.setExtendedInfo("");
                    // On yes, context is cast to cSiodroidActivity to open a directory chooser, so
                    // this page needs that activity as its context; the chosen directory goes to
                    // ActivityBackExecuteBackup.
                    if (!TheMensaje.Run()) {
                    } else {
                        ((cSiodroidActivity) context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectDirectory, new cSiodroidActivity.FileSelectorListener() {
                            @Override
                            public void FileSelected(int result, String path, String file, String infoextra) {
                                // result, path, file and infoextra come from the selector; only
                                // result and path are used further on.
                                ActivityBackExecuteBackup(result, path, file, infoextra);
                            }
                        });
                    }
                }
            }else{
                gsAbstractMessage TheMensaje0 = new gsAbstractMessage(context);
                {
                    TheMensaje0.setKind(pEnum.MensajeKind.Question);
                    TheMensaje0.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                    TheMensaje0.setTextYes("Si");
                    TheMensaje0.setTextNo("No");
                    TheMensaje0.setExtendedInfo("");
                    if (TheMensaje0.Run()) {
                        if (isDeviceFound) {
                            // The push here only brings config and device in line before the copy
                            // is allowed; the copy itself happens on re-entry.
                            ShowProcessingDialog();
                            SaveSelection();

                            String mMAC = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                            String mVERSION = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                            String mDeviceIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                            String mDeviceMASK = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                            // Same parse and build as in the other buttons; an empty saved port
                            // throws NumberFormatException before the socket exists.
                            int mDevicePORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
                            String mDestinationIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                            int mDestinationPORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                            String mGateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");

                            int mMode = 3;
                            try {
                                mMode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                            } catch (Exception ex) {
                            }

                            BelgiumConfig BC = new BelgiumConfig(mMAC, mVERSION, mDestinationIP, mDestinationPORT, mDeviceIP, mDevicePORT, mGateway, mMode, mDeviceMASK);
                            final cBroadcastUDP broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                            broadcastUDP.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                @Override
                                public void onFound(byte[] response) {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                }

                                @Override
                                public void onNotFound() {
                                    isDeviceFound = false;
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }

                                    // UI changes are posted to the main looper of the page
                                    // context, as in every other listener of this page.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");

                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

                                            DisableActions();

                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            {
                                                TheMensaje.setKind(pEnum.MensajeKind.Error);
                                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                                TheMensaje.setExtendedInfo("");
                                                TheMensaje.Run();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onConfigured() {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                            TheMensaje.setExtendedInfo("");
                                            TheMensaje.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean resultado) {
                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Re-runs the copy flow, which now goes straight to
                                                            // the question and the directory chooser.
                                                            sendEJL.onClick(this, null);
                                                        }
                                                    });
                                                }
                                            };
                                            TheMensaje.RunModal();
                                        }
                                    });

                                }
                            });

                            // The copy is not started from this branch; it runs only when
                            // onConfigured re-enters sendEJL.
                            broadcastUDP.config(BC.getConfig());
                        } else {
                            gsAbstractMessage TheMensaje3 = new gsAbstractMessage(context);
                            {
                                TheMensaje3.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje3.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                                TheMensaje3.setExtendedInfo("");
                                TheMensaje3.RunModal();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * True when value is non-empty and contains a comma, e.g. "7,2"; "7" or an empty value fails.
     */
    private static boolean isValidValue(String value){
        return (pBasics.isNotNullAndEmpty(value) && value.contains(","));
    }
    /**
     * Parses the text before the first comma as an integer, giving 0 when that fails: "12,3" gives
     * 12, while ",3" and "x,3" give 0. A value without a comma also gives 0, because indexOf
     * returns -1 and substring throws.
     */
    private static Integer getLeftValue(String value) {
        Integer toret = 0;
        try {
            toret = Integer.parseInt(value.substring(0, value.indexOf(",")));
        }catch(Exception ex){}
        return toret;
    }
    /**
     * Parses the text after the first comma, giving 0 on failure: "12,3" gives 3, and "12,3,4"
     * gives 0 because "3,4" is not an integer. Without a comma indexOf returns -1, so the whole
     * string is parsed and "5" gives 5.
     */
    private static Integer getRightValue(String value) {
        Integer toret = 0;
        try {
            toret = Integer.parseInt(value.substring(value.indexOf(",")+1));
        }catch(Exception ex){}
        return toret;
    }

    /**
     * Builds one TMP_FISCAL_TENDERMEDIA row per active tender media, ordered by name. For each,
     * the first stored FSC_PAY_ value whose left part matches its Codigo supplies Secuencia from
     * the right part; with no match Secuencia is empty. For example FSC_PAY_00 = "7,2" and an
     * active tender media with Codigo "7" give the row Secuencia "2", Codigo "7".
     */
    protected void TenderMediaToTable(){
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        gsGenericDataSource gds_Medios = null;
        try
        {
            // A separate data source on the "main" connection reads tm_MediosPago; it is closed
            // and destroyed both after the loop and in the catch.
            gds_Medios = new gsGenericDataSource(null);
            gds_Medios.setConnectionId("main");
            // Only tender media with Estado 'A' are listed.
            gds_Medios.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            gds_Medios.ActivateDataConnection(false);
            gds_Medios.GetCursor().moveToFirst();
            while (!gds_Medios.GetCursor().getCursor().isAfterLast())
            {
                boolean done = false;
                // Scans all 100 keys FSC_PAY_00 to FSC_PAY_99 for each tender media, so the work
                // grows with the tender count times 100 config reads.
                for (int ii = 0; ii <= 99; ii++)
                {
                    // A missing or malformed key, such as one without a comma, is skipped.
                    String RR = gsConfigData.GetConfig("CAJA", "FSC_PAY_" + dFormat.format(ii));
                    if (pBasics.isNotNullAndEmpty(RR) && isValidValue(RR))
                    {
                        // Stored value is "<tender media code>,<printer code>"
                        String MEDIO = String.valueOf(getLeftValue(RR));
                        // Matching compares Codigo with the integer turned back into text, so a
                        // Codigo written with leading zeros, such as "07", does not equal "7".
                        String IMPRESORA = String.valueOf(getRightValue(RR));
                        if (pBasics.isEquals(gds_Medios.GetCursor().getString("Codigo"), MEDIO))
                        {
                            ContentValues NEWR = new ContentValues();
                            NEWR.put("Secuencia", IMPRESORA);
                            NEWR.put("Codigo", gds_Medios.GetCursor().getString("Codigo"));
                            TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", NEWR);
                            done = true;
                        }
                    }
                    // Stops at the first match, so a second entry for the same code is ignored.
                    if (done) {
                        break;
                    }
                }
                // Every active tender media gets a row, matched or not, so the table lists all
                // active entries.
                if (!done) {
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Secuencia", "");
                    NEWR.put("Codigo", gds_Medios.GetCursor().getString("Codigo"));
                    TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", NEWR);
                }
                gds_Medios.GetCursor().moveToNext();
            }

            TTable_tendermedia.RefreshCursor();
            // The helper data source is released only after the tender media table is refreshed.
            gds_Medios.CloseDataConnection();
            gds_Medios.Destroy();
        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            if (gds_Medios != null) {
                gds_Medios.CloseDataConnection();
                gds_Medios.Destroy();
            }
        }
    }

    /**
     * Writes rows with a non-empty Secuencia to FSC_PAY_00 upward as "Codigo,Secuencia", then
     * deletes the remaining keys up to FSC_PAY_99. For example rows (7, "2") and (9, "") store
     * FSC_PAY_00 = "7,2" and delete FSC_PAY_01 to FSC_PAY_99. Numbering starts at 00 here, unlike
     * the tax keys, which start at 01.
     */
    protected void TableToTenderMedia(){
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try
        {
            // i counts stored entries and doubles as the next key suffix.
            int i = 0;

            TTable_tendermedia.GetCursor().moveToFirst();
            while (!TTable_tendermedia.GetCursor().getCursor().isAfterLast())
            {
                // Rows with an empty Secuencia are left out, which is how a tender media loses its
                // assignment.
                if (pBasics.isNotNullAndEmpty(TTable_tendermedia.GetCursor().getString("Secuencia")))
                {
                    // Codigo comes first and Secuencia second, the order TenderMediaToTable reads
                    // back with getLeftValue and getRightValue.
                    gsConfigData.SetConfig("CAJA", "FSC_PAY_" + dFormat.format(i), TTable_tendermedia.GetCursor().getString("Codigo") + "," + TTable_tendermedia.GetCursor().getString("Secuencia"));
                    i++;
                }
                TTable_tendermedia.GetCursor().moveToNext();
            }
            // Clearing the tail removes entries for tender media whose Secuencia was emptied.
            for (int ii = i; ii <= 99; ii++) {
                gsConfigData.DelConfig("CAJA", "FSC_PAY_" + dFormat.format(ii));
            }
        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Continues only when the directory selector returned RESULT_OK; any other result, such as a
     * cancel, does nothing.
     */
    private void ActivityBackExecuteBackup(int result,String path,String file, String infoextra) {
        if (result == Activity.RESULT_OK) {
            // path is the selected directory; the file argument is not passed on.
            uploadFile(path);
        }
    }
    /**
     * Starts cCallBackupFiles with the chosen directory. Its listener shows a failure message for
     * -1 and otherwise records the backup time with cMain.saveLastBackupNow() and shows success.
     */
    private void uploadFile(String path) {
        cCallBackupFiles CBF = new cCallBackupFiles();
        // theContext must be set before execute, because onPreExecute shows its dialog with it.
        CBF.theContext = context;
        CBF.setOnTaskCompleted(new OnTaskCompleted() {
            @Override
            public void TaskCompleted(Integer resultado) {
                switch (resultado) {
                    case -1:
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));

                        break;
                    default:
                        cMain.saveLastBackupNow();
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
                        break;
                }
            }
        });

        cCallBackupFilesInfo CBI = new cCallBackupFilesInfo();
        // The SD card preference is copied from cPreferences.SDCARD into the task parameters.
        CBI.onSDCARD = cPreferences.SDCARD;
        CBI.path = path;
        // AsyncTask runs doInBackground on a worker thread and onPreExecute and onPostExecute on
        // the UI thread, so the listener above runs on the UI thread.
        CBF.execute(CBI);
    }

    /**
     * Callback for the copy task; receives 0 on success and -1 on failure.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Integer resultado);
    }

    /**
     * Parameters for one copy: the SD card preference and the target directory path.
     */
    public class cCallBackupFilesInfo
    {
        boolean onSDCARD;
        String path;
    }
    /**
     * Copies the file named by pLogger.GetLogFilename() into the chosen directory under a name
     * built from the CAJA config value and the current date, showing a progress dialog meanwhile.
     * doInBackground returns 0 or -1 and onPostExecute passes it to onTaskCompleted.
     */
    public class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer> {

        /**
         * Set through setOnTaskCompleted before execute; with null the result is dropped.
         */
        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener) {
            this.onTaskCompleted = listener;
        }

        private ProgressDialog dialog;
        public Context theContext;

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog titled with the RESPALDANDO text; onProgressUpdate
            // later sets its message to the target file name.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (dialog != null) {
                dialog.setMessage(values[0]);
            }
        }

        @Override
        protected Integer doInBackground(cCallBackupFilesInfo... params) {
            boolean onSDCARD = params[0].onSDCARD;
            String path = params[0].path;

            try {

                String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                if (!pBasics.isNotNullAndEmpty(CAJA))
                    CAJA = "01";
                try {
                    int CC = Integer.parseInt(CAJA);
                    DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                    CAJA = (dFormat.format(CC));
                } catch (Exception ex1) {
                    CAJA = "01";
                }
                String NewFileName = path + "backup" + CAJA + pBasics.getFieldFromDate(new Date()) + ".log";
                File Origen = new File(pLogger.GetLogFilename());

                // The input stream is opened outside the inner try; if opening fails, the outer
                // catch returns -1 with nothing to close.
                InputStream inputStream = new FileInputStream(Origen);
                OutputStream outputStream = null;
                try {
                // If creating the output fails, the finally still closes the input.
                outputStream = new FileOutputStream(NewFileName);

                // Progress is published after the output file is created, with the full target
                // path.
                publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + NewFileName + "]");

                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                } finally {
                    // The nested finally closes the output even when closing the input throws.
                    try {
                        inputStream.close();
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }

            } catch (Exception e1) {
                // Any failure in naming, opening, copying or closing ends in -1 after printing the
                // stack trace.
                e1.printStackTrace();
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cancels the dialog before notifying, so the result message is not shown under it.
            dialog.cancel();
            if (onTaskCompleted != null)
                onTaskCompleted.TaskCompleted(result);
        }
    }

    Handler handler = null;

    /**
     * True only after onFoundListener.onFound parsed a device answer; every onNotFound handler
     * sets it back to false. CanClose and the save branches of the buttons refuse to send settings
     * while it is false.
     */
    private boolean isDeviceFound = false;

    /**
     * Listener for the search socket started by findDEVICE and the send socket opened in CanClose.
     * It receives the device answer, the not-found result or the configured notice.
     */
    private cBroadcastUDP.OnFoundListener onFoundListener =  new cBroadcastUDP.OnFoundListener() {

        @Override
        public void onFound(byte[] belgiumconfig) {
            Log.d("onFoundListener", "onFoundListener");
            if(prDialog!=null){
                // The search dialog is dismissed and its reference cleared before the answer is
                // parsed.
                prDialog.dismiss();
                prDialog = null;
            }

            // The answer bytes are parsed by the BelgiumConfig constructor; the getters below read
            // the parsed values.
            final BelgiumConfig mBelgiumConfig = new BelgiumConfig(belgiumconfig);
            if( mBelgiumConfig != null ){
                isDeviceFound = true;
                // The socket is closed once an answer arrives, so a later send needs a new socket.
                if (broadcastUDP != null) {
                    broadcastUDP.CloseSocket();
                }
                // Values are copied into final locals before posting because the Runnable runs
                // later on the main thread and an anonymous class can capture only final or
                // effectively final locals.
                final String moduleIp = mBelgiumConfig.getModuleIp();
                final int modulePort = mBelgiumConfig.getModulePort();
                final String moduleMac = mBelgiumConfig.getMac();
                final String moduleMask = mBelgiumConfig.getSubnetMask();
                final String moduleGateway = mBelgiumConfig.getDefaultGateway();
                final String moduleVersion = mBelgiumConfig.getVersion();

                final String remoteIp = mBelgiumConfig.getDestinationIp();
                final int remotePort = mBelgiumConfig.getDestinationPort();

                // All editor and button changes run on the main looper of the page context.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue(moduleVersion);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue(moduleMac);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(moduleIp);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(String.valueOf(modulePort));
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue(moduleMask);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue(moduleGateway);

                        // Destination values go into read-only editors, so the user cannot change
                        // them, but SaveSelection still stores them.
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue(remoteIp);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue(String.valueOf(remotePort));

                        // Mode is set to 3 rather than taken from the answer, the same value used
                        // when the stored mode cannot be parsed.
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue(String.valueOf(3));

                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(true);

                        // The action buttons become usable only from here.
                        EnableActions();

                        gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                        {
                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_FOUND));
                            TheMensaje.setExtendedInfo("");
                            TheMensaje.Run();
                        }
                    }
                });
            }else{
                isDeviceFound = false;
                if (broadcastUDP != null){
                    broadcastUDP.CloseSocket();
                }

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");

                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

                        DisableActions();

                        gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                        {
                            TheMensaje.setKind(pEnum.MensajeKind.Error);
                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                            TheMensaje.setExtendedInfo("");
                            TheMensaje.Run();
                        }
                    }
                });
            }
        }

        @Override
        public void onNotFound() {
            isDeviceFound = false;
            if(prDialog!=null){
                prDialog.dismiss();
                prDialog = null;
            }
            if (broadcastUDP != null){
                broadcastUDP.CloseSocket();
            }

            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");

                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

                    DisableActions();

                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    {
                        TheMensaje.setKind(pEnum.MensajeKind.Error);
                        TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                        TheMensaje.setExtendedInfo("");
                        TheMensaje.Run();
                    }
                }
            });
        }

        @Override
        public void onConfigured() {
            // Reached only after CanClose sent the config over its socket. The page closes
            // once the user dismisses the confirmation.
            if (broadcastUDP != null){
                // The confirmation is shown without posting to the main looper, unlike the button
                // handlers, and prDialog is not touched here.
                broadcastUDP.CloseSocket();
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                {
                    TheMensaje.setKind(pEnum.MensajeKind.Information);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.RunModal();

                    if(onCloseActions!=null){
                        onCloseActions.onClose();
                    }
                }
            }
        }
    };

    /**
     * Copies fourteen stored config values into their editors: the nine network and identity
     * settings under FSC_TAX_ keys and the five FDM and VSC values under FSC_ keys. SaveSelection
     * writes the same keys back.
     */
    private void LoadSelection() {
        String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_FDMPRODUCTION");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_FDMFIRMWARE");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_FDMPROTOCOL");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_VSCID");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CAJA", "FSC_VSCVERSION");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(VALOR);
    }

    /**
     * True only when the stored IP and port are both non-empty and equal the current editor texts.
     * It is false before the first save and after the user edits either field, e.g. a stored port
     * "2000" with the editor showing "2001"; the buttons then take their save-and-push path.
     */
    private boolean IsAllOk() {
        boolean toret = false;

        String VALOR_IP = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
        String VALOR_PORT = gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT");

        if (pBasics.isNotNullAndEmpty(VALOR_IP) && pBasics.isNotNullAndEmpty(VALOR_PORT)) {
            String VALORN_IP = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
            String VALORN_PORT = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();

            if (pBasics.isEquals(VALOR_IP, VALORN_IP) && pBasics.isEquals(VALOR_PORT, VALORN_PORT)) {
                toret = true;
            }
        }

        return toret;
    }

    /**
     * Writes the same fourteen editor values that LoadSelection reads, then the tax grid through
     * TableToTaxes. It returns true once these calls have been made; TableToTaxes shows its own
     * errors rather than returning them.
     */
    private Boolean SaveSelection() {
        String VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_MAC", VALOR);
        String VALOR1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_VERSION", VALOR1);
        String VALOR2 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_IP", VALOR2);
        String VALOR3 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_IPMASK", VALOR3);
        String VALOR4 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GATEWAY", VALOR4);
        String VALOR5 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_PORT", VALOR5);
        String VALOR6 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_DESTIP", VALOR6);
        String VALOR7 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_DESTPORT", VALOR7);
        String VALOR8 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_MODE", VALOR8);

        String VALOR9 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_FDMPRODUCTION", VALOR9);
        String VALOR10 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_FDMFIRMWARE", VALOR10);
        String VALOR11 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_FDMPROTOCOL", VALOR11);
        String VALOR12 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_VSCID", VALOR12);
        String VALOR13 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_VSCVERSION", VALOR13);

        TableToTaxes();

        return true;
    }

    /**
     * Turns off the four action buttons; called before a search answer and whenever a search or
     * push reports not found.
     */
    protected void DisableActions(){
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference()).setEnabled(false);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setEnabled(false);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setEnabled(false);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setEnabled(false);
    }
    /**
     * Turns the four action buttons back on; only onFoundListener.onFound calls it.
     */
    protected void EnableActions(){
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference()).setEnabled(true);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setEnabled(true);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setEnabled(true);
        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setEnabled(true);
    }

    /**
     * Fetches device information through cPrintParser.GetFiscalDeviceInformation and copies five
     * entries into the FDM and VSC editors by their Clase name. The values stay in the editors and
     * reach config only on the next SaveSelection. When the settings do not match, it uses the
     * same save-and-push flow as the other buttons.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener sendINFO = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            if (IsAllOk()) {
                ShowProcessingDialog();
                cPrintParser.GetFiscalDeviceInformation(new cPrintParser.OnFiscalInformation() {
                    @Override
                    public void onStatus(Transmission.Status status, final ArrayList<sdTicketInfoExtra> INFOE) {
                        // The dialog is hidden before the status is examined, so it goes away for
                        // every status.
                        HideProcessingDialog();
                        switch (status) {
                            case OK:
                                // mainHandler is built before the thread check but used only in
                                // the posting branch.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable;
                                // Views may be changed only on the main thread, so the same update
                                // runs inline when the callback is already there and is posted to
                                // the main looper otherwise.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    for (sdTicketInfoExtra IE : INFOE) {
                                        // Entries with other Clase values are ignored; if a Clase
                                        // repeats, the last entry wins.
                                        if (pBasics.isEquals(IE.getClase(), "FDMProductionNumber")) {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(IE.getValor());
                                        }

                                        if (pBasics.isEquals(IE.getClase(), "FDMFirmware")) {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(IE.getValor());
                                        }

                                        if (pBasics.isEquals(IE.getClase(), "FDMProtocolVersion")) {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(IE.getValor());
                                        }

                                        if (pBasics.isEquals(IE.getClase(), "VSCIdentification")) {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(IE.getValor());
                                        }

                                        if (pBasics.isEquals(IE.getClase(), "VSCVersion")) {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(IE.getValor());
                                        }
                                    }
                                    gsAbstractMessage TheMensaje0 = new gsAbstractMessage(context);
                                    {
                                        TheMensaje0.setKind(pEnum.MensajeKind.Information);
                                        TheMensaje0.setMessage(cCommon.getLanguageString(R.string.INFOOK));
                                        TheMensaje0.setExtendedInfo("");
                                        TheMensaje0.Run();
                                    }
                                }else {
                                    myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            for (sdTicketInfoExtra IE : INFOE) {
                                                if (pBasics.isEquals(IE.getClase(), "FDMProductionNumber")) {
                                                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(IE.getValor());
                                                }

                                                if (pBasics.isEquals(IE.getClase(), "FDMFirmware")) {
                                                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(IE.getValor());
                                                }

                                                if (pBasics.isEquals(IE.getClase(), "FDMProtocolVersion")) {
                                                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(IE.getValor());
                                                }

                                                if (pBasics.isEquals(IE.getClase(), "VSCIdentification")) {
                                                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(IE.getValor());
                                                }

                                                if (pBasics.isEquals(IE.getClase(), "VSCVersion")) {
                                                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(IE.getValor());
                                                }
                                            }
                                            gsAbstractMessage TheMensaje0 = new gsAbstractMessage(context);
                                            {
                                                TheMensaje0.setKind(pEnum.MensajeKind.Information);
                                                TheMensaje0.setMessage(cCommon.getLanguageString(R.string.INFOOK));
                                                TheMensaje0.setExtendedInfo("");
                                                TheMensaje0.Run();
                                            }
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                                break;
                            case TIMEOUT:
                                gsAbstractMessage TheMensaje1 = new gsAbstractMessage(context);
                                {
                                    TheMensaje1.setKind(pEnum.MensajeKind.Alert);
                                    // Timeout and other failures reuse the PIN_TIMEOUT and
                                    // PIN_ERROR texts.
                                    TheMensaje1.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                                    TheMensaje1.setExtendedInfo("");
                                    TheMensaje1.Run();
                                }
                                break;
                            default:
                                gsAbstractMessage TheMensaje2 = new gsAbstractMessage(context);
                                {
                                    TheMensaje2.setKind(pEnum.MensajeKind.Alert);
                                    TheMensaje2.setMessage(cCommon.getLanguageString(R.string.PIN_ERROR));
                                    TheMensaje2.setExtendedInfo("");
                                    TheMensaje2.Run();
                                }
                                break;
                        }
                    }
                });
            }else{
                gsAbstractMessage TheMensaje0 = new gsAbstractMessage(context);
                {
                    TheMensaje0.setKind(pEnum.MensajeKind.Question);
                    TheMensaje0.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                    TheMensaje0.setTextYes("Si");
                    TheMensaje0.setTextNo("No");
                    TheMensaje0.setExtendedInfo("");
                    if (TheMensaje0.Run()) {
                        if (isDeviceFound) {
                            ShowProcessingDialog();
                            SaveSelection();

                            String mMAC = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                            String mVERSION = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                            String mDeviceIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                            String mDeviceMASK = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                            int mDevicePORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
                            String mDestinationIP = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                            int mDestinationPORT = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                            String mGateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");

                            int mMode = 3;
                            try {
                                mMode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                            } catch (Exception ex) {
                            }

                            BelgiumConfig BC = new BelgiumConfig(mMAC, mVERSION, mDestinationIP, mDestinationPORT, mDeviceIP, mDevicePORT, mGateway, mMode, mDeviceMASK);
                            // Local socket for the push, as in the other buttons; this
                            // onConfigured re-runs sendINFO.
                            final cBroadcastUDP broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                            broadcastUDP.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                @Override
                                public void onFound(byte[] response) {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                }

                                @Override
                                public void onNotFound() {
                                    isDeviceFound = false;
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }

                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
                                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");

                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
                                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

                                            DisableActions();

                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            {
                                                TheMensaje.setKind(pEnum.MensajeKind.Error);
                                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                                TheMensaje.setExtendedInfo("");
                                                TheMensaje.Run();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onConfigured() {
                                    HideProcessingDialog();
                                    if (broadcastUDP != null) {
                                        broadcastUDP.CloseSocket();
                                    }
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                            TheMensaje.setExtendedInfo("");
                                            TheMensaje.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean resultado) {
                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sendINFO.onClick(this, null);
                                                        }
                                                    });
                                                }
                                            };
                                            TheMensaje.RunModal();
                                        }
                                    });

                                }
                            });

                            broadcastUDP.config(BC.getConfig());
                        } else {
                            gsAbstractMessage TheMensaje3 = new gsAbstractMessage(context);
                            {
                                TheMensaje3.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje3.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                                TheMensaje3.setExtendedInfo("");
                                TheMensaje3.RunModal();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Unbound card, 430 by 240, with one text editor for the PIN. Its exit listener turns the OK
     * and cancel buttons into calls on onPinScreenClickHandler: OK with button id 0 and the parsed
     * number, cancel with id 1 and 0.
     */
    public class aParametrosFiscalizationBELGIUM_PIN extends gsGenericData {
        public OnPinScreenClickHandler onPinScreenClickHandler;

        public void setOnPinScreenClickHandler(OnPinScreenClickHandler listener) {
            this.onPinScreenClickHandler = listener;
        }

        /**
         * Forwards to the handler with this card as sender; with no handler set, it returns false.
         */
        protected boolean OnPinScreenClickHandler(int ButtonId, int newvalue) {
            return (onPinScreenClickHandler != null)? onPinScreenClickHandler.PinCode(aParametrosFiscalizationBELGIUM_PIN.this, ButtonId, newvalue):false;
        }

        public String WhereCondition;
        gsEditor jADFamilias;

        /**
         * context and the window parent are set from the caller, and the help caption and text are
         * left empty.
         */
        public aParametrosFiscalizationBELGIUM_PIN(Object theParent, Context theContext) {
            super(null);
            DataTable = ("tm_Familias");
            Claves.add("Codigo");
            context = theContext;
            setWindowParent(theParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(240);
            setCardWidth(430);

            pEnum.pageLayout layout =  PageLayout;
            PageLayout = pEnum.pageLayout.Single;

            // Button clicks on the unbound card go to TheCard_OnButtonClick.
            setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        @Override
        public void CreateFields() {
            // Single text editor read by TheCard_OnButtonClick, where its text is parsed as an
            // integer.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 80, 240, 65, cCommon.getLanguageString(R.string.PIN_CODE), null, "DM_STRING", 0);
        }

        @Override
        public void ViewInitialized() {

        }

        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            @Override
            public Boolean Listener(gsEditor editor) {
                Boolean toret = false;

                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    gsEditor JAD = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
                    int newvalue;
                    if (pBasics.isNotNullAndEmpty((String) JAD.GetCurrentValue())) {
                        try {
                            String TB = (String) JAD.GetCurrentValue();
                            try {
                                newvalue = Integer.parseInt(TB);
                                toret = OnPinScreenClickHandler(0, newvalue);
                            } catch (Exception ex) {
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                                toret = false;
                            }
                        } catch (Exception ex) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            toret = false;
                        }
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_texto_), "");
                        toret = false;
                    }
                } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                    // Cancel informs the handler with id 1 and value 0, ignores its answer and
                    // returns true.
                    OnPinScreenClickHandler(1, 0);
                    toret = true;
                }

                return toret;
            }
        };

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
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

        }
    }

    /**
     * Implemented by the owner of the page to end it; called from CanClose and from
     * onFoundListener.onConfigured.
     */
    public interface OnCloseActions {
        void onClose();
    }

    /**
     * PIN card callback: ButtonId 0 carries the entered PIN in newvalue, and 1 means cancel with
     * newvalue 0; the returned value becomes the card listener's result.
     */
    public interface OnPinScreenClickHandler {
        Boolean PinCode(Object sender, int ButtonId, int newvalue);
    }
}
