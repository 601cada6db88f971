/*
 * Builds a simplified device setup page that gives each hardware kind a row of editors, where a
 * kind is keyed by a three-letter code such as PRT, DRA, VFD or CO1 to CO6. Each row holds a
 * connection type, a model, a port, a speed, an extra-parameters button and a test button.
 * CreateFields asks setActiveDevices which kinds have models and adds editors only for those.
 * ViewInitialized then wires the listeners, fills the connection-type combos and calls
 * LoadInformation, which copies the stored devices from dDevices into the Device_ fields and the
 * editors. Once isCurrentDevicesLoaded turns true a second after loading, each editor change
 * rebuilds the matching in-memory device through SetDevice. CanClose asks the user whether to
 * save, and SaveInformation then writes or deletes one record per kind. The extra-parameters
 * dialog works through the shared pairs of *_ORIGINALVALUE and *_LASTVALUE fields.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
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
import com.zenvatix.siobase.components.forms.inoutCard;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditPanel;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.components.gsImageButton;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.devices.pSecondaryScreenConfigurator;
import com.zenvatix.siodroid.pAssist;

import java.util.ArrayList;
import java.util.LinkedList;

public class aDevicesSimple extends gsGenericData {
    /**
     * Holds what InstantiatePage gets back from the inflater, which is the parent layout passed in
     * (see the note there); Close empties it and drops the reference.
     */
    private LinearLayout TMP;
    /**
     * Callback run by ODAEL_MODULE when the "Avanzado" custom action fires; while it is null that
     * action does nothing except report itself as handled.
     */
    private OnSwitchAction onSwitchAction;
    /**
     * One flag per kind, all starting true; setActiveDevices clears them. A false flag means
     * CreateFields adds no Ed_*_<kind> editors for that kind, so every later per-kind step checks
     * the flag first, because looking up those editors would find nothing.
     */
    private boolean ACTIVE_PRT = true;
    private boolean ACTIVE_DRA = true;
    private boolean ACTIVE_VFD = true;
    private boolean ACTIVE_SCN = true;
    private boolean ACTIVE_SCA = true;
    private boolean ACTIVE_WAN = true;
    private boolean ACTIVE_TEF = true;
    private boolean ACTIVE_CO1 = true;
    private boolean ACTIVE_CO2 = true;
    private boolean ACTIVE_CO3 = true;
    private boolean ACTIVE_CO4 = true;
    private boolean ACTIVE_CO5 = true;
    private boolean ACTIVE_CO6 = true;
    private boolean ACTIVE_PRX = true;
    private boolean ACTIVE_VMA = true;
    /**
     * Tracks whether each kind's row is currently on screen; ShowSection and HideSection set it
     * through SetVisibleProperty. An active kind whose flag is false counts as pending, and
     * RecalculateAggregatePanel offers it as an add icon.
     */
    private boolean VISIBLE_PRT = true;
    private boolean VISIBLE_DRA = true;
    private boolean VISIBLE_VFD = true;
    private boolean VISIBLE_SCN = true;
    private boolean VISIBLE_SCA = true;
    private boolean VISIBLE_WAN = true;
    private boolean VISIBLE_TEF = true;
    private boolean VISIBLE_CO1 = true;
    private boolean VISIBLE_CO2 = true;
    private boolean VISIBLE_CO3 = true;
    private boolean VISIBLE_CO4 = true;
    private boolean VISIBLE_CO5 = true;
    private boolean VISIBLE_CO6 = true;
    private boolean VISIBLE_PRX = true;
    private boolean VISIBLE_VMA = true;
    /**
     * Counts the row panels created so far so that setEditorAlternateRowColor can alternate
     * styles; it grows by one per kind that gets editors.
     */
    private int PANEL_SEC = 0;

    /**
     * In-memory device per kind, read by SaveInformation: a non-null field is saved and a null
     * field has its stored record deleted. SetDevice nulls a field when its connection type
     * becomes "99". The six CO fields use the printer device type.
     */
    gsDevicePRT Device_PRT = null;
    gsDeviceDRA Device_DRA = null;
    gsDeviceVFD Device_VFD = null;
    gsDeviceSCN Device_SCN = null;
    gsDeviceSCA Device_SCA = null;
    gsDeviceWAN Device_WAN = null;
    gsDeviceTEF Device_TEF = null;
    gsDevicePRT Device_CO1 = null;
    gsDevicePRT Device_CO2 = null;
    gsDevicePRT Device_CO3 = null;
    gsDevicePRT Device_CO4 = null;
    gsDevicePRT Device_CO5 = null;
    gsDevicePRT Device_CO6 = null;
    gsDevicePRX Device_PRX = null;
    gsDeviceVMA Device_VMA = null;

    /**
     * Gate for the change listeners and SetDevice. It is false while LoadInformation fills the
     * editors from stored data, so programmatic value changes do not rebuild devices; a delayed
     * task sets it to true.
     */
    boolean isCurrentDevicesLoaded = false;

    /**
     * Order matters here: context must be set before InstantiatePage, which uses it to get the
     * inflater, and the help texts are pushed to the hosting activity. setOnDataActionAlternative
     * routes the custom "Avanzado" action to ODAEL_MODULE. The parent is cast to LinearLayout, so
     * callers must pass one.
     */
    public  aDevicesSimple(Object theParent,  Context theContext, cSiodroidActivity form){
        super(null);

        context = theContext;

        // "Codigo" is added to the inherited Claves list before the page is built.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent, R.string.Dispositivos);

        // After the page is inflated, the inherited fields gsGenericDataKind and PageLayout are
        // set to Grid and Manual.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Devices_Fast);
        form.setHelpMessage(R.string.HELPDEVICESFAST);

        form.setSHelpCaption("Ayuda___Devices_Fast");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Devices));

        AddLayer(false, -1, true);

        PageLayout = pEnum.pageLayout.Manual;

        // The activity's menu and the activity itself are kept in inherited fields so that the
        // base class can reach them.
        ActivityMenu=form.ActivityMenu;
        ActivityForm=form;

        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates the assistpage layout into root, keeps its body container in the inherited
     * viewRoot, and shows the caption string both in the page header, in bold, and as the card
     * caption.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, LayoutInflater.inflate attaches the layout and returns root
        // itself. TMP is therefore the caller's parent layout rather than the inflated page, and
        // Close clears that parent.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * Runs the base close first, then removes every child of TMP. Since TMP is the parent given to
     * the constructor, this takes the whole inflated page out of it.
     */
    @Override
    public void Close() {
        super.Close();

        if (TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Decides which kinds get rows. LoadDevices runs first so that the gsCore model catalogues are
     * filled before they are checked. A kind is disabled when its catalogue is null or empty. The
     * six kitchen printers need three things: printer models, pAssist.isProduccionPossible(), and
     * the CAJA/TIPOINSTALACION config equal to "1". For example, with printer models present but
     * TIPOINSTALACION "2", PRT stays active and CO1 to CO6 are switched off.
     */
    protected void setActiveDevices() {
        gsDevicesData.LoadDevices();

        // The printer catalogue is shared by PRT and all six kitchen slots, so an empty printer
        // list disables seven rows at once.
        if (gsCore.DeviceModels_PRINTER.getModels() == null || gsCore.DeviceModels_PRINTER.getModels().size() <= 0) {
            ACTIVE_PRT = false;
            ACTIVE_CO1 = false;
            ACTIVE_CO2 = false;
            ACTIVE_CO3 = false;
            ACTIVE_CO4 = false;
            ACTIVE_CO5 = false;
            ACTIVE_CO6 = false;
        }

        if (gsCore.DeviceModels_CASHDRAWER.getModels() == null || gsCore.DeviceModels_CASHDRAWER.getModels().size() <= 0) {
            ACTIVE_DRA = false;
        }

        if (gsCore.DeviceModels_VFD.getModels() == null || gsCore.DeviceModels_VFD.getModels().size() <= 0) {
            ACTIVE_VFD = false;
        }

        if (gsCore.DeviceModels_SCANNER.getModels() == null || gsCore.DeviceModels_SCANNER.getModels().size() <= 0) {
            ACTIVE_SCN = false;
        }

        if (gsCore.DeviceModels_SCALE.getModels() == null || gsCore.DeviceModels_SCALE.getModels().size() <= 0) {
            ACTIVE_SCA = false;
        }

        if (gsCore.DeviceModels_WAND.getModels() == null || gsCore.DeviceModels_WAND.getModels().size() <= 0) {
            ACTIVE_WAN = false;
        }

        if (gsCore.DeviceModels_TEF.getModels() == null || gsCore.DeviceModels_TEF.getModels().size() <= 0) {
            ACTIVE_TEF = false;
        }

        if (gsCore.DeviceModels_PROXIMITY.getModels() == null || gsCore.DeviceModels_PROXIMITY.getModels().size() <= 0) {
            ACTIVE_PRX = false;
        }

        if (gsCore.DeviceModels_VMACHINE.getModels() == null || gsCore.DeviceModels_VMACHINE.getModels().size() <= 0) {
            ACTIVE_VMA = false;
        }

        // Even with printer models available, kitchen printers are dropped when
        // pAssist.isProduccionPossible() is false.
        if (!pAssist.isProduccionPossible()){
            ACTIVE_CO1 = false;
            ACTIVE_CO2 = false;
            ACTIVE_CO3 = false;
            ACTIVE_CO4 = false;
            ACTIVE_CO5 = false;
            ACTIVE_CO6 = false;
        }

        // A second, independent condition for the kitchen printers: the installation type in the
        // CAJA config must equal "1" exactly.
        if (!pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "1")){
            ACTIVE_CO1 = false;
            ACTIVE_CO2 = false;
            ACTIVE_CO3 = false;
            ACTIVE_CO4 = false;
            ACTIVE_CO5 = false;
            ACTIVE_CO6 = false;
        }
    }

    /**
     * setActiveDevices must run before anything else, because the ACTIVE_ flags it sets decide
     * which rows exist. Each kind sits at a fixed y position from 70 to 84, so a disabled kind
     * leaves a gap rather than shifting the others. The aggregator row at 85 is created
     * unconditionally so that RecalculateAggregatePanel can always find Ed_Panel_AAA.
     */
    @Override
    public void CreateFields() {
        setActiveDevices();

        // Large screens use CreateEditorsForPlus8, which puts all controls of a kind on one line;
        // smaller screens use CreateEditorsForMinus8, which stacks them in a column.
        if (pBasics.isPlus8Inch()) {
            if (ACTIVE_PRT)
                CreateEditorsForPlus8("PRT", 70);
            if (ACTIVE_DRA)
                CreateEditorsForPlus8("DRA", 71);
            if (ACTIVE_VFD)
                CreateEditorsForPlus8("VFD", 72);
            if (ACTIVE_SCN)
                CreateEditorsForPlus8("SCN", 73);
            if (ACTIVE_SCA)
                CreateEditorsForPlus8("SCA", 74);
            if (ACTIVE_WAN)
                CreateEditorsForPlus8("WAN", 75);
            if (ACTIVE_TEF)
                CreateEditorsForPlus8("TEF", 76);
            if (ACTIVE_CO1)
                CreateEditorsForPlus8("CO1", 77);
            if (ACTIVE_CO2)
                CreateEditorsForPlus8("CO2", 78);
            if (ACTIVE_CO3)
                CreateEditorsForPlus8("CO3", 79);
            if (ACTIVE_CO4)
                CreateEditorsForPlus8("CO4", 80);
            if (ACTIVE_CO5)
                CreateEditorsForPlus8("CO5", 81);
            if (ACTIVE_CO6)
                CreateEditorsForPlus8("CO6", 82);
            if (ACTIVE_PRX)
                CreateEditorsForPlus8("PRX", 83);
            if (ACTIVE_VMA)
                CreateEditorsForPlus8("VMA", 84);
            CreateAggregatorForPlus8(85);
        }else{
            if (ACTIVE_PRT)
                CreateEditorsForMinus8("PRT", 70);
            if (ACTIVE_DRA)
                CreateEditorsForMinus8("DRA", 71);
            if (ACTIVE_VFD)
                CreateEditorsForMinus8("VFD", 72);
            if (ACTIVE_SCN)
                CreateEditorsForMinus8("SCN", 73);
            if (ACTIVE_SCA)
                CreateEditorsForMinus8("SCA", 74);
            if (ACTIVE_WAN)
                CreateEditorsForMinus8("WAN", 75);
            if (ACTIVE_TEF)
                CreateEditorsForMinus8("TEF", 76);
            if (ACTIVE_CO1)
                CreateEditorsForMinus8("CO1", 77);
            if (ACTIVE_CO2)
                CreateEditorsForMinus8("CO2", 78);
            if (ACTIVE_CO3)
                CreateEditorsForMinus8("CO3", 79);
            if (ACTIVE_CO4)
                CreateEditorsForMinus8("CO4", 80);
            if (ACTIVE_CO5)
                CreateEditorsForMinus8("CO5", 81);
            if (ACTIVE_CO6)
                CreateEditorsForMinus8("CO6", 82);
            if (ACTIVE_PRX)
                CreateEditorsForMinus8("PRX", 83);
            if (ACTIVE_VMA)
                CreateEditorsForMinus8("VMA", 84);
            CreateAggregatorForMinus8(85);
        }
    }

    /**
     * Adds the row image in column 1 and a panel in column 2 at yPos. The label goes on panel row
     * 1 and the seven controls go on panel row 2, in columns 1 to 7. Every name ends in "_" plus
     * the kind; the listeners rely on this through contains("_PRT") and friends, and
     * PARAMSADICIONALES_CLICK and TEST_CLICK rely on it by taking the last three characters.
     */
    private void CreateEditorsForPlus8(String kind, int yPos) {
        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_" + kind, null, 1, yPos, 60, 80, null, null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + kind, null, 2, yPos, -1, -2, null, null, "DM_NOMBRE_20", 0);
        // The child editors find their parent with EditorCollectionFindByName("Ed_Panel_" + kind),
        // so the panel must be added before any of them.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 1, -2, -2, null, null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 2, 150, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Device_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 2, 2, 260, 65, cCommon.getLanguageString(R.string.Dispositivo_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Port_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 3, 2, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
        // The free-text port editor sits beside the port combo; DeviceConnectionChanged shows at
        // most one of the two, depending on the connection type.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PortFree_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 4, 2, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Speed_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 5, 2, 120, 65, cCommon.getLanguageString(R.string.Velocidad_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_SerialParams_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 6, 2, 100, 65, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Test_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 7, 2, 100, 65, cCommon.getLanguageString(R.string.Comprobar), null, null, 0);
        // Styles the caption, makes the image read-only and hides the captions of the two buttons,
        // whose text then comes from their caption string alone.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + kind).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_BLUE");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_" + kind).setEditorReadOnly(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).setNoCaption(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + kind).setNoCaption(true);

        // Applies RowOdd or RowEven to the panel from PANEL_SEC. ShowSection later restyles it by
        // position among the visible rows.
        setEditorAlternateRowColor(GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind));
    }

    /**
     * Adds the same editors and names as CreateEditorsForPlus8, but inside the panel each control
     * gets its own row. The label is on row 1, and the type, model, port, free port, speed and
     * extra-parameters controls are on rows 2 to 7 in column 1. The test button shares row 7 in
     * column 2.
     */
    private void CreateEditorsForMinus8(String kind, int yPos) {
        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_" + kind, null, 1, yPos, 60, 80, null, null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + kind, null, 2, yPos, -1, -2, null, null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 1, -2, -2, null, null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 2, 150, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Device_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 3, 260, 65, cCommon.getLanguageString(R.string.Dispositivo_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Port_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 4, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PortFree_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 5, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Speed_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 6, 120, 65, cCommon.getLanguageString(R.string.Velocidad_), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_SerialParams_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 1, 7, 100, 65, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Test_" + kind, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind), 2, 7, 100, 65, cCommon.getLanguageString(R.string.Comprobar), null, null, 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + kind).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_BLUE");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_" + kind).setEditorReadOnly(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).setNoCaption(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + kind).setNoCaption(true);

        setEditorAlternateRowColor(GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind));
    }

    /**
     * The wide layout gives the aggregator row an image as well as a panel;
     * RecalculateAggregatePanel shows or hides that image only when isPlus8Inch() is true,
     * matching this method.
     */
    private void CreateAggregatorForPlus8(int yPos) {
        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_AAA", null, 1, yPos, 60, 80, null, null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, yPos, -1, -2, null, null, "DM_NOMBRE_20", 0);
        // The "InsertMoreElements" label class marks the panel whose body
        // RecalculateAggregatePanel fills with add icons.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);
    }

    /**
     * The narrow layout has no Ed_Image_AAA. RecalculateAggregatePanel only looks that image up
     * when isPlus8Inch() is true, so it never asks for the missing editor.
     */
    private void CreateAggregatorForMinus8(int yPos) {
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, yPos, -1, -2, null, null, "DM_NOMBRE_20", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
    }

    /**
     * Alternates styles by the count of panels styled so far. For example, with PRT, DRA and VFD
     * active, PANEL_SEC goes 0, 1, 2 and the panels get RowOdd, RowEven and RowOdd. A null editor
     * is skipped without advancing the counter.
     */
    private void setEditorAlternateRowColor(gsEditor ED) {
        if (ED != null) {
            if (PANEL_SEC % 2 == 0) {
                ED.setLabelClass("RowOdd");
            } else {
                ED.setLabelClass("RowEven");
            }
            PANEL_SEC++;
        }
    }

    /**
     * Runs once the editors exist as views. Each active row is first set up and wired by
     * InitializeSection; ConstructTemporaryDataSources then fills the connection-type combos, and
     * LoadInformation writes stored devices into them. The type listener is already attached when
     * the combos are filled, but it ignores changes until LoadInformation's delayed task sets
     * isCurrentDevicesLoaded.
     */
    @Override
    protected void ViewInitialized() {
        if (ACTIVE_PRT)
            InitializeSection("PRT", R.drawable.deviceprn, R.string.Impresora_de_Tickets);
        if (ACTIVE_DRA)
            InitializeSection("DRA", R.drawable.devicedra, R.string.Cajon_Portamonedas);
        if (ACTIVE_VFD)
            InitializeSection("VFD", R.drawable.devicevfd, R.string.Visor_del_Cliente);
        if (ACTIVE_SCN)
            InitializeSection("SCN", R.drawable.devicescn, R.string.Escaner_de_Codigos_de_Barra);
        if (ACTIVE_SCA)
            InitializeSection("SCA", R.drawable.devicesca, R.string.Balanza);
        if (ACTIVE_WAN)
            InitializeSection("WAN", R.drawable.devicewan, R.string.Lector_de_tarjetas_cliente);
        if (ACTIVE_TEF)
            InitializeSection("TEF", R.drawable.devicetef, R.string.Terminal_de_Pago);
        if (ACTIVE_CO1)
            InitializeSection("CO1", R.drawable.deviceprn, R.string.Impresora_de_Cocina_1);
        if (ACTIVE_CO2)
            InitializeSection("CO2", R.drawable.deviceprn, R.string.Impresora_de_Cocina_2);
        if (ACTIVE_CO3)
            InitializeSection("CO3", R.drawable.deviceprn, R.string.Impresora_de_Cocina_3);
        if (ACTIVE_CO4)
            InitializeSection("CO4", R.drawable.deviceprn, R.string.Impresora_de_Cocina_4);
        if (ACTIVE_CO5)
            InitializeSection("CO5", R.drawable.deviceprn, R.string.Impresora_de_Cocina_5);
        if (ACTIVE_CO6)
            InitializeSection("CO6", R.drawable.deviceprn, R.string.Impresora_de_Cocina_6);
        if (ACTIVE_PRX)
            InitializeSection("PRX", R.drawable.deviceprx, R.string.Lector_de_Proximidad);
        if (ACTIVE_VMA)
            InitializeSection("VMA", R.drawable.devicevma, R.string.Maquina_Vending);

        ConstructTemporaryDataSources();
        LoadInformation();
    }

    /**
     * Sets the row image and caption, attaches the shared listeners, and fills the speed combo.
     * Every control except the connection-type combo starts hidden, and DeviceConnectionChanged
     * reveals the right ones once a type is picked. All kinds share the same listener objects,
     * which tell rows apart by editor name.
     */
    private void InitializeSection(String kind, int resourcebitmap, int resourcelabel) {
        gsAbstractEditImage IB = ((gsAbstractEditImage) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_" + kind).getComponentReference());
        IB.SetValue(cCommon.getDrawable(resourcebitmap));
        // The image is display only, so it is disabled as well as being read-only.
        IB.setEnabled(false);
        gsAbstractEditLabel LB = ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + kind).getComponentReference());
        LB.SetValue(cCommon.getLanguageString(resourcelabel));
        gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + kind).getComponentReference());
        CBATIPO.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
        gsAbstractEditComboBox CBADEVICE = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + kind).getComponentReference());
        ((View) CBADEVICE.getComponent()).setVisibility(View.GONE);
        CBADEVICE.setOnControlChangeValueListener(DEVICE_VALUECHANGE);
        gsAbstractEditComboBox CBAPUERTO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + kind).getComponentReference());
        ((View) CBAPUERTO.getComponent()).setVisibility(View.GONE);
        CBAPUERTO.setOnControlChangeValueListener(PORT_VALUECHANGE);
        gsAbstractEditText CBAPUERTOFREE = ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + kind).getComponentReference());
        ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.GONE);
        CBAPUERTOFREE.setOnControlChangeValueListener(PORTFREE_VALUECHANGE);
        gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference());
        ((View) CBASPEED.getComponent()).setVisibility(View.GONE);
        CBASPEED.setOnControlChangeValueListener(SPEED_VALUECHANGE);
        gsAbstractEditButton CBABTADICIONAL = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).getComponentReference());
        ((View) CBABTADICIONAL.getComponent()).setVisibility(View.GONE);
        CBABTADICIONAL.setOnControlClickListener(PARAMSADICIONALES_CLICK);
        gsAbstractEditButton CBABTTEST = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + kind).getComponentReference());
        ((View) CBABTTEST.getComponent()).setVisibility(View.GONE);
        CBABTTEST.setOnControlClickListener(TEST_CLICK);

        // The speed combo is filled here, before any type is chosen, so it already holds a valid
        // value if a serial type is picked later.
        LoadSpeedCombobox(kind);
    }

    /**
     * Rebuilds the in-memory device for a kind from its row editors and returns it. Before loading
     * finishes it returns null and leaves the Device_ fields alone. With type "99" it clears the
     * field, so the next save deletes the stored record. Otherwise it reuses or creates the device
     * and overwrites its kind, model, port and, for types 0 to 2, its speed. Other settings on a
     * reused device, such as the extra parameters, are kept.
     */
    private gsBaseDevice SetDevice(String kind) {
        Log.d("DEVICES", "SetDevice called");

        gsBaseDevice device = null;

        if (!isCurrentDevicesLoaded)
            return null;

        device = GetDeviceById(kind);
        gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + kind).getComponentReference());

        // "99" is the code ConstructTemporaryDataSource gives the CONEXION_NO_DEFINIDA entry,
        // which is the combo's starting value.
        if (pBasics.isEquals("99", (String) CBATIPO.GetValue())) {
            device = null;
            if (pBasics.isEquals("PRT", kind))
                Device_PRT = null;
            if (pBasics.isEquals("DRA", kind))
                Device_DRA = null;
            if (pBasics.isEquals("VFD", kind))
                Device_VFD = null;
            if (pBasics.isEquals("SCN", kind))
                Device_SCN = null;
            if (pBasics.isEquals("SCA", kind))
                Device_SCA = null;
            if (pBasics.isEquals("WAN", kind))
                Device_WAN = null;
            if (pBasics.isEquals("TEF", kind))
                Device_TEF = null;
            if (pBasics.isEquals("CO1", kind))
                Device_CO1 = null;
            if (pBasics.isEquals("CO2", kind))
                Device_CO2 = null;
            if (pBasics.isEquals("CO3", kind))
                Device_CO3 = null;
            if (pBasics.isEquals("CO4", kind))
                Device_CO4 = null;
            if (pBasics.isEquals("CO5", kind))
                Device_CO5 = null;
            if (pBasics.isEquals("CO6", kind))
                Device_CO6 = null;
            if (pBasics.isEquals("PRX", kind))
                Device_PRX = null;
            if (pBasics.isEquals("VMA", kind))
                Device_VMA = null;
        } else {
            // CreateDeviceById stores the new object in the matching Device_ field as well as
            // returning it, so later GetDeviceById calls see it.
            if (device == null) {
                device = CreateDeviceById(kind);
            }

            // The six kitchen slots are tagged with the printer device kind, like PRT, and are
            // told apart only by the field and the dDevices save call they go through.
            if (pBasics.isEquals("PRT", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("DRA", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.DRA);
            if (pBasics.isEquals("VFD", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.VFD);
            if (pBasics.isEquals("SCN", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.SCN);
            if (pBasics.isEquals("SCA", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.SCA);
            if (pBasics.isEquals("WAN", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.WAN);
            if (pBasics.isEquals("TEF", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.TEF);
            if (pBasics.isEquals("CO1", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("CO2", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("CO3", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("CO4", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("CO5", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("CO6", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            if (pBasics.isEquals("PRX", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.PRX);
            if (pBasics.isEquals("VMA", kind))
                device.setDeviceKind(pEnum.DeviceKindEnum.VMA);

            gsAbstractEditComboBox CBADEVICE = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + kind).getComponentReference());
            // The model combo's items carry device codes, and LoadAndShowDeviceInfo selects by
            // getDeviceCode(), so the device's name is set from the combo's value.
            device.setDeviceName((String) CBADEVICE.GetValue());
            int iTIPO = Integer.valueOf((String) CBATIPO.GetValue());
            gsAbstractEditComboBox CBAPUERTO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + kind).getComponentReference());
            gsAbstractEditText CBAPUERTOFREE = ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + kind).getComponentReference());
            gsAbstractEditButton CBABTADICIONAL = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).getComponentReference());
            gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference());

            // Picks the port source by type, mirroring DeviceConnectionChanged. Types 0, 1, 2 and
            // 7 read the port combo, whose labels are serial, parallel, USB and Bluetooth. Type 3,
            // labelled CONEXION_RED, reads the free-text editor. Any other type stores an empty
            // port.
            String PORT = "";
            switch (iTIPO) {
                case 0:
                case 1:
                case 2:
                case 7:
                    PORT = (String) CBAPUERTO.GetValue();
                    break;
                case 3:
                    PORT = (String) CBAPUERTOFREE.GetValue();
                    break;
                default:
                    PORT = "";
                    break;
            }

            device.setPort(PORT);

            // Only types 0 to 2 carry a speed. getByLit turns the combo's literal back into the
            // enum; it is the reverse of indexing SerialPortSpeedLit by ordinal.
            String SPEED = "";
            switch (iTIPO) {
                case 0:
                case 1:
                case 2:
                    SPEED = (String) CBASPEED.GetValue();
                    device.setPortSpeed(pEnum.SerialPortSpeedEnum.getByLit(SPEED));
                    break;
                default:
                    break;
            }

            // Graphic mode is switched off when the printer doesn't support it
            Log.d("DEVICES", "Before check if is PRINTER");
            // For printer kinds the device is cast to gsDevicePRT, the type every printer field
            // holds. If the chosen model has no graphic mode, graphic printing and width are reset
            // to false and 0, so switching to a text-only model cannot leave graphic mode on.
            if (isPrinter(kind)) {
                Log.d("DEVICES", "IT'S PRINTER and IsGraphicModeAvailable is ... " + ((gsDevicePRT)device).IsGraphicModeAvailable() + " and Printer is ... " + ((gsDevicePRT)device).getDeviceModel().getDeviceName());
                if (!((gsDevicePRT) device).IsGraphicModeAvailable()) {
                    Log.d("DEVICES", "NO GRAPHIC MODE AVAILABLE");
                    device.setGraphicPrint(false);
                    device.setGraphicWidth(0);
                }
            }
        }

        return device;
    }

    /**
     * Returns 99 for the undefined type and otherwise parses the combo value. For example, "7"
     * gives 7, which PARAMSADICIONALES_CLICK and SetDeviceExtendedParams use to choose the
     * Bluetooth controls.
     */
    private int getConnectionKind(String kind) {
        gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + kind).getComponentReference());

        return (pBasics.isEquals("99", (String) CBATIPO.GetValue()) ? 99 : Integer.valueOf((String) CBATIPO.GetValue()));
    }

    /**
     * Copies the dialog's *_LASTVALUE fields onto the device when its OK button is pressed. Types
     * 0 to 2 get the five serial settings, and type 7 gets the Bluetooth 2.1 flag. Printer kinds
     * also get the status, header and footer flags, and the kitchen kinds get the drawer flag.
     * When there is no device yet for the kind, nothing is applied.
     */
    private void SetDeviceExtendedParams(String kind) {
        gsBaseDevice device = GetDeviceById(kind);

        if (device != null) {
            switch (getConnectionKind(kind)) {
                case 0:
                case 1:
                case 2:
                    device.setPortSpeed(ComboVelocidad_LASTVALUE);
                    device.setPortParity(ComboParidad_LASTVALUE);
                    device.setPortBits(ComboBits_LASTVALUE);
                    device.setPortStopBits(ComboParada_LASTVALUE);
                    device.setPortProtocol(ComboProtocol_LASTVALUE);

                    gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference());
                    // Copies the dialog's speed back into the row's speed combo so that the row
                    // shows it. SerialPortSpeedLit is indexed by the enum ordinal, so the array
                    // and the enum must stay in the same order.
                    CBASPEED.SetValue(pEnum.SerialPortSpeedLit[ComboVelocidad_LASTVALUE.ordinal()]);
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    // Any value other than "S", including null if the Bluetooth switch was never
                    // built, turns the Bluetooth 2.1 flag off.
                    if (pBasics.isEquals("S", Bluetooth21_LASTVALUE)) {
                        device.setIsBluetooth21AndUp(true);
                    } else {
                        device.setIsBluetooth21AndUp(false);
                    }
                    break;
                case 8:
                    break;
            }

            if (isPrinter(kind)) {
                if (pBasics.isEquals("S", CheckStatus_LASTVALUE)) {
                    device.setPortStatus(true);
                } else {
                    device.setPortStatus(false);
                }

                if (pBasics.isEquals("S", PrintCabecera_LASTVALUE)) {
                    device.setPrintCabecera(true);
                } else {
                    device.setPrintCabecera(false);
                }

                if (pBasics.isEquals("S", PrintPie_LASTVALUE)) {
                    device.setPrintPie(true);
                } else {
                    device.setPrintPie(false);
                }

                // The drawer flag is written only for the kitchen kinds; for PRT it keeps whatever
                // value the device already had, because the dialog shows no drawer switch for PRT.
                if (isKitchen(kind) && pBasics.isEquals("S", OpenDrawer_LASTVALUE)) {
                    device.setPortDrawer(true);
                } else if (isKitchen(kind)) {
                    device.setPortDrawer(false);
                }

                // Graphic mode and width are taken from the dialog only when the model supports
                // graphic printing; otherwise they are forced to false and 0, whatever the dialog
                // held.
                if (((gsDevicePRT)device).IsGraphicModeAvailable()) {

                    if (pBasics.isEquals("S", GraphicMode_LASTVALUE)) {
                        device.setGraphicPrint(true);
                    } else {
                        device.setGraphicPrint(false);
                    }
                    device.setGraphicWidth(GraphicWidth_LASTVALUE);
                } else {
                    device.setGraphicPrint(false);
                    device.setGraphicWidth(0);
                }
            }
        }
    }

    /**
     * Maps a kind code to its Device_ field. It returns null when no device exists yet, when the
     * type is "99", or when the code is unknown; callers check for null before using the result.
     */
    private gsBaseDevice GetDeviceById(String kind) {
        gsBaseDevice device = null;

        if (pBasics.isEquals("PRT", kind))
            device = Device_PRT;
        if (pBasics.isEquals("DRA", kind))
            device = Device_DRA;
        if (pBasics.isEquals("VFD", kind))
            device = Device_VFD;
        if (pBasics.isEquals("SCN", kind))
            device = Device_SCN;
        if (pBasics.isEquals("SCA", kind))
            device = Device_SCA;
        if (pBasics.isEquals("WAN", kind))
            device = Device_WAN;
        if (pBasics.isEquals("TEF", kind))
            device = Device_TEF;
        if (pBasics.isEquals("CO1", kind))
            device = Device_CO1;
        if (pBasics.isEquals("CO2", kind))
            device = Device_CO2;
        if (pBasics.isEquals("CO3", kind))
            device = Device_CO3;
        if (pBasics.isEquals("CO4", kind))
            device = Device_CO4;
        if (pBasics.isEquals("CO5", kind))
            device = Device_CO5;
        if (pBasics.isEquals("CO6", kind))
            device = Device_CO6;
        if (pBasics.isEquals("PRX", kind))
            device = Device_PRX;
        if (pBasics.isEquals("VMA", kind))
            device = Device_VMA;

        return device;
    }

    /**
     * Creates a fresh device of the right type, stores it in the kind's field and returns it. The
     * CO kinds get printer devices, and an unknown code returns null without creating anything.
     */
    private gsBaseDevice CreateDeviceById(String kind) {
        gsBaseDevice device = null;

        if (pBasics.isEquals("PRT", kind)) {
            Device_PRT = new gsDevicePRT();
            device = Device_PRT;
        } else if (pBasics.isEquals("DRA", kind)) {
            Device_DRA = new gsDeviceDRA();
            device = Device_DRA;
        } else if (pBasics.isEquals("VFD", kind)) {
            Device_VFD = new gsDeviceVFD();
            device = Device_VFD;
        } else if (pBasics.isEquals("SCN", kind)) {
            Device_SCN = new gsDeviceSCN();
            device = Device_SCN;
        } else if (pBasics.isEquals("SCA", kind)) {
            Device_SCA = new gsDeviceSCA();
            device = Device_SCA;
        } else if (pBasics.isEquals("WAN", kind)) {
            Device_WAN = new gsDeviceWAN();
            device = Device_WAN;
        } else if (pBasics.isEquals("TEF", kind)) {
            Device_TEF = new gsDeviceTEF();
            device = Device_TEF;
        } else if (pBasics.isEquals("CO1", kind)) {
            Device_CO1 = new gsDevicePRT();
            device = Device_CO1;
        } else if (pBasics.isEquals("CO2", kind)) {
            Device_CO2 = new gsDevicePRT();
            device = Device_CO2;
        } else if (pBasics.isEquals("CO3", kind)) {
            Device_CO3 = new gsDevicePRT();
            device = Device_CO3;
        } else if (pBasics.isEquals("CO4", kind)) {
            Device_CO4 = new gsDevicePRT();
            device = Device_CO4;
        } else if (pBasics.isEquals("CO5", kind)) {
            Device_CO5 = new gsDevicePRT();
            device = Device_CO5;
        } else if (pBasics.isEquals("CO6", kind)) {
            Device_CO6 = new gsDevicePRT();
            device = Device_CO6;
        } else if (pBasics.isEquals("PRX", kind)) {
            Device_PRX = new gsDevicePRX();
            device = Device_PRX;
        } else if (pBasics.isEquals("VMA", kind)) {
            Device_VMA = new gsDeviceVMA();
            device = Device_VMA;
        }

        return device;
    }

    /**
     * True for PRT and the six kitchen codes. These are the kinds whose fields hold gsDevicePRT,
     * which makes the printer casts elsewhere valid.
     */
    private boolean isPrinter(String kind) {
        return (pBasics.isEquals("PRT", kind) || pBasics.isEquals("CO1", kind) || pBasics.isEquals("CO2", kind) || pBasics.isEquals("CO3", kind) || pBasics.isEquals("CO4", kind) || pBasics.isEquals("CO5", kind) || pBasics.isEquals("CO6", kind));
    }

    /**
     * True only for CO1 to CO6. It decides whether the drawer switch is shown in the dialog and
     * applied on OK.
     */
    private boolean isKitchen(String kind) {
        return (pBasics.isEquals("CO1", kind) || pBasics.isEquals("CO2", kind) || pBasics.isEquals("CO3", kind) || pBasics.isEquals("CO4", kind) || pBasics.isEquals("CO5", kind) || pBasics.isEquals("CO6", kind));
    }

    /**
     * These pairs back the extra-parameters dialog. *_ORIGINALVALUE seeds each control when it is
     * built, and *_LASTVALUE follows the user's edits and is read by SetDeviceExtendedParams on
     * OK. All kinds share one set, so the values describe whichever dialog was opened last and are
     * reloaded from the device each time a dialog opens.
     */
    pEnum.SerialPortSpeedEnum ComboVelocidad_LASTVALUE;
    pEnum.SerialPortSpeedEnum ComboVelocidad_ORIGINALVALUE = pEnum.SerialPortSpeedEnum.bps_9600;
    pEnum.SerialPortBitsEnum ComboBits_LASTVALUE;
    pEnum.SerialPortBitsEnum ComboBits_ORIGINALVALUE = pEnum.SerialPortBitsEnum.b_8;
    pEnum.SerialPortParityEnum ComboParidad_LASTVALUE;
    pEnum.SerialPortParityEnum ComboParidad_ORIGINALVALUE = pEnum.SerialPortParityEnum.prt_None;
    pEnum.SerialPortStopBitsEnum ComboParada_LASTVALUE;
    pEnum.SerialPortStopBitsEnum ComboParada_ORIGINALVALUE = pEnum.SerialPortStopBitsEnum.sb_0;
    pEnum.SerialPortProtocolEnum ComboProtocol_LASTVALUE;
    pEnum.SerialPortProtocolEnum ComboProtocol_ORIGINALVALUE = pEnum.SerialPortProtocolEnum.None;

    /**
     * Switch-backed settings are kept as "S" for yes and "N" for no, matching the setValueYes and
     * setValueNo strings given to each gsEditSwitch.
     */
    String PrintCabecera_LASTVALUE;
    String PrintCabecera_ORIGINALVALUE = "N";
    String PrintPie_LASTVALUE;
    String PrintPie_ORIGINALVALUE = "N";
    String OpenDrawer_LASTVALUE;
    String OpenDrawer_ORIGINALVALUE = "N";
    String GraphicMode_LASTVALUE;
    String GraphicMode_ORIGINALVALUE = "N";
    /**
     * The width has no switch; CreateGraphicWidthSelector's text listener parses it, and
     * unparseable input gives 0.
     */
    int GraphicWidth_LASTVALUE;
    int GraphicWidth_ORIGINALVALUE = 0;
    String CheckStatus_LASTVALUE;
    String CheckStatus_ORIGINALVALUE = "N";
    String Bluetooth21_LASTVALUE;
    String Bluetooth21_ORIGINALVALUE = "S";

    /**
     * Reads the device's speed into both speed fields, then builds a combo filled from
     * PopulateVelocidadStatic and selects the literal at the enum's ordinal. The listener keeps
     * the chosen item's object, which is the speed enum. GetDeviceById(kind) has to return a
     * device here, because its speed is read without a null check.
     */
    private View CreateSpeedDropbox(String kind) {
        ComboVelocidad_ORIGINALVALUE = GetDeviceById(kind).getPortSpeed();
        ComboVelocidad_LASTVALUE = GetDeviceById(kind).getPortSpeed();

        gsEditComboBox ComboVelocidad = new gsEditComboBox(context);
        ComboVelocidad.CAPTION_REMARK = true;

        ComboVelocidad.setViewWidth(180);
        ComboVelocidad.setViewHeight(65);
        ComboVelocidad.setCaption(cComponentsCommon.getMasterLanguageString("Velocidad:"));
        ComboVelocidad.setComboBoxData(gsCardDeviceGeneric.PopulateVelocidadStatic());
        ComboVelocidad.CreateVisualComponent();
        ComboVelocidad.SetValue(pEnum.SerialPortSpeedLit[ComboVelocidad_ORIGINALVALUE.ordinal()]);
        ComboVelocidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                // Each item's object is the enum value itself, so the cast gives
                // SetDeviceExtendedParams a speed it can pass straight to setPortSpeed.
                ComboVelocidad_LASTVALUE = (pEnum.SerialPortSpeedEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return ComboVelocidad;
    }

    /**
     * Same pattern as the speed combo, for data bits: it is seeded from the device and selected
     * through SerialPortBitsLit by ordinal, and edits go to ComboBits_LASTVALUE.
     */
    private View CreateBitsDropbox(String kind) {
        ComboBits_ORIGINALVALUE = GetDeviceById(kind).getPortBits();
        ComboBits_LASTVALUE = GetDeviceById(kind).getPortBits();

        gsEditComboBox ComboBits = new gsEditComboBox(context);
        ComboBits.CAPTION_REMARK = true;

        ComboBits.setViewWidth(180);
        ComboBits.setViewHeight(65);
        ComboBits.setCaption(cComponentsCommon.getMasterLanguageString("Bits:"));
        ComboBits.setComboBoxData(gsCardDeviceGeneric.PopulateBitsStatic());
        ComboBits.CreateVisualComponent();
        ComboBits.SetValue(pEnum.SerialPortBitsLit[ComboBits_ORIGINALVALUE.ordinal()]);
        ComboBits.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                ComboBits_LASTVALUE = (pEnum.SerialPortBitsEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return ComboBits;
    }

    /**
     * Same pattern for parity, selected through SerialPortParityLit by ordinal. MustTranslate is
     * set on this combo and on the protocol combo, but not on the speed, bits or stop-bits combos.
     */
    private View CreateParidadDropbox(String kind) {
        ComboParidad_ORIGINALVALUE = GetDeviceById(kind).getPortParity();
        ComboParidad_LASTVALUE = GetDeviceById(kind).getPortParity();

        gsEditComboBox ComboParidad = new gsEditComboBox(context);
        ComboParidad.CAPTION_REMARK = true;

        ComboParidad.setViewWidth(180);
        ComboParidad.setViewHeight(65);
        ComboParidad.setCaption(cComponentsCommon.getMasterLanguageString("Paridad:"));
        ComboParidad.MustTranslate = true;
        ComboParidad.setComboBoxData(gsCardDeviceGeneric.PopulateParidadStatic());
        ComboParidad.CreateVisualComponent();
        ComboParidad.SetValue(pEnum.SerialPortParityLit[ComboParidad_ORIGINALVALUE.ordinal()]);
        ComboParidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                ComboParidad_LASTVALUE = (pEnum.SerialPortParityEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return ComboParidad;
    }

    /**
     * Same pattern for stop bits, selected through SerialPortStopBitsLit by ordinal, with edits
     * kept in ComboParada_LASTVALUE.
     */
    private View CreateParadaDropbox(String kind) {
        ComboParada_ORIGINALVALUE = GetDeviceById(kind).getPortStopBits();
        ComboParada_LASTVALUE = GetDeviceById(kind).getPortStopBits();

        gsEditComboBox ComboParada = new gsEditComboBox(context);
        ComboParada.CAPTION_REMARK = true;

        ComboParada.setViewWidth(180);
        ComboParada.setViewHeight(65);
        ComboParada.setCaption(cComponentsCommon.getMasterLanguageString("Bits de parada:"));
        ComboParada.setComboBoxData(gsCardDeviceGeneric.PopulateBitsParadaStatic());
        ComboParada.CreateVisualComponent();
        ComboParada.SetValue(pEnum.SerialPortStopBitsLit[ComboParada_ORIGINALVALUE.ordinal()]);
        ComboParada.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                ComboParada_LASTVALUE = (pEnum.SerialPortStopBitsEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return ComboParada;
    }

    /**
     * Same pattern for the flow-control protocol, selected through SerialPortProtocolLit by
     * ordinal, with edits kept in ComboProtocol_LASTVALUE.
     */
    private View CreateProtocolDropbox(String kind) {
        ComboProtocol_ORIGINALVALUE = GetDeviceById(kind).getPortProtocol();
        ComboProtocol_LASTVALUE = GetDeviceById(kind).getPortProtocol();

        gsEditComboBox ComboProtocol = new gsEditComboBox(context);
        ComboProtocol.CAPTION_REMARK = true;

        ComboProtocol.setViewWidth(180);
        ComboProtocol.setViewHeight(65);
        ComboProtocol.setCaption(cComponentsCommon.getMasterLanguageString("Control_de_flujo_"));
        ComboProtocol.MustTranslate = true;
        ComboProtocol.setComboBoxData(gsCardDeviceGeneric.PopulateProtocolStatic());
        ComboProtocol.CreateVisualComponent();
        ComboProtocol.SetValue(pEnum.SerialPortProtocolLit[ComboProtocol_ORIGINALVALUE.ordinal()]);
        ComboProtocol.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                ComboProtocol_LASTVALUE = (pEnum.SerialPortProtocolEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return ComboProtocol;
    }

    /**
     * Turns the device's header-logo flag into "S" or "N" for both fields, then builds a switch
     * whose yes and no values are those same strings. On each click the listener reads the switch
     * back, so PrintCabecera_LASTVALUE always matches what is shown.
     */
    private View CreatePrintCabeceraSelector(String kind) {
        if (GetDeviceById(kind).getPrintCabecera()) {
            PrintCabecera_ORIGINALVALUE = "S";
            PrintCabecera_LASTVALUE = "S";
        } else {
            PrintCabecera_ORIGINALVALUE = "N";
            PrintCabecera_LASTVALUE = "N";
        }

        final gsEditSwitch PrinterPrintCabecera = new gsEditSwitch(context);

        PrinterPrintCabecera.setViewWidth(250);
        PrinterPrintCabecera.setViewHeight(65);
        PrinterPrintCabecera.setCaption("");
        PrinterPrintCabecera.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo cabecera"));
        PrinterPrintCabecera.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo cabecera"));
        PrinterPrintCabecera.setValueYes("S");
        PrinterPrintCabecera.setValueNo("N");
        PrinterPrintCabecera.IsTranslationEnabled = false;
        PrinterPrintCabecera.CreateVisualComponent();
        PrinterPrintCabecera.SetValue(PrintCabecera_ORIGINALVALUE);
        PrinterPrintCabecera.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterPrintCabecera.GetValue(), "S")) {
                    PrintCabecera_LASTVALUE = "S";
                } else {
                    PrintCabecera_LASTVALUE = "N";
                }
            }
        });

        return PrinterPrintCabecera;
    }

    /**
     * Same as the header switch, for the footer logo flag, which goes to PrintPie_LASTVALUE.
     */
    private View CreatePrintPieSelector(String kind) {
        if (GetDeviceById(kind).getPrintPie()) {
            PrintPie_ORIGINALVALUE = "S";
            PrintPie_LASTVALUE = "S";
        } else {
            PrintPie_ORIGINALVALUE = "N";
            PrintPie_LASTVALUE = "N";
        }

        final gsEditSwitch PrinterPrintPie = new gsEditSwitch(context);

        PrinterPrintPie.setViewWidth(250);
        PrinterPrintPie.setViewHeight(65);
        PrinterPrintPie.setCaption("");
        PrinterPrintPie.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo pie"));
        PrinterPrintPie.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo pie"));
        PrinterPrintPie.setValueYes("S");
        PrinterPrintPie.setValueNo("N");
        PrinterPrintPie.IsTranslationEnabled = false;
        PrinterPrintPie.CreateVisualComponent();
        PrinterPrintPie.SetValue(PrintPie_ORIGINALVALUE);
        PrinterPrintPie.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterPrintPie.GetValue(), "S")) {
                    PrintPie_LASTVALUE = "S";
                } else {
                    PrintPie_LASTVALUE = "N";
                }
            }
        });

        return PrinterPrintPie;
    }

    /**
     * Same pattern for the drawer flag. The dialog adds it only for kitchen printers, and
     * SetDeviceExtendedParams applies it only for them.
     */
    private View CreateOpenDrawerSelector(String kind) {
        if (GetDeviceById(kind).getPortDrawer()) {
            OpenDrawer_ORIGINALVALUE = "S";
            OpenDrawer_LASTVALUE = "S";
        } else {
            OpenDrawer_ORIGINALVALUE = "N";
            OpenDrawer_LASTVALUE = "N";
        }

        final gsEditSwitch PrinterOpenDrawer = new gsEditSwitch(context);

        PrinterOpenDrawer.setViewWidth(250);
        PrinterOpenDrawer.setViewHeight(65);
        PrinterOpenDrawer.setCaption("");
        PrinterOpenDrawer.setTextYes(cComponentsCommon.getMasterLanguageString("Send_drawer"));
        PrinterOpenDrawer.setTextNo(cComponentsCommon.getMasterLanguageString("No_send_drawer"));
        PrinterOpenDrawer.setValueYes("S");
        PrinterOpenDrawer.setValueNo("N");
        PrinterOpenDrawer.IsTranslationEnabled = false;
        PrinterOpenDrawer.CreateVisualComponent();
        PrinterOpenDrawer.SetValue(OpenDrawer_ORIGINALVALUE);
        PrinterOpenDrawer.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterOpenDrawer.GetValue(), "S")) {
                    OpenDrawer_LASTVALUE = "S";
                } else {
                    OpenDrawer_LASTVALUE = "N";
                }
            }
        });

        return PrinterOpenDrawer;
    }

    /**
     * Same pattern for the graphic or text printing mode. The dialog adds it only when the printer
     * model reports IsGraphicModeAvailable().
     */
    private View CreateGraphicSelector(String kind) {
        if (GetDeviceById(kind).getGraphicPrint()) {
            GraphicMode_ORIGINALVALUE = "S";
            GraphicMode_LASTVALUE = "S";
        } else {
            GraphicMode_ORIGINALVALUE = "N";
            GraphicMode_LASTVALUE = "N";
        }

        final gsEditSwitch PrinterGraphicMode = new gsEditSwitch(context);

        PrinterGraphicMode.setViewWidth(250);
        PrinterGraphicMode.setViewHeight(65);
        PrinterGraphicMode.setCaption("");
        PrinterGraphicMode.setTextYes(cComponentsCommon.getMasterLanguageString("IMPRESION_GRAFICA"));
        PrinterGraphicMode.setTextNo(cComponentsCommon.getMasterLanguageString("IMPRESION_TEXTO"));
        PrinterGraphicMode.setValueYes("S");
        PrinterGraphicMode.setValueNo("N");
        PrinterGraphicMode.IsTranslationEnabled = false;
        PrinterGraphicMode.CreateVisualComponent();
        PrinterGraphicMode.SetValue(GraphicMode_ORIGINALVALUE);
        PrinterGraphicMode.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterGraphicMode.GetValue(), "S")) {
                    GraphicMode_LASTVALUE = "S";
                } else {
                    GraphicMode_LASTVALUE = "N";
                }
            }
        });

        return PrinterGraphicMode;
    }

    /**
     * LASTVALUE comes from the device, but the text shown comes from GraphicWidth_ORIGINALVALUE.
     * The dialog has just set that to the same width, or to 0 when the model has no graphic mode.
     * For example, typing "576" stores 576, while clearing the field or typing "abc" stores 0.
     */
    private View CreateGraphicWidthSelector(String kind) {
        GraphicWidth_LASTVALUE = GetDeviceById(kind).getGraphicWidth();

        gsEditText PrinterGraphicWidth = new gsEditText(context);

        PrinterGraphicWidth.setViewWidth(250);
        PrinterGraphicWidth.setViewHeight(65);
        PrinterGraphicWidth.setCaption(cComponentsCommon.getMasterLanguageString("WIDTH_IN_POINTS"));
        PrinterGraphicWidth.CreateVisualComponent();
        try {
            PrinterGraphicWidth.SetValue(String.valueOf(GraphicWidth_ORIGINALVALUE));
        } catch (Exception ex) {
            PrinterGraphicWidth.SetValue("0");
        }

        PrinterGraphicWidth.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                if (value == null) {
                    GraphicWidth_LASTVALUE = 0;
                } else {
                    try {
                        GraphicWidth_LASTVALUE = Integer.parseInt((String) value);
                    } catch (Exception ex) {
                        GraphicWidth_LASTVALUE = 0;
                    }
                }
            }
        });

        return PrinterGraphicWidth;
    }

    private View CreateCheckStatusSelector(String kind) {
        if (GetDeviceById(kind).getPortStatus()) {
            CheckStatus_ORIGINALVALUE = "S";
            CheckStatus_LASTVALUE = "S";
        } else {
            CheckStatus_ORIGINALVALUE = "N";
            CheckStatus_LASTVALUE = "N";
        }

        final gsEditSwitch PrinterCheckBefore = new gsEditSwitch(context);

        PrinterCheckBefore.setViewWidth(250);
        PrinterCheckBefore.setViewHeight(65);
        PrinterCheckBefore.setCaption("");
        PrinterCheckBefore.setTextYes(cComponentsCommon.getMasterLanguageString("Obtener estado"));
        PrinterCheckBefore.setTextNo(cComponentsCommon.getMasterLanguageString("No obtener estado"));
        PrinterCheckBefore.setValueYes("S");
        PrinterCheckBefore.setValueNo("N");
        PrinterCheckBefore.IsTranslationEnabled = false;
        PrinterCheckBefore.CreateVisualComponent();
        PrinterCheckBefore.SetValue(CheckStatus_ORIGINALVALUE);
        PrinterCheckBefore.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterCheckBefore.GetValue(), "S")) {
                    CheckStatus_LASTVALUE = "S";
                } else {
                    CheckStatus_LASTVALUE = "N";
                }
            }
        });

        return PrinterCheckBefore;
    }

    private View CreateBluetooth21Selector(String kind) {
        if (GetDeviceById(kind).getIsBluetooth21AndUp()) {
            Bluetooth21_ORIGINALVALUE = "S";
            Bluetooth21_LASTVALUE = "S";
        } else {
            Bluetooth21_ORIGINALVALUE = "N";
            Bluetooth21_LASTVALUE = "N";
        }

        final gsEditSwitch SwitchBluetooth21AndUp = new gsEditSwitch(context);

        SwitchBluetooth21AndUp.setViewWidth(250);
        SwitchBluetooth21AndUp.setViewHeight(65);
        SwitchBluetooth21AndUp.setCaption("");
        SwitchBluetooth21AndUp.setTextYes(cComponentsCommon.getMasterLanguageString("Bluetooth 2.1 o superior"));
        SwitchBluetooth21AndUp.setTextNo(cComponentsCommon.getMasterLanguageString("Bluetooth 2.0 o inferior"));
        SwitchBluetooth21AndUp.setValueYes("S");
        SwitchBluetooth21AndUp.setValueNo("N");
        SwitchBluetooth21AndUp.IsTranslationEnabled = false;
        SwitchBluetooth21AndUp.CreateVisualComponent();
        SwitchBluetooth21AndUp.SetValue(Bluetooth21_ORIGINALVALUE);
        SwitchBluetooth21AndUp.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) SwitchBluetooth21AndUp.GetValue(), "S")) {
                    Bluetooth21_LASTVALUE = "S";
                } else {
                    Bluetooth21_LASTVALUE = "N";
                }
            }
        });

        return SwitchBluetooth21AndUp;
    }

    /**
     * Reacts to a change of connection type. It does nothing until loading has finished, then
     * finds the kind from the sender's editor name, for example "Ed_Tipo_SCA" contains "_SCA", and
     * calls DeviceConnectionChanged for it. The checks are independent ifs, but each editor name
     * ends with exactly one kind code, so only one of them matches.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener TIPOCONEXION_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object sender, Object value) {
            if(isCurrentDevicesLoaded)
            {
                gsEditBaseControl EBC = ((gsEditBaseControl) sender);

                if(EBC != null && EBC.getEditor() != null && pBasics.isNotNullAndEmpty(EBC.getEditor().getEditorName())) {

                    if (EBC.getEditor().getEditorName().contains("_PRT")) {
                        DeviceConnectionChanged("PRT");
                    }
                    if (EBC.getEditor().getEditorName().contains("_DRA")) {
                        DeviceConnectionChanged("DRA");
                    }
                    if (EBC.getEditor().getEditorName().contains("_VFD")) {
                        DeviceConnectionChanged("VFD");
                    }
                    if (EBC.getEditor().getEditorName().contains("_SCN")) {
                        DeviceConnectionChanged("SCN");
                    }
                    if (EBC.getEditor().getEditorName().contains("_SCA")) {
                        DeviceConnectionChanged("SCA");
                    }
                    if (EBC.getEditor().getEditorName().contains("_WAN")) {
                        DeviceConnectionChanged("WAN");
                    }
                    if (EBC.getEditor().getEditorName().contains("_TEF")) {
                        DeviceConnectionChanged("TEF");
                    }
                    if (EBC.getEditor().getEditorName().contains("_CO1")) {
                        DeviceConnectionChanged("CO1");
                    }
                    if (EBC.getEditor().getEditorName().contains("_CO2")) {
                        DeviceConnectionChanged("CO2");
                    }
                    if (EBC.getEditor().getEditorName().contains("_CO3")) {
                        DeviceConnectionChanged("CO3");
                    }
                    if (EBC.getEditor().getEditorName().contains("_CO4")) {
                        DeviceConnectionChanged("CO4");
                    }
                    if (EBC.getEditor().getEditorName().contains("_CO5")) {
                        DeviceConnectionChanged("CO5");
                    }
                    if (EBC.getEditor().getEditorName().contains("_CO6")) {
                        DeviceConnectionChanged("CO6");
                    }
                    if (EBC.getEditor().getEditorName().contains("_PRX")) {
                        DeviceConnectionChanged("PRX");
                    }
                    if (EBC.getEditor().getEditorName().contains("_VMA")) {
                        DeviceConnectionChanged("VMA");
                    }
                }
            }
        }
    };

    /**
     * Handles a change of model. Unlike the type listener it does not check isCurrentDevicesLoaded
     * itself; DeviceChanged does that before calling SetDevice.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener DEVICE_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object sender, Object value) {

            gsEditBaseControl EBC = ((gsEditBaseControl) sender);

            if(EBC != null && EBC.getEditor() != null && pBasics.isNotNullAndEmpty(EBC.getEditor().getEditorName())) {

                if (EBC.getEditor().getEditorName().contains("_PRT")) {
                    DeviceChanged("PRT");
                }
                if (EBC.getEditor().getEditorName().contains("_DRA")) {
                    DeviceChanged("DRA");
                }
                if (EBC.getEditor().getEditorName().contains("_VFD")) {
                    DeviceChanged("VFD");
                }
                if (EBC.getEditor().getEditorName().contains("_SCN")) {
                    DeviceChanged("SCN");
                }
                if (EBC.getEditor().getEditorName().contains("_SCA")) {
                    DeviceChanged("SCA");
                }
                if (EBC.getEditor().getEditorName().contains("_WAN")) {
                    DeviceChanged("WAN");
                }
                if (EBC.getEditor().getEditorName().contains("_TEF")) {
                    DeviceChanged("TEF");
                }
                if (EBC.getEditor().getEditorName().contains("_CO1")) {
                    DeviceChanged("CO1");
                }
                if (EBC.getEditor().getEditorName().contains("_CO2")) {
                    DeviceChanged("CO2");
                }
                if (EBC.getEditor().getEditorName().contains("_CO3")) {
                    DeviceChanged("CO3");
                }
                if (EBC.getEditor().getEditorName().contains("_CO4")) {
                    DeviceChanged("CO4");
                }
                if (EBC.getEditor().getEditorName().contains("_CO5")) {
                    DeviceChanged("CO5");
                }
                if (EBC.getEditor().getEditorName().contains("_CO6")) {
                    DeviceChanged("CO6");
                }
                if (EBC.getEditor().getEditorName().contains("_PRX")) {
                    DeviceChanged("PRX");
                }
                if (EBC.getEditor().getEditorName().contains("_VMA")) {
                    DeviceChanged("VMA");
                }
            }
        }
    };

    /**
     * Handles a change of the port combo the same way: the kind code is found in the editor name
     * and SetDevice re-reads the whole row through DeviceChanged.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener PORT_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object sender, Object value) {

            gsEditBaseControl EBC = ((gsEditBaseControl) sender);

            if(EBC != null && EBC.getEditor() != null && pBasics.isNotNullAndEmpty(EBC.getEditor().getEditorName())) {

                if (EBC.getEditor().getEditorName().contains("_PRT")) {
                    DeviceChanged("PRT");
                }
                if (EBC.getEditor().getEditorName().contains("_DRA")) {
                    DeviceChanged("DRA");
                }
                if (EBC.getEditor().getEditorName().contains("_VFD")) {
                    DeviceChanged("VFD");
                }
                if (EBC.getEditor().getEditorName().contains("_SCN")) {
                    DeviceChanged("SCN");
                }
                if (EBC.getEditor().getEditorName().contains("_SCA")) {
                    DeviceChanged("SCA");
                }
                if (EBC.getEditor().getEditorName().contains("_WAN")) {
                    DeviceChanged("WAN");
                }
                if (EBC.getEditor().getEditorName().contains("_TEF")) {
                    DeviceChanged("TEF");
                }
                if (EBC.getEditor().getEditorName().contains("_CO1")) {
                    DeviceChanged("CO1");
                }
                if (EBC.getEditor().getEditorName().contains("_CO2")) {
                    DeviceChanged("CO2");
                }
                if (EBC.getEditor().getEditorName().contains("_CO3")) {
                    DeviceChanged("CO3");
                }
                if (EBC.getEditor().getEditorName().contains("_CO4")) {
                    DeviceChanged("CO4");
                }
                if (EBC.getEditor().getEditorName().contains("_CO5")) {
                    DeviceChanged("CO5");
                }
                if (EBC.getEditor().getEditorName().contains("_CO6")) {
                    DeviceChanged("CO6");
                }
                if (EBC.getEditor().getEditorName().contains("_PRX")) {
                    DeviceChanged("PRX");
                }
                if (EBC.getEditor().getEditorName().contains("_VMA")) {
                    DeviceChanged("VMA");
                }
            }
        }
    };

    /**
     * Handles edits of the free-text port used by type 3. The sender is cast to gsEditText rather
     * than gsEditBaseControl, since this listener is only attached to the Ed_PortFree_ editors.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener PORTFREE_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object sender, Object value) {

            gsEditText EBC = ((gsEditText) sender);

            if(EBC != null && EBC.getEditor() != null && pBasics.isNotNullAndEmpty(EBC.getEditor().getEditorName())) {

                if (EBC.getEditor().getEditorName().contains("_PRT")) {
                    DeviceChanged("PRT");
                }
                if (EBC.getEditor().getEditorName().contains("_DRA")) {
                    DeviceChanged("DRA");
                }
                if (EBC.getEditor().getEditorName().contains("_VFD")) {
                    DeviceChanged("VFD");
                }
                if (EBC.getEditor().getEditorName().contains("_SCN")) {
                    DeviceChanged("SCN");
                }
                if (EBC.getEditor().getEditorName().contains("_SCA")) {
                    DeviceChanged("SCA");
                }
                if (EBC.getEditor().getEditorName().contains("_WAN")) {
                    DeviceChanged("WAN");
                }
                if (EBC.getEditor().getEditorName().contains("_TEF")) {
                    DeviceChanged("TEF");
                }
                if (EBC.getEditor().getEditorName().contains("_CO1")) {
                    DeviceChanged("CO1");
                }
                if (EBC.getEditor().getEditorName().contains("_CO2")) {
                    DeviceChanged("CO2");
                }
                if (EBC.getEditor().getEditorName().contains("_CO3")) {
                    DeviceChanged("CO3");
                }
                if (EBC.getEditor().getEditorName().contains("_CO4")) {
                    DeviceChanged("CO4");
                }
                if (EBC.getEditor().getEditorName().contains("_CO5")) {
                    DeviceChanged("CO5");
                }
                if (EBC.getEditor().getEditorName().contains("_CO6")) {
                    DeviceChanged("CO6");
                }
                if (EBC.getEditor().getEditorName().contains("_PRX")) {
                    DeviceChanged("PRX");
                }
                if (EBC.getEditor().getEditorName().contains("_VMA")) {
                    DeviceChanged("VMA");
                }
            }
        }
    };

    /**
     * Handles a change of the speed combo; SetDevice reads the speed only for types 0 to 2, so for
     * other types the change leaves the device's speed alone.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener SPEED_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object sender, Object value) {

            gsEditBaseControl EBC = ((gsEditBaseControl) sender);

            if(EBC != null && EBC.getEditor() != null && pBasics.isNotNullAndEmpty(EBC.getEditor().getEditorName())) {

                if (EBC.getEditor().getEditorName().contains("_PRT")) {
                    DeviceChanged("PRT");
                }
                if (EBC.getEditor().getEditorName().contains("_DRA")) {
                    DeviceChanged("DRA");
                }
                if (EBC.getEditor().getEditorName().contains("_VFD")) {
                    DeviceChanged("VFD");
                }
                if (EBC.getEditor().getEditorName().contains("_SCN")) {
                    DeviceChanged("SCN");
                }
                if (EBC.getEditor().getEditorName().contains("_SCA")) {
                    DeviceChanged("SCA");
                }
                if (EBC.getEditor().getEditorName().contains("_WAN")) {
                    DeviceChanged("WAN");
                }
                if (EBC.getEditor().getEditorName().contains("_TEF")) {
                    DeviceChanged("TEF");
                }
                if (EBC.getEditor().getEditorName().contains("_CO1")) {
                    DeviceChanged("CO1");
                }
                if (EBC.getEditor().getEditorName().contains("_CO2")) {
                    DeviceChanged("CO2");
                }
                if (EBC.getEditor().getEditorName().contains("_CO3")) {
                    DeviceChanged("CO3");
                }
                if (EBC.getEditor().getEditorName().contains("_CO4")) {
                    DeviceChanged("CO4");
                }
                if (EBC.getEditor().getEditorName().contains("_CO5")) {
                    DeviceChanged("CO5");
                }
                if (EBC.getEditor().getEditorName().contains("_CO6")) {
                    DeviceChanged("CO6");
                }
                if (EBC.getEditor().getEditorName().contains("_PRX")) {
                    DeviceChanged("PRX");
                }
                if (EBC.getEditor().getEditorName().contains("_VMA")) {
                    DeviceChanged("VMA");
                }
            }
        }
    };

    /**
     * Opens the extra settings for the row whose button was pressed, taking the kind from the last
     * three characters of the editor name. Models with the Internal connection kind get either a
     * separate configurator screen, for two specific model codes, or an information message. Every
     * other case, including a row with no device yet, builds a dialog whose controls depend on the
     * connection type and on whether the kind is a printer.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener PARAMSADICIONALES_CLICK = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, final gsEditor editormain) {
            gsBaseDevice ELDEVICE = null;

            ELDEVICE = GetDeviceById(editormain.getEditorName().substring(editormain.getEditorName().length() - 3));

            if (ELDEVICE != null && ELDEVICE.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
                // Only these two model codes start pSecondaryScreenConfigurator, and the code is
                // passed as the "MODEL" extra; any other internal model has nothing to configure.
                if (pBasics.isEquals("VFD00015", ELDEVICE.getDeviceModel().getDeviceCode()) || pBasics.isEquals("VFD00016", ELDEVICE.getDeviceModel().getDeviceCode())) {
                    Intent CONFIGURATOR = new Intent(getContext(), pSecondaryScreenConfigurator.class);
                    CONFIGURATOR.putExtra("MODEL", ELDEVICE.getDeviceModel().getDeviceCode());
                    getContext().startActivity(CONFIGURATOR);
                } else {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                }
            } else {
                // The dialog is a cancelable, scrolling inoutCard. Both the dismiss and the cancel
                // listeners call dismiss on it.
                final inoutCard theCard = new inoutCard(cComponentsCommon.context);
                theCard.setCaption(cCommon.getLanguageString(R.string.Parametros_adicionales));
                theCard.setCancelable(true);
                theCard.Scrolling = true;
                theCard.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        theCard.dismiss();
                    }
                });
                theCard.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        theCard.dismiss();
                    }
                });

                theCard.setCardKind(pEnum.CardKind.DeviceParams);

                if (pBasics.isPlus8Inch()) {
                    theCard.CreateView(-2, -2);
                } else {
                    theCard.CreateView(-1, -1);
                }

                theCard.SetFooterDimension(2, 1);

                {
                    gsEditButtonSimple BTOK = new gsEditButtonSimple(cComponentsCommon.context);
                    gsEditor EDBTOK = new gsEditor();
                    EDBTOK.setWebClass("MODIFY");
                    BTOK.setEditor(EDBTOK);
                    BTOK.setCaption(cComponentsCommon.getLanguageString(R.string.Aceptar));

                    BTOK.setViewWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                    BTOK.setViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                    BTOK.CreateVisualComponent();
                    // OK takes the kind again from the editor name, applies the *_LASTVALUE fields
                    // through SetDeviceExtendedParams and closes the dialog. Cancel only closes
                    // it, so the device keeps its earlier settings.
                    BTOK.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
                        @Override
                        public void onClick(Object sender, gsEditor editor) {

                            final String kind = editormain.getEditorName().substring(editormain.getEditorName().length() - 3);

                            SetDeviceExtendedParams(kind);

                            theCard.dismiss();

                        }
                    });

                    gsEditButtonSimple BTCANCEL;
                    BTCANCEL = new gsEditButtonSimple(cComponentsCommon.context);
                    gsEditor EDBTCANCEL = new gsEditor();
                    EDBTCANCEL.setWebClass("CANCEL");
                    BTCANCEL.setEditor(EDBTCANCEL);
                    BTCANCEL.setCaption(cComponentsCommon.getLanguageString(R.string.Cancelar));

                    BTCANCEL.setViewWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                    BTCANCEL.setViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                    BTCANCEL.CreateVisualComponent();
                    BTCANCEL.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
                        @Override
                        public void onClick(Object sender, gsEditor editor) {
                            theCard.dismiss();
                        }
                    });

                    theCard.AddFooterComponent(BTOK);
                    theCard.AddFooterComponent(BTCANCEL);
                }
                theCard.EndFooter();

                // Seeds the *_ORIGINALVALUE fields from the device before building the controls.
                // Speed is not seeded here, since CreateSpeedDropbox reads it itself. For
                // non-printers, and for printers without graphic support, the graphic values are
                // forced to "N" and 0.
                gsBaseDevice BD = null;
                BD = GetDeviceById(editormain.getEditorName().substring(editormain.getEditorName().length() - 3));
                if (BD != null) {
                    ComboParidad_ORIGINALVALUE = BD.getPortParity();
                    ComboProtocol_ORIGINALVALUE = BD.getPortProtocol();
                    ComboParada_ORIGINALVALUE = BD.getPortStopBits();
                    ComboBits_ORIGINALVALUE = BD.getPortBits();

                    if (BD.getPortStatus()) {
                        CheckStatus_ORIGINALVALUE = "S";
                    } else {
                        CheckStatus_ORIGINALVALUE = "N";
                    }

                    if (BD.getIsBluetooth21AndUp()) {
                        Bluetooth21_ORIGINALVALUE = "S";
                    } else {
                        Bluetooth21_ORIGINALVALUE = "N";
                    }

                    if (BD.getPrintCabecera()) {
                        PrintCabecera_ORIGINALVALUE = "S";
                    } else {
                        PrintCabecera_ORIGINALVALUE = "N";
                    }

                    if (BD.getPrintPie()) {
                        PrintPie_ORIGINALVALUE = "S";
                    } else {
                        PrintPie_ORIGINALVALUE = "N";
                    }

                    if (BD.getPortDrawer()) {
                        OpenDrawer_ORIGINALVALUE = "S";
                    } else {
                        OpenDrawer_ORIGINALVALUE = "N";
                    }

                    if (isPrinter(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                        // This cast runs only inside the isPrinter check, where the field always
                        // holds a gsDevicePRT.
                        if (((gsDevicePRT)BD).IsGraphicModeAvailable()) {
                            if (BD.getGraphicPrint()) {
                                GraphicMode_ORIGINALVALUE = "S";
                            } else {
                                GraphicMode_ORIGINALVALUE = "N";
                            }
                            GraphicWidth_ORIGINALVALUE = BD.getGraphicWidth();
                        } else {
                            GraphicMode_ORIGINALVALUE = "N";
                            GraphicWidth_ORIGINALVALUE = 0;
                        }
                    } else {
                        GraphicMode_ORIGINALVALUE = "N";
                        GraphicWidth_ORIGINALVALUE = 0;
                    }
                }

                // Chooses the body by connection type. Types 0 to 2 get the five serial combos,
                // and type 7 gets the Bluetooth 2.1 switch. Types 3 to 6, 8 and the undefined 99
                // add nothing here. For example, a scanner on type 3 gets a dialog with only the
                // OK and Cancel buttons.
                switch (getConnectionKind(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                    case 0:
                    case 1:
                    case 2:
                        theCard.AddBodyLinearComponent(CreateSpeedDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        theCard.AddBodyLinearComponent(CreateBitsDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        theCard.AddBodyLinearComponent(CreateParidadDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        theCard.AddBodyLinearComponent(CreateParadaDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        theCard.AddBodyLinearComponent(CreateProtocolDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        theCard.AddBodyLinearComponent(CreateBluetooth21Selector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        break;
                    case 8:
                        break;
                }

                // Printers always get the status, header and footer switches, whatever the
                // connection type. Kitchen printers add the drawer switch, and models with graphic
                // support add the mode switch and the width field.
                if (isPrinter(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                    theCard.AddBodyLinearComponent(CreateCheckStatusSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreatePrintCabeceraSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreatePrintPieSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));

                    if (isKitchen(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                        theCard.AddBodyLinearComponent(CreateOpenDrawerSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    }

                    if (((gsDevicePRT)BD).IsGraphicModeAvailable()) {
                        theCard.AddBodyLinearComponent(CreateGraphicSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                        theCard.AddBodyLinearComponent(CreateGraphicWidthSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    }
                }

                theCard.show();
            }
        }
    };

    /**
     * Sets which row controls are visible for the chosen connection type, reloads the model and
     * port lists, and, once loading has finished, rebuilds the device. With "99" everything except
     * the type combo is hidden. Otherwise the model combo and test button are shown, and the type
     * decides the port, speed and extra-parameters controls. An empty type value changes nothing
     * on screen.
     */
    protected void DeviceConnectionChanged(String kind)
    {
        // WE DETECT THE CHANGE OF CONNECTION TYPE AND PUT EDITORS IN THE SCREEN

        if(pBasics.isNotNullAndEmpty(kind)) {

            {
                gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + kind).getComponentReference());
                if (CBATIPO != null) {
                    String TIPOCONEXION = (String) CBATIPO.GetValue();

                    if (pBasics.isNotNullAndEmpty(TIPOCONEXION)) {
                        if (pBasics.isEquals("99", TIPOCONEXION)) {
                            gsAbstractEditComboBox CBADEVICE = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + kind).getComponentReference());
                            ((View) CBADEVICE.getComponent()).setVisibility(View.GONE);

                            gsAbstractEditComboBox CBAPUERTO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + kind).getComponentReference());
                            ((View) CBAPUERTO.getComponent()).setVisibility(View.GONE);

                            gsAbstractEditText CBAPUERTOFREE = ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + kind).getComponentReference());
                            ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.GONE);

                            gsAbstractEditButton CBABTADICIONAL = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).getComponentReference());
                            ((View) CBABTADICIONAL.getComponent()).setVisibility(View.GONE);

                            gsAbstractEditButton CBABTTEST = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + kind).getComponentReference());
                            ((View) CBABTTEST.getComponent()).setVisibility(View.GONE);

                            gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference());
                            ((View) CBASPEED.getComponent()).setVisibility(View.GONE);
                        } else {
                            gsAbstractEditComboBox CBADEVICE = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + kind).getComponentReference());
                            ((View) CBADEVICE.getComponent()).setVisibility(View.VISIBLE);

                            // Parsed only after "99" has been ruled out, because the switch below
                            // works on the numeric connection type.
                            int iKind = Integer.valueOf(TIPOCONEXION);

                            gsAbstractEditComboBox CBAPUERTO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + kind).getComponentReference());

                            gsAbstractEditText CBAPUERTOFREE = ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + kind).getComponentReference());

                            gsAbstractEditButton CBABTADICIONAL = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).getComponentReference());

                            gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference());

                            // Types 0 to 2 show the port combo, speed and extra button. Type 3
                            // shows only the free-text port, and type 7 shows the port combo and
                            // extra button without speed. Type 8, labelled CONEXION_INTERNA, shows
                            // only the extra button, and types 4 to 6 show none of these controls.
                            switch (iKind) {
                                case 0:
                                case 1:
                                case 2:
                                    ((View) CBAPUERTO.getComponent()).setVisibility(View.VISIBLE);
                                    ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.GONE);
                                    ((View) CBABTADICIONAL.getComponent()).setVisibility(View.VISIBLE);
                                    ((View) CBASPEED.getComponent()).setVisibility(View.VISIBLE);

                                    break;
                                case 3:
                                    ((View) CBAPUERTO.getComponent()).setVisibility(View.GONE);
                                    ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.VISIBLE);
                                    ((View) CBABTADICIONAL.getComponent()).setVisibility(View.GONE);
                                    ((View) CBASPEED.getComponent()).setVisibility(View.GONE);

                                    break;
                                case 7:
                                    ((View) CBAPUERTO.getComponent()).setVisibility(View.VISIBLE);
                                    ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.GONE);
                                    ((View) CBABTADICIONAL.getComponent()).setVisibility(View.VISIBLE);
                                    ((View) CBASPEED.getComponent()).setVisibility(View.GONE);
                                    break;
                                case 8:
                                    ((View) CBAPUERTO.getComponent()).setVisibility(View.GONE);
                                    ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.GONE);
                                    ((View) CBABTADICIONAL.getComponent()).setVisibility(View.VISIBLE);
                                    ((View) CBASPEED.getComponent()).setVisibility(View.GONE);
                                    break;
                                default:
                                    ((View) CBAPUERTO.getComponent()).setVisibility(View.GONE);
                                    ((View) CBAPUERTOFREE.getComponent()).setVisibility(View.GONE);
                                    ((View) CBABTADICIONAL.getComponent()).setVisibility(View.GONE);
                                    ((View) CBASPEED.getComponent()).setVisibility(View.GONE);
                                    break;
                            }

                            // Printers keep the extra-parameters button whatever the type, because
                            // their status, header and footer switches do not depend on the
                            // connection.
                            if (isPrinter(kind)) {
                                ((View) CBABTADICIONAL.getComponent()).setVisibility(View.VISIBLE);
                            }

                            gsAbstractEditButton CBABTTEST = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + kind).getComponentReference());
                            ((View) CBABTTEST.getComponent()).setVisibility(View.VISIBLE);

                            // The model list is filtered to the new type. The port list is
                            // replaced only for types 0, 1, 2 and 7, and for other types
                            // LoadPortsCombobox leaves the old items in place.
                            LoadDevicesCombobox(kind, TIPOCONEXION);
                            LoadPortsCombobox(kind, TIPOCONEXION);

                            if (isCurrentDevicesLoaded) {
                            }
                        }
                    }
                }
            }

            // Rebuilds the device from the updated editors. During LoadInformation this is
            // skipped, so stored devices are not overwritten while the editors are being filled.
            if (isCurrentDevicesLoaded) {
                SetDevice(kind);
            }
        }
    }

    /**
     * Rebuilds the device after a model, port or speed change, but only after loading has
     * finished; otherwise it does nothing.
     */
    protected void DeviceChanged(String kind)
    {
        // A DEVICE SETTING HAS CHANGED, WE UPDATE THE DEVICE

        if(pBasics.isNotNullAndEmpty(kind) && isCurrentDevicesLoaded) {
            SetDevice(kind);
        }
    }

    /**
     * Nothing is connected here; devices are loaded and saved by this class through explicit
     * dDevices calls.
     */
    @Override
    public void CreateDataConnection() {

    }

    /**
     * Registers the custom "Avanzado" action. CreateToolBar looks up that name, and ODAEL_MODULE
     * compares the action's code with it.
     */
    @Override
    public void CreateActions() {
        ActionAdd("main",
                0,
                "Avanzado",
                cCommon.getLanguageString(R.string.MODO_AVANZADO),
                pEnum.ToolBarAction.Custom,
                "main",
                "modo_avanzado");
    }

    /**
     * Asks whether to create the entered devices. On yes, the page closes only if SaveInformation
     * succeeds; a failed check or an incomplete save keeps it open. On no, it closes without
     * saving.
     */
    @Override
    public Boolean CanClose() {
        Boolean result = false;

        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string.Desea_crear_los_dispositivos_introducidos_),context);

        if (PQ.Run())
            result = SaveInformation();
        else result = true;

        return  result;
     }

    @Override
    public void BeforeClose() {
    }

    @Override
    public void CreateFilterBar(){
    }

    /**
     * Puts the "Avanzado" action registered in CreateActions on the toolbar; CreateActions must
     * have run first for the lookup to find it.
     */
    @Override
    public void CreateToolBar(){
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Avanzado"));
    }

    @Override
    public void CreateFooterBar(){
    }

    /**
     * Fills the rows from stored data in a fixed order. sectionIndex is reset so that row colours
     * restart, and the load gate is closed before any editor is touched. Each active kind's field
     * is set from LoadAndShowDeviceInfo, and the add-icon panel is then rebuilt from the resulting
     * visibility. Inactive kinds keep their current field value.
     */
    private void LoadInformation() {
        isCurrentDevicesLoaded = false;
        sectionIndex = 0;

        if (ACTIVE_PRT)
            Device_PRT = (gsDevicePRT) LoadAndShowDeviceInfo("PRT");

        if (ACTIVE_DRA)
            Device_DRA = (gsDeviceDRA) LoadAndShowDeviceInfo("DRA");

        if (ACTIVE_VFD)
            Device_VFD = (gsDeviceVFD) LoadAndShowDeviceInfo("VFD");

        if (ACTIVE_SCN)
            Device_SCN = (gsDeviceSCN) LoadAndShowDeviceInfo("SCN");

        if (ACTIVE_SCA)
            Device_SCA = (gsDeviceSCA) LoadAndShowDeviceInfo("SCA");

        if (ACTIVE_WAN)
            Device_WAN = (gsDeviceWAN) LoadAndShowDeviceInfo("WAN");

        if (ACTIVE_TEF)
            Device_TEF = (gsDeviceTEF) LoadAndShowDeviceInfo("TEF");

        if (ACTIVE_CO1)
            Device_CO1 = (gsDevicePRT) LoadAndShowDeviceInfo("CO1");

        if (ACTIVE_CO2)
            Device_CO2 = (gsDevicePRT) LoadAndShowDeviceInfo("CO2");

        if (ACTIVE_CO3)
            Device_CO3 = (gsDevicePRT) LoadAndShowDeviceInfo("CO3");

        if (ACTIVE_CO4)
            Device_CO4 = (gsDevicePRT) LoadAndShowDeviceInfo("CO4");

        if (ACTIVE_CO5)
            Device_CO5 = (gsDevicePRT) LoadAndShowDeviceInfo("CO5");

        if (ACTIVE_CO6)
            Device_CO6 = (gsDevicePRT) LoadAndShowDeviceInfo("CO6");

        if (ACTIVE_PRX)
            Device_PRX = (gsDevicePRX) LoadAndShowDeviceInfo("PRX");

        if (ACTIVE_VMA)
            Device_VMA = (gsDeviceVMA) LoadAndShowDeviceInfo("VMA");

        RecalculateAggregatePanel();

        // A Handler built without arguments uses the calling thread's Looper, so the flag is set
        // on that thread one second later. Until then, change listeners and SetDevice do nothing.
        final Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCurrentDevicesLoaded = true;
            }
        }, 1000);
    }

    /**
     * Loads one kind's stored device and mirrors it into the row. With no stored device, the type
     * is set to "99" while its listener is detached. With a stored device, the type comes from the
     * connection-kind ordinal and DeviceConnectionChanged fills and shows the right controls. The
     * model, port and speed are then set with listeners detached and reattached afterwards. Last,
     * the row is shown or hidden, and the device is returned for the caller to store.
     */
    protected gsBaseDevice LoadAndShowDeviceInfo(String dispokind)
    {
        gsBaseDevice device = LoadDevice(dispokind);

        if (device == null) {
            gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + dispokind).getComponentReference());
            CBATIPO.setOnControlChangeValueListener(null);
            CBATIPO.SetValue("99");
            CBATIPO.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
        } else {
            gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + dispokind).getComponentReference());
            CBATIPO.setOnControlChangeValueListener(null);
            // The type combo's codes are connection-kind ordinals turned into strings by
            // ConstructTemporaryDataSource, so a stored device's ordinal picks its entry directly.
            CBATIPO.SetValue(String.valueOf(device.getConnectionKind().ordinal()));
            DeviceConnectionChanged(dispokind);

            gsAbstractEditComboBox CBADEVICE = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + dispokind).getComponentReference());
            CBADEVICE.setOnControlChangeValueListener(null);
            gsAbstractEditComboBox CBAPUERTO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + dispokind).getComponentReference());
            CBAPUERTO.setOnControlChangeValueListener(null);
            gsAbstractEditText CBAPUERTOFREE = ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + dispokind).getComponentReference());
            CBAPUERTOFREE.setOnControlChangeValueListener(null);
            gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + dispokind).getComponentReference());
            CBASPEED.setOnControlChangeValueListener(null);
            gsAbstractEditButton CBABTADICIONAL = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + dispokind).getComponentReference());
            CBABTADICIONAL.setOnControlClickListener(null);
            gsAbstractEditButton CBABTTEST = ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + dispokind).getComponentReference());
            CBABTTEST.setOnControlClickListener(null);

            // DeviceConnectionChanged runs again after the listeners have been detached, so the
            // model and port lists hold the items for this type before the values below are set.
            DeviceConnectionChanged(dispokind);
            CBADEVICE.SetValue(device.getDeviceModel().getDeviceCode());
            // Port source by type, mirroring SetDevice: the combo for 0, 1, 2 and 7, the free text
            // for 3, and nothing otherwise.
            switch (device.getConnectionKind().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 7:
                    CBAPUERTO.SetValue(device.getPort());
                    break;
                case 3:
                    CBAPUERTOFREE.SetValue(device.getPort());
                    break;
                default:
                    break;
            }

            // Only serial-style types 0 to 2 push the stored speed into the combo; other types
            // keep the 9600 default set by LoadSpeedCombobox.
            switch (device.getConnectionKind().ordinal()) {
                case 0:
                case 1:
                case 2:
                    CBASPEED.SetValue(pEnum.SerialPortSpeedLit[device.getPortSpeed().ordinal()]);
                    break;
                default:
                    break;
            }

            CBATIPO.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
            CBADEVICE.setOnControlChangeValueListener(DEVICE_VALUECHANGE);
            CBAPUERTO.setOnControlChangeValueListener(PORT_VALUECHANGE);
            CBAPUERTOFREE.setOnControlChangeValueListener(PORTFREE_VALUECHANGE);
            CBASPEED.setOnControlChangeValueListener(SPEED_VALUECHANGE);
            CBABTADICIONAL.setOnControlClickListener(PARAMSADICIONALES_CLICK);
            CBABTTEST.setOnControlClickListener(TEST_CLICK);
        }

        // Stored devices are always shown. PRT, DRA and VFD are shown even when unconfigured; any
        // other unconfigured kind is hidden and offered in the add-icon panel.
        if (IsDeviceConfigured(dispokind)){
            ShowSection(dispokind);
        }else{
            if (pBasics.isEquals("PRT", dispokind)) {
                // WE SHOW THE PRINTER ALWAYS

                ShowSection(dispokind);
            }else if (pBasics.isEquals("DRA", dispokind)) {
                // WE SHOW THE CASHDRAWER ALWAYS

                ShowSection(dispokind);
            }else if (pBasics.isEquals("VFD", dispokind)) {
                // WE SHOW THE LCD ALWAYS

                ShowSection(dispokind);
            }else{
                HideSection(dispokind);
            }
        }

        return device;
    }

    /**
     * Makes the row's image and panel visible and restyles the panel by its position among the
     * rows shown so far. For example, showing PRT and then VFD gives RowOdd and then RowEven. Rows
     * added later through the add icons continue the same count.
     */
    protected void ShowSection(String kind)
    {
        gsAbstractEditImage IB = (gsAbstractEditImage) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_" + kind).getComponentReference());
        ((gsEditImage) IB.getComponent()).setVisibility(View.VISIBLE);
        gsAbstractEditPanel PA = (gsAbstractEditPanel) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind).getComponentReference());
        ((gsEditPanel) PA.getComponent()).setVisibility(View.VISIBLE);

        if (sectionIndex % 2 == 0) {
            ((gsEditPanel) PA.getComponent()).setLabelClass("RowOdd");
        } else {
            ((gsEditPanel) PA.getComponent()).setLabelClass("RowEven");
        }

        SetVisibleProperty(kind,true);

        sectionIndex++;
    }

    /**
     * Hides the row but leaves sectionIndex unchanged, so hidden rows do not break the alternation
     * of the visible ones.
     */
    protected void HideSection(String kind)
    {
        gsAbstractEditImage IB = (gsAbstractEditImage) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_" + kind).getComponentReference());
        ((gsEditImage) IB.getComponent()).setVisibility(View.GONE);
        gsAbstractEditPanel PA = (gsAbstractEditPanel) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + kind).getComponentReference());
        ((gsEditPanel) PA.getComponent()).setVisibility(View.GONE);

        SetVisibleProperty(kind,false);
    }

    /**
     * Records visibility in the kind's VISIBLE_ flag, which isPendingDevices and
     * RecalculateAggregatePanel read; unknown codes are ignored.
     */
    protected void SetVisibleProperty(String dispokind, boolean value)
    {
        if (pBasics.isEquals(dispokind, "VFD")) {
            VISIBLE_VFD = value;
        }

        if (pBasics.isEquals(dispokind, "SCN")) {
            VISIBLE_SCN = value;
        }

        if (pBasics.isEquals(dispokind, "SCA")) {
            VISIBLE_SCA = value;
        }

        if (pBasics.isEquals(dispokind, "PRT")) {
            VISIBLE_PRT = value;
        }

        if (pBasics.isEquals(dispokind, "CO1")) {
            VISIBLE_CO1 = value;
        }

        if (pBasics.isEquals(dispokind, "CO2")) {
            VISIBLE_CO2 = value;
        }

        if (pBasics.isEquals(dispokind, "CO3")) {
            VISIBLE_CO3 = value;
        }

        if (pBasics.isEquals(dispokind, "CO4")) {
            VISIBLE_CO4 = value;
        }

        if (pBasics.isEquals(dispokind, "CO5")) {
            VISIBLE_CO5 = value;
        }

        if (pBasics.isEquals(dispokind, "CO6")) {
            VISIBLE_CO6 = value;
        }

        if (pBasics.isEquals(dispokind, "DRA")) {
            VISIBLE_DRA = value;
        }

        if (pBasics.isEquals(dispokind, "WAN")) {
            VISIBLE_WAN = value;
        }

        if (pBasics.isEquals(dispokind, "TEF")) {
            VISIBLE_TEF = value;
        }

        if (pBasics.isEquals(dispokind, "PRX")) {
            VISIBLE_PRX = value;
        }

        if (pBasics.isEquals(dispokind, "VMA")) {
            VISIBLE_VMA = value;
        }
    }

    /**
     * Asks dDevices whether the kind has a stored configuration; unknown codes give false.
     */
    protected boolean IsDeviceConfigured(String dispokind) {
        if (pBasics.isEquals(dispokind, "VFD")) {
            return dDevices.IsDeviceConfiguredVFD();
        }

        if (pBasics.isEquals(dispokind, "SCN")) {
            return dDevices.IsDeviceConfiguredSCN();
        }

        if (pBasics.isEquals(dispokind, "SCA")) {
            return dDevices.IsDeviceConfiguredSCA();
        }

        if (pBasics.isEquals(dispokind, "PRT")) {
            return dDevices.IsDeviceConfiguredPRT();
        }

        if (pBasics.isEquals(dispokind, "CO1")) {
            return dDevices.IsDeviceConfiguredCO1();
        }

        if (pBasics.isEquals(dispokind, "CO2")) {
            return dDevices.IsDeviceConfiguredCO2();
        }

        if (pBasics.isEquals(dispokind, "CO3")) {
            return dDevices.IsDeviceConfiguredCO3();
        }

        if (pBasics.isEquals(dispokind, "CO4")) {
            return dDevices.IsDeviceConfiguredCO4();
        }

        if (pBasics.isEquals(dispokind, "CO5")) {
            return dDevices.IsDeviceConfiguredCO5();
        }

        if (pBasics.isEquals(dispokind, "CO6")) {
            return dDevices.IsDeviceConfiguredCO6();
        }

        if (pBasics.isEquals(dispokind, "DRA")) {
            return dDevices.IsDeviceConfiguredDRA();
        }

        if (pBasics.isEquals(dispokind, "WAN")) {
            return dDevices.IsDeviceConfiguredWAN();
        }

        if (pBasics.isEquals(dispokind, "TEF")) {
            return dDevices.IsDeviceConfiguredTEF();
        }

        if (pBasics.isEquals(dispokind, "PRX")) {
            return dDevices.IsDeviceConfiguredPRX();
        }

        if (pBasics.isEquals(dispokind, "VMA")) {
            return dDevices.IsDeviceConfiguredVMA();
        }

        return false;
    }

    /**
     * Rebuilds the add-icon panel. When no active kind is hidden, the panel and, on large screens,
     * its image are hidden. Otherwise the body is cleared and given one vertical container, and
     * the icon counter is reset. Rows then hold 12 icons on large screens or 3 on small ones, and
     * one icon is added per hidden active kind.
     */
    protected void RecalculateAggregatePanel() {
        gsAbstractEditPanel AEP = (gsAbstractEditPanel) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").getComponentReference());
        gsEditPanel EP = (gsEditPanel) AEP.getComponent();

        if (!isPendingDevices()) {
            EP.setVisibility(View.GONE);
            if (pBasics.isPlus8Inch()){
                gsAbstractEditImage AEI = (gsAbstractEditImage) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference());
                gsEditImage EI = (gsEditImage) AEI.getComponent();
                EI.setVisibility(View.GONE);
            }
        } else {
            if (pBasics.isPlus8Inch()) {
                gsAbstractEditImage AEI = (gsAbstractEditImage) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference());
                gsEditImage EI = (gsEditImage) AEI.getComponent();
                EI.setVisibility(View.VISIBLE);
            }

            EP.setVisibility(View.VISIBLE);
            // Clearing first lets each call rebuild the icons from scratch, so icons from an
            // earlier call are not kept next to the new ones.
            EP.GetBodyComponent().removeAllViews();
            LinearLayout LIL = new LinearLayout(context);
            LIL.setLayoutParams(new FlowLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LIL.setOrientation(LinearLayout.VERTICAL);
            LIL.setGravity(Gravity.CENTER);
            EP.GetBodyComponent().addView(LIL);

            AggregationPanelIndexElement = 0;

            if (pBasics.isPlus8Inch()) {
                AggregationPanelElementsRow = 12;
            } else {
                AggregationPanelElementsRow = 3;
            }

            if (ACTIVE_PRT) {
                if (!VISIBLE_PRT)
                    addIconForPending("PRT", LIL);
            }

            if (ACTIVE_DRA) {
                if (!VISIBLE_DRA)
                    addIconForPending("DRA", LIL);
            }

            if (ACTIVE_VFD) {
                if (!VISIBLE_VFD)
                    addIconForPending("VFD", LIL);
            }

            if (ACTIVE_SCN) {
                if (!VISIBLE_SCN)
                    addIconForPending("SCN", LIL);
            }

            if (ACTIVE_SCA) {
                if (!VISIBLE_SCA)
                    addIconForPending("SCA", LIL);
            }

            if (ACTIVE_WAN) {
                if (!VISIBLE_WAN)
                    addIconForPending("WAN", LIL);
            }

            if (ACTIVE_TEF) {
                if (!VISIBLE_TEF)
                    addIconForPending("TEF", LIL);
            }

            // only the first kitchen printer still hidden is offered
            if (ACTIVE_CO1 && !VISIBLE_CO1) {
                // Once CO1 is shown through VOCL, the next rebuild finds VISIBLE_CO1 true and
                // offers CO2, so kitchen printers are added one at a time in slot order; inactive
                // slots are skipped.
                addIconForPending("CO1", LIL);
            } else if (ACTIVE_CO2 && !VISIBLE_CO2) {
                addIconForPending("CO2", LIL);
            } else if (ACTIVE_CO3 && !VISIBLE_CO3) {
                addIconForPending("CO3", LIL);
            } else if (ACTIVE_CO4 && !VISIBLE_CO4) {
                addIconForPending("CO4", LIL);
            } else if (ACTIVE_CO5 && !VISIBLE_CO5) {
                addIconForPending("CO5", LIL);
            } else if (ACTIVE_CO6 && !VISIBLE_CO6) {
                addIconForPending("CO6", LIL);
            }

            if (ACTIVE_PRX) {
                if (!VISIBLE_PRX)
                    addIconForPending("PRX", LIL);
            }

            if (ACTIVE_VMA) {
                if (!VISIBLE_VMA)
                    addIconForPending("VMA", LIL);
            }
        }

    }

    /**
     * Adds one add icon for a kind, starting a new centred horizontal row whenever the counter is
     * a multiple of the per-row count. With 3 per row, icons 0, 3 and 6 each open a new row. The
     * button size goes through pUnits.getPixelValue, and its caption and image depend on the kind.
     * The tag holds the kind code for VOCL.
     */
    protected void addIconForPending(String kind, LinearLayout root) {
        if (AggregationPanelIndexElement % AggregationPanelElementsRow == 0) {
            LILTEMPO = new LinearLayout(context);
            LILTEMPO.setLayoutParams(new FlowLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LILTEMPO.setOrientation(LinearLayout.HORIZONTAL);
            LILTEMPO.setGravity(Gravity.CENTER);

            root.addView(LILTEMPO);
        }

        gsImageButton EI = new gsImageButton(context);
        EI.setLayoutParams(new LinearLayout.LayoutParams(pUnits.getPixelValue(100), pUnits.getPixelValue(140)));

        if (pBasics.isEquals("PRT", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Tickets);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("DRA", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Cajon_Portamonedas);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicedraadd);
        }

        if (pBasics.isEquals("VFD", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Visor_del_Cliente);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicevfdadd);
        }

        if (pBasics.isEquals("SCN", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Escaner_de_Codigos_de_Barra);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicescnadd);
        }

        if (pBasics.isEquals("SCA", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Balanza);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicescaadd);
        }

        if (pBasics.isEquals("WAN", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Lector_de_tarjetas_cliente);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicewanadd);
        }

        if (pBasics.isEquals("TEF", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Terminal_de_Pago);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicetefadd);
        }

        if (pBasics.isEquals("CO1", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("CO2", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("CO3", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("CO4", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("CO5", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("CO6", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }

        if (pBasics.isEquals("PRX", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Lector_de_Proximidad);
            EI.IMAGE = cCommon.getDrawable(R.drawable.deviceprxadd);
        }

        if (pBasics.isEquals("VMA", kind)) {
            EI.CAPTION = cCommon.getLanguageString(R.string.Maquina_Vending);
            EI.IMAGE = cCommon.getDrawable(R.drawable.devicevmaadd);
        }

        EI.setTag(kind);

        EI.CreateVisualComponent();

        EI.setOnClickListener(VOCL);

        AggregationPanelIndexElement++;

        // LILTEMPO is a field that outlives each call. RecalculateAggregatePanel resets the
        // counter to 0 before the first icon, so a fresh row is created before anything is added
        // to it.
        LILTEMPO.addView(EI);
    }

    /**
     * Position among the shown rows, used by ShowSection to alternate styles; LoadInformation
     * resets it.
     */
    int sectionIndex = 0;
    /**
     * Number of icons placed in the current rebuild, and icons per row; both are set by
     * RecalculateAggregatePanel before any icon is added.
     */
    int AggregationPanelIndexElement = 0;
    int AggregationPanelElementsRow = 0;

    LinearLayout LILTEMPO;

    /**
     * Click on an add icon. It asks for confirmation with the language string whose key is "ADD"
     * plus the tag, for example "ADDSCA". On yes it shows that row and rebuilds the panel, which
     * removes the icon and, for kitchen printers, offers the next slot.
     */
    View.OnClickListener VOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pQuestion PQ = null;

            PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString("ADD" + (String) v.getTag()), context);

            if (PQ.Run()) {
                ShowSection((String)v.getTag());
                RecalculateAggregatePanel();
            }
        }
    };

    /**
     * True when at least one active kind is hidden; RecalculateAggregatePanel uses it to decide
     * whether the add-icon panel appears at all.
     */
    protected boolean isPendingDevices()
    {
        return (
                (ACTIVE_PRT && !VISIBLE_PRT) ||
                (ACTIVE_DRA && !VISIBLE_DRA) ||
                (ACTIVE_VFD && !VISIBLE_VFD) ||
                (ACTIVE_WAN && !VISIBLE_WAN) ||
                (ACTIVE_PRX && !VISIBLE_PRX) ||
                (ACTIVE_TEF && !VISIBLE_TEF) ||
                (ACTIVE_VMA && !VISIBLE_VMA) ||
                (ACTIVE_SCN && !VISIBLE_SCN) ||
                (ACTIVE_SCA && !VISIBLE_SCA) ||
                (ACTIVE_CO1 && !VISIBLE_CO1) ||
                (ACTIVE_CO2 && !VISIBLE_CO2) ||
                (ACTIVE_CO3 && !VISIBLE_CO3) ||
                (ACTIVE_CO4 && !VISIBLE_CO4) ||
                (ACTIVE_CO5 && !VISIBLE_CO5) ||
                (ACTIVE_CO6 && !VISIBLE_CO6)
        );
    }

    /**
     * Routes each kind to its dDevices loader, including one separate loader per kitchen slot;
     * unknown codes give null, which LoadAndShowDeviceInfo treats as "no stored device".
     */
    protected gsBaseDevice LoadDevice(String dispokind) {
        if (pBasics.isEquals(dispokind, "VFD")) {
            return dDevices.LoadDeviceVFD();
        }

        if (pBasics.isEquals(dispokind, "SCN")) {
            return dDevices.LoadDeviceSCN();
        }

        if (pBasics.isEquals(dispokind, "SCA")) {
            return dDevices.LoadDeviceSCA();
        }

        if (pBasics.isEquals(dispokind, "PRT")) {
            return dDevices.LoadDevicePRT();
        }

        if (pBasics.isEquals(dispokind, "CO1")) {
            return dDevices.LoadDeviceCO1();
        }

        if (pBasics.isEquals(dispokind, "CO2")) {
            return dDevices.LoadDeviceCO2();
        }

        if (pBasics.isEquals(dispokind, "CO3")) {
            return dDevices.LoadDeviceCO3();
        }

        if (pBasics.isEquals(dispokind, "CO4")) {
            return dDevices.LoadDeviceCO4();
        }

        if (pBasics.isEquals(dispokind, "CO5")) {
            return dDevices.LoadDeviceCO5();
        }

        if (pBasics.isEquals(dispokind, "CO6")) {
            return dDevices.LoadDeviceCO6();
        }

        if (pBasics.isEquals(dispokind, "DRA")) {
            return dDevices.LoadDeviceDRA();
        }

        if (pBasics.isEquals(dispokind, "WAN")) {
            return dDevices.LoadDeviceWAN();
        }

        if (pBasics.isEquals(dispokind, "TEF")) {
            return dDevices.LoadDeviceTEF();
        }

        if (pBasics.isEquals(dispokind, "PRX")) {
            return dDevices.LoadDevicePRX();
        }

        if (pBasics.isEquals(dispokind, "VMA")) {
            return dDevices.LoadDeviceVMA();
        }

        return null;
    }

    /**
     * Saves the page. It first checks every non-null device. It then walks all fifteen kinds,
     * saving non-null fields and calling DeleteDevice for null ones. Kinds that were never active
     * also have null fields, so their records are deleted too. Hidden rows with a loaded device
     * are still saved. It returns true only when the check passes and the counts match.
     */
    private boolean SaveInformation() {
        boolean result = false;

        RECORDS_SAVED = 0;
        RECORDS_COMPUTED = 0;

        if (!isAllInformationReadytoSave()) {
            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_valores_), "", context);
        } else {
            if (Device_PRT != null)
                SaveDevice("PRT");
            else
                DeleteDevice("PRT");

            if (Device_DRA != null)
                SaveDevice("DRA");
            else
                DeleteDevice("DRA");

            if (Device_VFD != null)
                SaveDevice("VFD");
            else
                DeleteDevice("VFD");

            if (Device_SCN != null)
                SaveDevice("SCN");
            else
                DeleteDevice("SCN");

            if (Device_SCA != null)
                SaveDevice("SCA");
            else
                DeleteDevice("SCA");

            if (Device_WAN != null)
                SaveDevice("WAN");
            else
                DeleteDevice("WAN");

            if (Device_TEF != null)
                SaveDevice("TEF");
            else
                DeleteDevice("TEF");

            if (Device_CO1 != null)
                SaveDevice("CO1");
            else
                DeleteDevice("CO1");

            if (Device_CO2 != null)
                SaveDevice("CO2");
            else
                DeleteDevice("CO2");

            if (Device_CO3 != null)
                SaveDevice("CO3");
            else
                DeleteDevice("CO3");

            if (Device_CO4 != null)
                SaveDevice("CO4");
            else
                DeleteDevice("CO4");

            if (Device_CO5 != null)
                SaveDevice("CO5");
            else
                DeleteDevice("CO5");

            if (Device_CO6 != null)
                SaveDevice("CO6");
            else
                DeleteDevice("CO6");

            if (Device_PRX != null)
                SaveDevice("PRX");
            else
                DeleteDevice("PRX");

            if (Device_VMA != null)
                SaveDevice("VMA");
            else
                DeleteDevice("VMA");

            // Runs after every save and delete, so the proximity device is set up again from the
            // new stored state.
            cCommon.InitializePRXDevice();

            // SaveDevice adds one to RECORDS_COMPUTED before the dDevices call and one to
            // RECORDS_SAVED after it, and the message shown depends on whether the two totals are
            // equal.
            if (RECORDS_SAVED != RECORDS_COMPUTED) {
                gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Dispositivos_no_creados_correctamente), "", context);
            } else {
                gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Dispositivos_creados_correctamente), "", context);

                result = true;
            }
        }

        return  result;
    }

    /**
     * A null device needs no checking, since it will be deleted; each non-null device must pass
     * isDeviceValid.
     */
    private boolean isAllInformationReadytoSave() {
        return ((Device_PRT == null || isDeviceValid(Device_PRT)) &&
                (Device_DRA == null || isDeviceValid(Device_DRA)) &&
                (Device_VFD == null || isDeviceValid(Device_VFD)) &&
                (Device_SCN == null || isDeviceValid(Device_SCN)) &&
                (Device_SCA == null || isDeviceValid(Device_SCA)) &&
                (Device_PRX == null || isDeviceValid(Device_PRX)) &&
                (Device_WAN == null || isDeviceValid(Device_WAN)) &&
                (Device_TEF == null || isDeviceValid(Device_TEF)) &&
                (Device_VMA == null || isDeviceValid(Device_VMA)) &&
                (Device_CO1 == null || isDeviceValid(Device_CO1)) &&
                (Device_CO2 == null || isDeviceValid(Device_CO2)) &&
                (Device_CO3 == null || isDeviceValid(Device_CO3)) &&
                (Device_CO4 == null || isDeviceValid(Device_CO4)) &&
                (Device_CO5 == null || isDeviceValid(Device_CO5)) &&
                (Device_CO6 == null || isDeviceValid(Device_CO6)));
    }

    /**
     * Devices on the Bluetooth, Network, Serial or USB connection kinds need a non-empty port; any
     * other kind passes. For example, a USB printer whose port combo was never set fails,
     * SaveInformation shows an alert, and CanClose keeps the page open.
     */
    private boolean isDeviceValid(gsBaseDevice device) {
        if (device != null) {
            switch (device.getConnectionKind()) {
                case Bluetooth:
                case Network:
                case Serial:
                case USB:
                    if (!pBasics.isNotNullAndEmpty(device.getPort()))
                        return false;
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Calls the kind's dDevices save method for its Device_ field. The two counters bracket the
     * call, as described above.
     */
    private void SaveDevice(String kind) {
        RECORDS_COMPUTED++;
        if (pBasics.isEquals(kind, "PRT")) {
            Log.d("DEVICES", "Before SAVING DEVICE");
            Log.d("DEVICES", "Graphic printing is ... " + Device_PRT.getGraphicPrint());
            dDevices.SaveDevicePRT(Device_PRT);
        }

        if (pBasics.isEquals(kind, "DRA"))
            dDevices.SaveDeviceDRA(Device_DRA);

        if (pBasics.isEquals(kind, "VFD"))
            dDevices.SaveDeviceVFD(Device_VFD);

        if (pBasics.isEquals(kind, "SCN"))
            dDevices.SaveDeviceSCN(Device_SCN);

        if (pBasics.isEquals(kind, "SCA"))
            dDevices.SaveDeviceSCA(Device_SCA);

        if (pBasics.isEquals(kind, "WAN"))
            dDevices.SaveDeviceWAN(Device_WAN);

        if (pBasics.isEquals(kind, "TEF"))
            dDevices.SaveDeviceTEF(Device_TEF);

        if (pBasics.isEquals(kind, "CO1"))
            dDevices.SaveDeviceCO1(Device_CO1);

        if (pBasics.isEquals(kind, "CO2"))
            dDevices.SaveDeviceCO2(Device_CO2);

        if (pBasics.isEquals(kind, "CO3"))
            dDevices.SaveDeviceCO3(Device_CO3);

        if (pBasics.isEquals(kind, "CO4"))
            dDevices.SaveDeviceCO4(Device_CO4);

        if (pBasics.isEquals(kind, "CO5"))
            dDevices.SaveDeviceCO5(Device_CO5);

        if (pBasics.isEquals(kind, "CO6"))
            dDevices.SaveDeviceCO6(Device_CO6);

        if (pBasics.isEquals(kind, "PRX"))
            dDevices.SaveDevicePRX(Device_PRX);

        if (pBasics.isEquals(kind, "VMA"))
            dDevices.SaveDeviceVMA(Device_VMA);

        RECORDS_SAVED++;
    }

    /**
     * Deletion goes through one dDevices method that takes the kind code, unlike saving, which has
     * one method per kind.
     */
    private void DeleteDevice(String kind) {
        dDevices.DeleteDevice(kind);
    }

    /**
     * Per-save totals, reset at the start of each SaveInformation.
     */
    int RECORDS_SAVED = 0;
    int RECORDS_COMPUTED = 0;

    /**
     * Linear search of an Integer list by boxed comparison through pBasics.isEquals. A null list
     * counts as containing the value, so nothing would be added to it;
     * ConstructTemporaryDataSource always passes a non-null list.
     */
    private boolean existsValue(ArrayList<Integer> kof, int value) {
        if (kof != null) {
            for (int v : kof) {
                if (pBasics.isEquals(Integer.valueOf(v), Integer.valueOf(value)))
                    return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Fills the connection-type combo of each active row; inactive kinds have no editors to fill.
     */
    private void ConstructTemporaryDataSources() {
        if (ACTIVE_PRT)
            ConstructTemporaryDataSource("PRT");

        if (ACTIVE_DRA)
            ConstructTemporaryDataSource("DRA");

        if (ACTIVE_VFD)
            ConstructTemporaryDataSource("VFD");

        if (ACTIVE_SCN)
            ConstructTemporaryDataSource("SCN");

        if (ACTIVE_SCA)
            ConstructTemporaryDataSource("SCA");

        if (ACTIVE_WAN)
            ConstructTemporaryDataSource("WAN");

        if (ACTIVE_TEF)
            ConstructTemporaryDataSource("TEF");

        if (ACTIVE_CO1)
            ConstructTemporaryDataSource("CO1");

        if (ACTIVE_CO2)
            ConstructTemporaryDataSource("CO2");

        if (ACTIVE_CO3)
            ConstructTemporaryDataSource("CO3");

        if (ACTIVE_CO4)
            ConstructTemporaryDataSource("CO4");

        if (ACTIVE_CO5)
            ConstructTemporaryDataSource("CO5");

        if (ACTIVE_CO6)
            ConstructTemporaryDataSource("CO6");

        if (ACTIVE_PRX)
            ConstructTemporaryDataSource("PRX");

        if (ACTIVE_VMA)
            ConstructTemporaryDataSource("VMA");
    }

    /**
     * Maps a kind to its model catalogue in gsCore. All six kitchen slots share the printer
     * catalogue with PRT, and unknown codes give null.
     */
    private gsDeviceModels GetDeviceModels(String kind) {
        gsDeviceModels gsDM = null;

        if (pBasics.isEquals(kind, "PRT"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "DRA"))
            gsDM = gsCore.DeviceModels_CASHDRAWER;

        if (pBasics.isEquals(kind, "VFD"))
            gsDM = gsCore.DeviceModels_VFD;

        if (pBasics.isEquals(kind, "SCN"))
            gsDM = gsCore.DeviceModels_SCANNER;

        if (pBasics.isEquals(kind, "SCA"))
            gsDM = gsCore.DeviceModels_SCALE;

        if (pBasics.isEquals(kind, "WAN"))
            gsDM = gsCore.DeviceModels_WAND;

        if (pBasics.isEquals(kind, "TEF"))
            gsDM = gsCore.DeviceModels_TEF;

        if (pBasics.isEquals(kind, "CO1"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "CO2"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "CO3"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "CO4"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "CO5"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "CO6"))
            gsDM = gsCore.DeviceModels_PRINTER;

        if (pBasics.isEquals(kind, "PRX"))
            gsDM = gsCore.DeviceModels_PROXIMITY;

        if (pBasics.isEquals(kind, "VMA"))
            gsDM = gsCore.DeviceModels_VMACHINE;

        return gsDM;
    }

    /**
     * Builds the connection-type choices for a kind. "99" comes first, then each distinct
     * connection ordinal found among the kind's models, in the order first seen. For example,
     * models on ordinals 2, 0 and 2 give "99", "2" and "0". Each entry's text comes from a
     * CONEXION_ language key, and ordinals outside 0 to 8 get no text. The combo starts on "99".
     */
    private void ConstructTemporaryDataSource(String kind) {
        gsDeviceModels gsDM = GetDeviceModels(kind);
        ArrayList<Integer> kof = new  ArrayList<Integer>();
        kof.add(99);

        if (gsDM != null) {
            for (gsDeviceModel gsD : gsDM.getModels()) {
                if (!existsValue(kof, gsD.getDeviceModelConnectionKind().ordinal()))
                    kof.add(gsD.getDeviceModelConnectionKind().ordinal());
            }
        }

        ArrayList<pCommonClases.ComboBoxData> comboConnections = new ArrayList<pCommonClases.ComboBoxData>();
        for (int value : kof) {
            pCommonClases.ComboBoxData CBD = new pCommonClases.ComboBoxData();
            CBD.setItemCodigo(String.valueOf(value));
            switch (value) {
                case 7:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_BLUETOOTH"));
                    break;
                case 8:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_INTERNA"));
                    break;
                case 6:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_TECLADO"));
                    break;
                case 3:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_RED"));
                    break;
                case 1:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_PARALELO"));
                    break;
                case 0:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_SERIE"));
                    break;
                case 2:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_USB"));
                    break;
                case 4:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_WINDOWS"));
                    break;
                case 5:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_IMPRESORA"));
                    break;
                case 99:
                    CBD.setItemText(cCommon.getLanguageString("CONEXION_NO_DEFINIDA"));
                    break;
                default:
                    break;
            }

            comboConnections.add(CBD);
        }

        // Setting "99" here leaves every row as undefined until LoadAndShowDeviceInfo writes the
        // stored type.
        gsAbstractEditComboBox CBATIPO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + kind).getComponentReference());
        CBATIPO.setComboBoxData(comboConnections);

        CBATIPO.SetValue("99");
    }

    /**
     * Fills the model combo with the kind's models whose connection ordinal equals the chosen
     * type, using the device code as the item code and the device name as its text. A kind with no
     * catalogue gets an empty list.
     */
    private void LoadDevicesCombobox(String kind, String connectionkind) {
        gsDeviceModels gsDM = GetDeviceModels(kind);

        int ckind = Integer.valueOf(connectionkind);

        ArrayList<pCommonClases.ComboBoxData> comboConnections = new ArrayList<pCommonClases.ComboBoxData>();

        if (gsDM != null) {
            for (gsDeviceModel gsD : gsDM.getModels()) {
                if (pBasics.isEquals(Integer.valueOf(ckind), Integer.valueOf(gsD.getDeviceModelConnectionKind().ordinal()))) {
                    pCommonClases.ComboBoxData CBD = new pCommonClases.ComboBoxData();
                    CBD.setItemCodigo(gsD.getDeviceCode());
                    CBD.setItemText(gsD.getDeviceName());
                    comboConnections.add(CBD);
                }
            }
        }

        gsAbstractEditComboBox CBADEVICE = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + kind).getComponentReference());
        CBADEVICE.setComboBoxData(comboConnections);
    }

    /**
     * Types 0 and 1 both get the serial port list, type 2 the USB list, and type 7 the paired
     * Bluetooth devices. For any other type it returns early and keeps the combo's old items.
     */
    private void LoadPortsCombobox(String kind, String connectionkind) {
        int iKind = Integer.valueOf(connectionkind);

        ArrayList<pCommonClases.ComboBoxData> comboPorts;

        switch (iKind) {
            case 0:
                comboPorts = GetSerialPorts();
                break;
            case 1:
                comboPorts = GetSerialPorts();
                break;
            case 2:
                comboPorts = GetUSBPorts();
                break;
            case 7:
                comboPorts = GetBluetoothPorts();
                break;
            default:
                return;
        }

        gsAbstractEditComboBox CBAPUERTO = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + kind).getComponentReference());
        CBAPUERTO.setComboBoxData(comboPorts);
    }

    private ArrayList<pCommonClases.ComboBoxData> GetSerialPorts() {
        return gsCardDeviceGeneric.PopulateSerialPortsStatic();
    }

    private ArrayList<pCommonClases.ComboBoxData> GetUSBPorts() {
        return gsCardDeviceGeneric.PopulateUSBPortsStatic();
    }

    /**
     * Lists the currently paired Bluetooth devices, with each device's id as the item code and its
     * toString() as the text; SetDevice then stores the chosen id as the port.
     */
    private ArrayList<pCommonClases.ComboBoxData> GetBluetoothPorts() {
        ArrayList<pCommonClases.ComboBoxData> CBD = new ArrayList<>();

        LinkedList<BluetoothPort.BluetoothElement> bluetoothPairedDevices = BluetoothPort.getBluetoothPairedDevices();

        for (BluetoothPort.BluetoothElement be : bluetoothPairedDevices) {
            pCommonClases.ComboBoxData DT = new pCommonClases.ComboBoxData();
            DT.setItemCodigo(be.getId());
            DT.setItemText(be.toString());

            CBD.add(DT);
        }

        return CBD;
    }

    /**
     * Loads the fixed speed list and selects the 9600 literal, so a newly chosen serial type
     * starts at that speed. A null list leaves the combo untouched.
     */
    private void LoadSpeedCombobox(String kind) {
        ArrayList<pCommonClases.ComboBoxData> comboSpeed = gsCardDeviceGeneric.PopulateVelocidadStatic();

        if (comboSpeed != null) {
            gsAbstractEditComboBox CBASPEED = ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference());
            CBASPEED.setComboBoxData(comboSpeed);
            CBASPEED.SetValue(pEnum.SerialPortSpeedLit[pEnum.SerialPortSpeedEnum.bps_9600.ordinal()]);
        }
    }

    /**
     * Registers the callback that the "Avanzado" action runs; passing null turns the action into a
     * no-op.
     */
    public void setOnSwitchAction(OnSwitchAction switchaction) {
        onSwitchAction = switchaction;
    }

    public interface OnSwitchAction {
        void onSwitch();
    }

    /* MODULE LOGIC */

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        // Every Custom action is reported as handled (true), whether or not its code is "Avanzado"
        // and whether or not a callback is set; any other action type returns false.
        @Override
        public Boolean OnDataActionExecute(gsAction action){
            Boolean result = false;

            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals("Avanzado", action.getCodigo())) {
                        if (onSwitchAction != null)
                            onSwitchAction.onSwitch();
                    }
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }
    };

    /**
     * Takes the kind from the last three characters of the clicked editor's name and hands the
     * underlying button view to TestDevice as the sender.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener TEST_CLICK = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            // CALL TO THE DEVICE TEST

            String kind = editor.getEditorName().substring(editor.getEditorName().length() - 3);

            TestDevice(kind, (gsEditButton) ((gsAbstractEditButton)editor.getComponentReference()).getComponent());
        }
    };

    /**
     * Picks the device card that matches the kind, with the six kitchen slots using the printer
     * card like PRT. Without a current device for the kind, the click does nothing.
     */
    protected void TestDevice(String kind, Object sender) {
        gsBaseDevice BD = null;

        BD = GetDeviceById(kind);
        if (BD != null) {
            gsCardDeviceGeneric cdg = null;

            if (pBasics.isEquals(kind, "PRT")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "DRA")) {
                cdg = new gsCardDeviceDRA(context, BD);
            } else if (pBasics.isEquals(kind, "VFD")) {
                cdg = new gsCardDeviceVFD(context, BD);
            } else if (pBasics.isEquals(kind, "SCN")) {
                cdg = new gsCardDeviceSCN(context, BD);
            } else if (pBasics.isEquals(kind, "SCA")) {
                cdg = new gsCardDeviceSCA(context, BD);
            } else if (pBasics.isEquals(kind, "WAN")) {
                cdg = new gsCardDeviceWAN(context, BD);
            } else if (pBasics.isEquals(kind, "TEF")) {
                cdg = new gsCardDeviceTEF(context, BD);
            } else if (pBasics.isEquals(kind, "CO1")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "CO2")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "CO3")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "CO4")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "CO5")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "CO6")) {
                cdg = new gsCardDevicePRT(context, BD);
            } else if (pBasics.isEquals(kind, "PRX")) {
                cdg = new gsCardDevicePRX(context, BD);
            } else if (pBasics.isEquals(kind, "VMA")) {
                cdg = new gsCardDeviceVMA(context, BD);
            }

            if (cdg != null) {
                TestDevice(cdg, BD, (View)sender);
            }
        }
    }

    /**
     * Routes the test to the card method for the device's connection kind: Serial and USB share
     * one method, and Network, Internal, Keyboard and Bluetooth each have their own. Any other
     * kind runs no test. Exceptions from a test are caught and discarded, so a failing test does
     * not propagate beyond this method.
     */
    protected void TestDevice(gsCardDeviceGeneric cdg, gsBaseDevice device, View sender)
    {
        if (cdg != null && device != null) {
            switch (device.getConnectionKind()) {
                case Serial:
                case USB:
                    try {
                        cdg.SerialPanelButtonTestClick(sender);
                    } catch (Exception ex) {

                    }
                    break;
                case Network:
                    try {
                        cdg.NetworkPanelButtonTestClick(sender);
                    } catch (Exception ex) {

                    }
                    break;
                case Internal:
                    try {
                        cdg.CasioPanelButtonTestClick(sender);
                    } catch (Exception ex) {

                    }
                    break;
                case Keyboard:
                    try {
                        cdg.KeyboardPanelButtonTestClick(sender);
                    } catch (Exception ex) {

                    }
                    break;
                case Bluetooth:
                    try {
                        cdg.BluetoothPanelButtonTestClick(sender);
                    } catch (Exception ex) {

                    }
                    break;
                default:
                    break;
            }
        }
    }
}
