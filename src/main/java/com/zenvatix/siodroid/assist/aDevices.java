/*
 * Builds an assistant page that shows a grid of device buttons, one per device slot code, each
 * marked as configured or not with a model line and a connection summary. CreateFields registers
 * the "Grv_Devices" buttons grid and fills the shared DeviceButtons list through FillInfo.
 * ViewInitialized hands that list to the grid and opens a per-kind card dialog when a code is
 * selected. The card's accept and delete buttons write through dDevices, rebuild the list with
 * FillInfo and push it to the grid again, so the buttons reflect stored configuration. A custom
 * "Simple" toolbar action is forwarded to an optional OnSwitchAction callback.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRX;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsCardDeviceDRA;
import com.zenvatix.siobase.components.forms.gsCardDeviceGeneric;
import com.zenvatix.siobase.components.forms.gsCardDevicePRT;
import com.zenvatix.siobase.components.forms.gsCardDevicePRX;
import com.zenvatix.siobase.components.forms.gsCardDeviceSCA;
import com.zenvatix.siobase.components.forms.gsCardDeviceSCN;
import com.zenvatix.siobase.components.forms.gsCardDeviceTEF;
import com.zenvatix.siobase.components.forms.gsCardDeviceVFD;
import com.zenvatix.siobase.components.forms.gsCardDeviceVMA;
import com.zenvatix.siobase.components.forms.gsCardDeviceWAN;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.dDevices;

import java.util.ArrayList;

public class aDevices extends gsGenericData {

    gsAbstractEditGridView eGV;

    /**
     * Shared list of grid buttons; FillInfo clears and rebuilds it, and each rebuild is followed
     * by setDevices so the grid receives the refreshed list.
     */
    protected ArrayList<pCommonClases.DeviceButton> DeviceButtons = new ArrayList<>();

    /**
     * Container holding the inflated page, kept so Close can empty it and drop the reference.
     */
    private LinearLayout TMP;

    /**
     * Because root is non-null, inflate attaches the assistpage layout to root and returns root
     * itself, so TMP ends up being the container passed in, and the caption lookups search inside
     * it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout)inflater.inflate(R.layout.assistpage,root);
        // The inherited viewRoot is pointed at the page body, giving the base class the area it
        // builds the page content into.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same localized caption goes both to the header text view and to the card caption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close(){
        // The base class closes first; the null check below makes a second Close call do nothing
        // more.
        super.Close();

        if(TMP!=null){
            // TMP is the caller's container, so this empties that container of the page views.
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP =null;
        }
    }

    /**
     * theParent must be a LinearLayout, because InstantiatePage casts it; any other type throws
     * ClassCastException while constructing.
     */
    public aDevices(Object theParent, final Context theContext, cSiodroidActivity form) {
        super(null);

        context = theContext;

        // especificacion de campos clave
        Claves.add("Codigo");

        // The page is inflated here, before the grid kind and layout are chosen, so viewRoot and
        // the caption exist from the constructor onward.
        InstantiatePage((LinearLayout)theParent, R.string.Dispositivos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Configuracion_de_los_dispositivos);
        form.setHelpMessage(R.string.HELPDISPOSITIVOS);

        pEnum.pageLayout layout = PageLayout;
        // The page always uses the Single layout whatever PageLayout held before.
        PageLayout = pEnum.pageLayout.Single;

        // The activity's menu and the activity itself are stored for the base class to use.
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // Toolbar actions are routed to ODAEL_MODULE instead of the default handling.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    // Implementamos las acciones genericas sobre los campos...
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        // Every Custom action is reported as executed, whatever its code; only the code "Simple"
        // does anything, calling onSwitchAction when one is set. Other action kinds return false.
        @Override
        public Boolean OnDataActionExecute(gsAction DAAction) {
            Boolean executed = false;
            switch (DAAction.getAction()) {
                case Custom:
                    executed = true;
                    // With no OnSwitchAction set, a "Simple" press does nothing but is still
                    // reported as executed.
                    if (pBasics.isEquals("Simple", DAAction.getCodigo())) {
                        if (onSwitchAction != null)
                            onSwitchAction.onSwitch();
                    }
                    break;
            }
            return executed;
        }
    };

    /**
     * No components are built by hand; the grid comes from CreateFields.
     */
    @Override
    protected void ManuallyCreateComponents(){}

    /**
     * The grid component is looked up by view "main" and name "Grv_Devices", which must match the
     * EditorAdd call in CreateFields. It first receives the current DeviceButtons, then a listener
     * that opens a card for the selected code.
     */
    @Override
    protected void ViewInitialized(){
        ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setDevices(this.DeviceButtons);
        ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setOnControlSelectListener(new gsAbstractEditGridView.OnControlSelectListener() {
            @Override
            public void onSelect(final Object sender, Object value, boolean isConfirmation, int layer) {
                // The selected value is cast to String, so the grid must deliver device codes. PRT
                // and CO1 to CO6 all open the printer card; each branch is a separate if, but the
                // codes differ so at most one matches, and an unknown code opens nothing.
                if (pBasics.isEquals((String)value, "PRT") ||
                    pBasics.isEquals((String)value, "CO1") ||
                    pBasics.isEquals((String)value, "CO2") ||
                    pBasics.isEquals((String)value, "CO3") ||
                    pBasics.isEquals((String)value, "CO4") ||
                    pBasics.isEquals((String)value, "CO5") ||
                    pBasics.isEquals((String)value, "CO6")){
                    // The code is passed along so that saving and deleting act on the selected
                    // slot, for example CO3, not on the card's kind.
                    gsCardDevicePRT POPUP = new gsCardDevicePRT(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "DRA")){
                    gsCardDeviceDRA POPUP = new gsCardDeviceDRA(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "VFD")){
                    gsCardDeviceVFD POPUP = new gsCardDeviceVFD(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "SCN")){
                    gsCardDeviceSCN POPUP = new gsCardDeviceSCN(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "SCA")){
                    gsCardDeviceSCA POPUP = new gsCardDeviceSCA(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "WAN")){
                    gsCardDeviceWAN POPUP = new gsCardDeviceWAN(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "TEF")){
                    gsCardDeviceTEF POPUP = new gsCardDeviceTEF(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "PRX")){
                    gsCardDevicePRX POPUP = new gsCardDevicePRX(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
                if (pBasics.isEquals((String)value, "VMA")){
                    gsCardDeviceVMA POPUP = new gsCardDeviceVMA(context,null);
                    FullFillDeviceCard(POPUP, (String)value);
                }
            }
        });
    }

    /**
     * Builds the card footer with accept, cancel and delete buttons in that order, creates the
     * view, wires the click handlers, preloads any stored device for the code and shows the
     * dialog. Buttons are added to the footer before CreateView and the footer is finished
     * afterwards.
     */
    private void FullFillDeviceCard(final gsCardDeviceGeneric POPUP, final String value) {
        final gsCardDeviceGeneric _POPUP = POPUP;
        final String _VALUE = value;

        gsEditButtonSimple aEB = new gsEditButtonSimple(context);
        // Button captions come from the master language strings, looked up by their Spanish keys.
        aEB.setCaption(gsGenericCommon.getMasterLanguageString("Aceptar"));

        gsEditor GS = new gsEditor();
        GS.setWebClass("INSERT");
        aEB.setEditor(GS);

        aEB.CreateVisualComponent();
        // Footer components are added in display order: accept, cancel, delete.
        POPUP.AddFooterComponent(aEB);

        // boton de cancelar
        gsEditButtonSimple aEB1 = new gsEditButtonSimple(context);
        aEB1.setCaption(gsGenericCommon.getMasterLanguageString("Cancelar"));

        gsEditor GS1 = new gsEditor();
        GS1.setWebClass("CANCEL");
        aEB1.setEditor(GS1);

        aEB1.CreateVisualComponent();
        POPUP.AddFooterComponent(aEB1);

        // boton de eliminar
        gsEditButtonSimple aEB2 = new gsEditButtonSimple(context);
        aEB2.setCaption(gsGenericCommon.getMasterLanguageString("Eliminar"));

        gsEditor GS2 = new gsEditor();
        GS2.setWebClass("SELECT");
        aEB2.setEditor(GS2);

        aEB2.CreateVisualComponent();
        POPUP.AddFooterComponent(aEB2);

        // The view is created only after all three footer buttons are added; the dimension value 3
        // matches the three buttons, and EndFooter closes the footer layout.
        POPUP.CreateView();
        POPUP.SetFooterDimension(3, 1);
        POPUP.EndFooter();

        // Accept: with no device on the card nothing happens and the card stays open. If the card
        // reports unfilled fields a modal message is shown and the card also stays open. Otherwise
        // the device is saved, the list rebuilt and pushed to the grid, and the card closed.
        aEB.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {

                _POPUP.HideKeyboard();

                if (_POPUP.getTheDevice()!=null){
                    if (_POPUP.Filled()){

                        // Saving must come before FillInfo, which reads the configuration back
                        // through IsDeviceConfigured and LoadDevice; in the other order the button
                        // would show the old state.
                        SaveDevice(_VALUE, _POPUP.getTheDevice());
                        FillInfo();

                        ((gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setDevices(DeviceButtons);

                        _POPUP.dismiss();

                    } else {
                        pMessage.ShowMessageModal(_POPUP.getContext(), cComponentsCommon.getMasterLanguageString("Información"), cComponentsCommon.getMasterLanguageString("Debe rellenar todos los campos antes de poder continuar."));
                    }
                }

            }
        });
        // Cancel closes the card without saving anything.
        aEB1.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {

                _POPUP.dismiss();

            }
        });
        // Delete removes the stored slot only when the card holds a device, then refreshes the
        // grid; the card is closed in either case.
        aEB2.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {

                if (_POPUP.getTheDevice()!=null){

                    // The slot code, not the device object, identifies what is deleted, so CO2
                    // removes only that slot.
                    DeleteDevice(_VALUE);
                    FillInfo();

                    ((gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setDevices(DeviceButtons);

                }
                _POPUP.dismiss();

            }
        });

        // The target code is set before any stored device is loaded. A stored device is handed to
        // the card only when that code is configured, so an unconfigured slot opens without a
        // loaded device.
        POPUP.setTheTargetDevice(_VALUE);
        if (IsDeviceConfigured(value)) POPUP.setTheDevice(LoadDevice(value));

        POPUP.show();
    }

    @Override
    protected void ManuallyDestroyComponents(){}

    @Override
    public void CreateFields() {
        // Registers the buttons grid in view "main" under the name "Grv_Devices"; ViewInitialized
        // and both card handlers find the grid by this name, so renaming it here breaks them.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Devices",null,50,130,-1,-1,"",null,true,"",0);

        gsEditor jAD;

        jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices");
        jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jAD.setGridViewKind(pEnum.GridViewKind.Devices);
        jAD.setGridCellsCanDecreaseSize(true);
        jAD.setGridCellsCanIncreaseSize(true);
        // The grid uses 3 columns, with 1 set as the low column count, 4 rows and items of 100 by
        // 100; cells may both shrink and grow.
        jAD.setGridCols(3);
        jAD.setGridColsLow(1);
        jAD.setGridRows(4);
        jAD.setGridItemsWidth(100);
        jAD.setGridItemsHeight(100);
        // Selection mode and the Devices view kind make the grid render DeviceButton items and
        // report their codes to the select listener.
        jAD.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jAD.setFieldOrder(null);
        jAD.setMustBeTranslated(true);

        // The list is filled here so it is ready when ViewInitialized passes it to the grid.
        FillInfo();

    }

    @Override
    public void CreateActions() {
        // Action code "Simple" must match the check in ODAEL_MODULE and the lookup in
        // CreateToolBar; it is a Custom action shown in the "main" view.
        ActionAdd("main",
                0,
                "Simple",
                cCommon.getLanguageString(R.string.MODO_SIMPLE),
                pEnum.ToolBarAction.Custom,
                "main",
                "modo_simple");
    }

    /**
     * The page has no data connection; the buttons come from dDevices, not from a query.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFilterBar() {
        // Nos cargamos el filter bar
    }

    @Override
    public void CreateToolBar() {
        // Puts the "Simple" action created in CreateActions on the toolbar of view "main".
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Simple"));
    }

    /**
     * No footer bar is created for this page.
     */
    @Override
    public void CreateFooterBar() {}

    /**
     * Rebuilds DeviceButtons from stored configuration. PRT is always added; every other code is
     * added only when IsOptionsSelectable allows it. CO1 to CO6 are considered only when the
     * CAJA/TIPOINSTALACION setting equals "1". Each button gets its status from SetConfig before
     * the selectability check, so its device is loaded even when it is then left out.
     */
    protected void FillInfo() {

        // Clearing first keeps repeated calls, after each save or delete, from duplicating
        // buttons.
        DeviceButtons.clear();

        {

            // PRT is added unconditionally, so the grid always offers at least one button.
            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("PRT");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(de);
            DeviceButtons.add(de);
        }

        {

            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("DRA");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.DRA);
            SetConfig(de);
            if (IsOptionsSelectable("DRA")) DeviceButtons.add(de);
        }

        {

            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("VFD");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.VFD);
            SetConfig(de);
            if (IsOptionsSelectable("VFD")) DeviceButtons.add(de);
        }

        {

            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("SCN");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.SCN);
            SetConfig(de);
            if (IsOptionsSelectable("SCN")) DeviceButtons.add(de);
        }

        {

            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("SCA");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.SCA);
            SetConfig(de);
            if (IsOptionsSelectable("SCA")) DeviceButtons.add(de);
        }

        {

            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("WAN");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.WAN);
            SetConfig(de);
            if (IsOptionsSelectable("WAN")) DeviceButtons.add(de);
        }

        // Only an exact "1" enables the extra printer slots; any other value, including null,
        // skips all six.
        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "1")){

            {

                pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
                de.setItemCodigo("CO1");
                de.setItemText("");
                // The extra slots CO1 to CO6 use the PRT device kind and, in ViewInitialized, the
                // PRT card, but are stored and loaded under their own codes.
                de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                SetConfig(de);
                if (IsOptionsSelectable("CO1")) DeviceButtons.add(de);
            }

            {

                pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
                de.setItemCodigo("CO2");
                de.setItemText("");
                de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                SetConfig(de);
                if (IsOptionsSelectable("CO2")) DeviceButtons.add(de);
            }

            {

                pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
                de.setItemCodigo("CO3");
                de.setItemText("");
                de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                SetConfig(de);
                if (IsOptionsSelectable("CO3")) DeviceButtons.add(de);
            }

            {

                pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
                de.setItemCodigo("CO4");
                de.setItemText("");
                de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                SetConfig(de);
                if (IsOptionsSelectable("CO4")) DeviceButtons.add(de);
            }

            {

                pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
                de.setItemCodigo("CO5");
                de.setItemText("");
                de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                SetConfig(de);
                if (IsOptionsSelectable("CO5")) DeviceButtons.add(de);
            }

            {

                pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
                de.setItemCodigo("CO6");
                de.setItemText("");
                de.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                SetConfig(de);
                if (IsOptionsSelectable("CO6")) DeviceButtons.add(de);
            }

        }

        {

            // TEF, PRX and VMA are added after the optional printer slots.
            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("TEF");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.TEF);
            SetConfig(de);
            if (IsOptionsSelectable("TEF")) DeviceButtons.add(de);
        }

        {

            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("PRX");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.PRX);
            SetConfig(de);
            if (IsOptionsSelectable("PRX")) DeviceButtons.add(de);
        }

        {
            pCommonClases.DeviceButton de = new pCommonClases.DeviceButton();
            de.setItemCodigo("VMA");
            de.setItemText("");
            de.setDeviceKind(pEnum.DeviceKindEnum.VMA);
            SetConfig(de);
            if (IsOptionsSelectable("VMA")) DeviceButtons.add(de);
        }


    }

    protected void SetConfig(pCommonClases.DeviceButton de) {
        if (IsDeviceConfigured(de.getItemCodigo())){

            gsBaseDevice BD = LoadDevice(de.getItemCodigo());
            if (BD==null){
                de.setIsFilled(false);
                de.setConfigLine1("");
                de.setConfigLine2("");
            } else {

                if (BD.getConnectionKind()==null){

                    de.setIsFilled(false);
                    de.setConfigLine1("");
                    de.setConfigLine2("");
                } else {
                    de.setIsFilled(true);
                    de.setConfigLine1(BD.getDeviceModel().getDeviceName());
                    // A connection kind with no case here leaves ConfigLine2 unset by this method.
                    switch (BD.getDeviceModel().getDeviceModelConnectionKind()){
                        case Serial:
                            String _PORT = "";
                            // Serial ports are shown by a friendly name chosen by the first
                            // matching hardware check; a port the chosen table does not list, or
                            // hardware matching no check, is shown as stored. For example, on
                            // ECOPLUS "/dev/ttyO1" shows as COM2, and on ECOMINI "/dev/ttymxc4"
                            // shows as COM5.
                            if (pBasics.isECOPLUS()) {
                                if (pBasics.isEquals("/dev/ttyO0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttyO1", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/ttyO2", BD.getPort())) _PORT = "COM3";
                                else _PORT = BD.getPort();
                            } else	if (pBasics.isECOPLUSA9()) {
                                if (pBasics.isEquals("/dev/ttymxc0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttymxc1", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/ttymxc2", BD.getPort())) _PORT = "COM3";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isECOMINI()) {
                                if (pBasics.isEquals("/dev/ttymxc0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttymxc1", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/ttymxc2", BD.getPort())) _PORT = "COM3";
                                else if (pBasics.isEquals("/dev/ttymxc3", BD.getPort())) _PORT = "COM4";
                                else if (pBasics.isEquals("/dev/ttymxc4", BD.getPort())) _PORT = "COM5";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isDYNAMICA910inch()) {
                                if (pBasics.isEquals("/dev/ttymxc0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttymxc1", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/ttymxc2", BD.getPort())) _PORT = "COM3";
                                else if (pBasics.isEquals("/dev/ttymxc3", BD.getPort())) _PORT = "COM4";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isSAM4S_SAP4000()) {
                                if (pBasics.isEquals("/dev/ttymxc0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttymxc1", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/ttymxc2", BD.getPort())) _PORT = "COM3";
                                else if (pBasics.isEquals("/dev/ttymxc3", BD.getPort())) _PORT = "COM4";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isCHDROID()) {
                                // On this hardware "/dev/ttymxc0" is labelled COM0, not COM1, and
                                // only two ports are mapped.
                                if (pBasics.isEquals("/dev/ttymxc0", BD.getPort())) _PORT = "COM0";
                                else if (pBasics.isEquals("/dev/ttymxc3", BD.getPort())) _PORT = "COM3";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isCitaqH()) {
                                // Here both "/dev/ttyS0" and "/dev/ttyS3" are labelled COM1, and
                                // "/dev/ttyS1" gets the localized COM_PRINTER label.
                                if (pBasics.isEquals("/dev/ttyS0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttyS1", BD.getPort())) _PORT = psCommon.getMasterLanguageString("COM_PRINTER");
                                else if (pBasics.isEquals("/dev/ttyS3", BD.getPort())) _PORT = "COM1";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isCitaqV()) {
                                if (pBasics.isEquals("/dev/ttyS0", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/ttyS1", BD.getPort())) _PORT = psCommon.getMasterLanguageString("COM_PRINTER");
                                else if (pBasics.isEquals("/dev/ttyS3", BD.getPort())) _PORT = "COM1";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isECOPLUSOCTACORE()) {
                                if (pBasics.isEquals("/dev/com1", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/com2", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/com3", BD.getPort())) _PORT = "COM3";
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isECOPLUS66()) {
                                if (pBasics.isEquals("/dev/com1", BD.getPort())) _PORT = "COM1";
                                else if (pBasics.isEquals("/dev/com2", BD.getPort())) _PORT = "COM2";
                                else if (pBasics.isEquals("/dev/com4", BD.getPort())) _PORT = psCommon.getMasterLanguageString("ECO66_VISORINTERNO");
                                else _PORT = BD.getPort();
                            }else	if (pBasics.isSunmiT1()) {
                                if (pBasics.isEquals("/dev/ttyHSL1", BD.getPort())) _PORT = "COM1";
                                else _PORT = BD.getPort();
                            } else	{
                                //Cualquier otro puerto se queda igual
                                _PORT = BD.getPort();
                            }

                            de.setConfigLine2(_PORT + " , " + pBasics.BaudFromEnum(BD.getPortSpeed()));
                            break;
                        case USB:
                            // USB ports are shown as stored, with no friendly name mapping,
                            // followed by the speed.
                            String _PORT_USB = BD.getPort();
                            de.setConfigLine2(_PORT_USB + " , " + pBasics.BaudFromEnum(BD.getPortSpeed()));
                            break;
                        case Keyboard:
                            // Keyboard devices show a fixed localized text since they have no port
                            // or speed.
                            de.setConfigLine2(cCommon.getLanguageString(R.string.Sin_parametros_configurables));
                            break;
                        case Bluetooth:
                            // For Bluetooth the stored port is passed to getNameFromAddress, and
                            // the name it returns is shown.
                            de.setConfigLine2(BluetoothPort.getNameFromAddress(BD.getPort()));
                            break;
                        case Network:
                            // Network devices show the stored port value as is.
                            de.setConfigLine2(BD.getPort());
                            break;
                    }
                }
            }

        } else {
            de.setIsFilled(false);
            de.setConfigLine1("");
            de.setConfigLine2("");
        }
    }

    /**
     * Whether a code may appear in the grid is decided entirely by dDevices.
     */
    protected boolean IsOptionsSelectable(final String kind) {
        return dDevices.IsDeviceOptionable(kind);
    }

    /**
     * Maps a slot code to its dDevices check through a chain of ternaries; any code not listed,
     * including null, gives false.
     */
    protected Boolean IsDeviceConfigured(String dispokind) {
        return pBasics.isEquals(dispokind, "VFD") ? dDevices.IsDeviceConfiguredVFD() : pBasics.isEquals(dispokind, "SCN") ? dDevices.IsDeviceConfiguredSCN() : pBasics.isEquals(dispokind, "SCA") ? dDevices.IsDeviceConfiguredSCA() :
                pBasics.isEquals(dispokind, "PRT") ? dDevices.IsDeviceConfiguredPRT() : pBasics.isEquals(dispokind, "CO1") ? dDevices.IsDeviceConfiguredCO1() : pBasics.isEquals(dispokind, "CO2") ? dDevices.IsDeviceConfiguredCO2() : pBasics.isEquals(dispokind, "CO3") ? dDevices.IsDeviceConfiguredCO3() :
                pBasics.isEquals(dispokind, "CO4") ? dDevices.IsDeviceConfiguredCO4() : pBasics.isEquals(dispokind, "CO5") ? dDevices.IsDeviceConfiguredCO5() : pBasics.isEquals(dispokind, "CO6") ? dDevices.IsDeviceConfiguredCO6() :
                pBasics.isEquals(dispokind, "DRA") ? dDevices.IsDeviceConfiguredDRA() : pBasics.isEquals(dispokind, "WAN") ? dDevices.IsDeviceConfiguredWAN() : pBasics.isEquals(dispokind, "TEF") ? dDevices.IsDeviceConfiguredTEF() : pBasics.isEquals(dispokind, "PRX") ? dDevices.IsDeviceConfiguredPRX() : pBasics.isEquals(dispokind, "VMA") ? dDevices.IsDeviceConfiguredVMA() :
                        Boolean.valueOf(false);
    }

    /**
     * Maps a slot code to its dDevices loader; an unknown code gives null, and SetConfig also
     * treats a null result as unconfigured.
     */
    protected gsBaseDevice LoadDevice(String dispokind) {
        return pBasics.isEquals(dispokind, "VFD") ? dDevices.LoadDeviceVFD() : pBasics.isEquals(dispokind, "SCN") ? dDevices.LoadDeviceSCN() : pBasics.isEquals(dispokind, "SCA") ? dDevices.LoadDeviceSCA() :
                pBasics.isEquals(dispokind, "PRT") ? dDevices.LoadDevicePRT() : pBasics.isEquals(dispokind, "CO1") ? dDevices.LoadDeviceCO1() : pBasics.isEquals(dispokind, "CO2") ? dDevices.LoadDeviceCO2() : pBasics.isEquals(dispokind, "CO3") ? dDevices.LoadDeviceCO3() :
                pBasics.isEquals(dispokind, "CO4") ? dDevices.LoadDeviceCO4() : pBasics.isEquals(dispokind, "CO5") ? dDevices.LoadDeviceCO5() : pBasics.isEquals(dispokind, "CO6") ? dDevices.LoadDeviceCO6() :
                pBasics.isEquals(dispokind, "DRA") ? dDevices.LoadDeviceDRA() : pBasics.isEquals(dispokind, "WAN") ? dDevices.LoadDeviceWAN() : pBasics.isEquals(dispokind, "TEF") ? dDevices.LoadDeviceTEF() : pBasics.isEquals(dispokind, "PRX") ? dDevices.LoadDevicePRX() : pBasics.isEquals(dispokind, "VMA") ? dDevices.LoadDeviceVMA() :
                        null;
    }

    /**
     * Saves through the dDevices method for the code, casting the device to that kind's class; CO1
     * to CO6 expect a gsDevicePRT. A device of another class throws ClassCastException, and an
     * unknown code saves nothing.
     */
    protected void SaveDevice(final String dispokind, final Object device) {

        if (pBasics.isEquals(dispokind, "VFD")) dDevices.SaveDeviceVFD((gsDeviceVFD) device);
        if (pBasics.isEquals(dispokind, "SCA")) dDevices.SaveDeviceSCA((gsDeviceSCA) device);
        if (pBasics.isEquals(dispokind, "SCN")) dDevices.SaveDeviceSCN((gsDeviceSCN) device);
        if (pBasics.isEquals(dispokind, "PRT")) dDevices.SaveDevicePRT((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "CO1")) dDevices.SaveDeviceCO1((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "CO2")) dDevices.SaveDeviceCO2((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "CO3")) dDevices.SaveDeviceCO3((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "CO4")) dDevices.SaveDeviceCO4((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "CO5")) dDevices.SaveDeviceCO5((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "CO6")) dDevices.SaveDeviceCO6((gsDevicePRT) device);
        if (pBasics.isEquals(dispokind, "DRA")) dDevices.SaveDeviceDRA((gsDeviceDRA) device);
        if (pBasics.isEquals(dispokind, "WAN")) dDevices.SaveDeviceWAN((gsDeviceWAN) device);
        if (pBasics.isEquals(dispokind, "TEF")) dDevices.SaveDeviceTEF((gsDeviceTEF) device);
        if (pBasics.isEquals(dispokind, "PRX")) dDevices.SaveDevicePRX((gsDevicePRX) device);
        if (pBasics.isEquals(dispokind, "VMA")) dDevices.SaveDeviceVMA((gsDeviceVMA) device);

    }

    /**
     * Deletion is keyed only by the slot code, with no per-kind dispatch as in SaveDevice.
     */
    protected void DeleteDevice(final String codigo) {

        dDevices.DeleteDevice(codigo);
    }

    // Interfaz para sub-capa modular
    public interface OnSwitchAction{
        /**
         * Called when the "Simple" toolbar action runs.
         */
        void onSwitch();
    }

    /**
     * Holds a single callback; it may be null, in which case the "Simple" action does nothing.
     */
    private OnSwitchAction onSwitchAction;
    /**
     * A later call replaces the earlier callback; passing null turns the switch off.
     */
    public void setOnSwitchAction(final OnSwitchAction switchaction) {
        this.onSwitchAction = switchaction;
    }

}
