/*
 * Loads device models and their commands from the "dev" database connection into the shared
 * per-kind model collections held on gsCore. LoadDevices empties all ten collections and then
 * calls LoadDeviceModels once per kind. Each of those calls queries the devices table for that
 * kind and drops rows ruled out by connection hardware, compliance or region config, TEF
 * availability or a camera check. It builds a gsDeviceModel for each remaining row, and each model
 * gets its command list from LoadDeviceCommands, which reads the commands table. LoadDeviceModel
 * refreshes one model supplied by the caller instead of adding to the collections.
 */
package com.zenvatix.siobase.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUtils;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;

public class gsDevicesData {

    // #region MODELS

    public static void LoadDevices() {

        // Every collection is emptied first because LoadDeviceModels only appends; without this,
        // calling LoadDevices twice would list each model twice.
        gsCore.DeviceModels_CASHDRAWER.getModels().clear();
        gsCore.DeviceModels_NANO.getModels().clear();
        gsCore.DeviceModels_PRINTER.getModels().clear();
        gsCore.DeviceModels_PROXIMITY.getModels().clear();
        gsCore.DeviceModels_SCALE.getModels().clear();
        gsCore.DeviceModels_SCANNER.getModels().clear();
        gsCore.DeviceModels_TEF.getModels().clear();
        gsCore.DeviceModels_VFD.getModels().clear();
        gsCore.DeviceModels_WAND.getModels().clear();
        gsCore.DeviceModels_VMACHINE.getModels().clear();

        // Kinds load in this order, each with its own query; a kind not loaded here keeps the
        // empty collection left by the clears above.
        LoadDevice(pEnum.DeviceKindEnum.PRT);
        LoadDevice(pEnum.DeviceKindEnum.VFD);
        LoadDevice(pEnum.DeviceKindEnum.DRA);
        LoadDevice(pEnum.DeviceKindEnum.SCN);
        LoadDevice(pEnum.DeviceKindEnum.TEF);
        LoadDevice(pEnum.DeviceKindEnum.SCA);
        LoadDevice(pEnum.DeviceKindEnum.WAN);
        LoadDevice(pEnum.DeviceKindEnum.NNO);
        LoadDevice(pEnum.DeviceKindEnum.PRX);
        LoadDevice(pEnum.DeviceKindEnum.VMA);
    }

    /**
     * Forwards straight to LoadDeviceModels with no extra work.
     */
    private static void LoadDevice(pEnum.DeviceKindEnum devicekind) {
        LoadDeviceModels(devicekind);
    }

    // FUNCION QUE SE USA PARA CARGAR LOS MODELOS DE UN TIPO DE DISPOSITIVO
    // DeviceKind = TIPO DE DISPOSITIVO
    public static void LoadDeviceModels(pEnum.DeviceKindEnum DeviceKind) {

        // DeviceKindLit is indexed by the enum ordinal, so the literal array has to stay in the
        // same order as DeviceKindEnum; the literal is the value matched against device_kind.
        String dKind = pEnum.DeviceKindLit[DeviceKind.ordinal()];
        // Rows are sorted by the raw device_name column and appended in that order, so the
        // collection follows the stored names rather than the translated names shown later.
        String dCommand = "SELECT * FROM devices where device_kind = '" + dKind + "' order by device_name asc";

        // Each query opens its own data source on the "dev" connection; it has to be activated
        // before GetCursor, and it is closed and destroyed at the end of the method.
        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setConnectionId("dev");
        dt.setQuery(dCommand);
        dt.ActivateDataConnection();

        String _Codigo;
        String _Nombre;
        String _Kind;
        Float _Port;    // LA BD ME DEVUELVE ESTE VALOR COMO FLOAT, PERO LO TRATO COMO INT

        Cursor THECURSOR = dt.GetCursor().getCursor();

        // On an empty result the cursor reports isAfterLast straight away, so the loop body never
        // runs and this kind gets no models.
        THECURSOR.moveToFirst();

        while (THECURSOR.isAfterLast() == false) {

            // COMPROBACIÓN DE FILTROS PARA NO MOSTRAR DISPOSITIVOS

            boolean INSERTA = true;

            // The port column holds the connection kind as a float; intValue truncates it, e.g.
            // 2.0f becomes 2, before EnumFromConnectionKind maps it.
            Float portValue = ((Float) THECURSOR.getFloat(THECURSOR.getColumnIndex("device_port")));

            // A Bluetooth or USB model is hidden when psCommon reports that this device lacks that
            // hardware.
            if (pBasics.EnumFromConnectionKind(portValue.intValue()) == pEnum.DeviceConnectionKindEnum.Bluetooth && psCommon.hasBluetooth == false)
                INSERTA = false;
            if (pBasics.EnumFromConnectionKind(portValue.intValue()) == pEnum.DeviceConnectionKindEnum.USB && psCommon.hasUsbPorts == false)
                INSERTA = false;

            //  check config values to sync / don`t show devices
            if (pCompliant.getDeviceIdentifier() != pCompliant.InternalDeviceEnum.Unknown) {

                // When the internal device is identified, the compliance config is checked by
                // device code alone; with an Unknown device the lookup below passes "*" as its
                // first argument instead. A false answer hides the model.
                if (gsCompliantDeviceData.GetConfigBoolean(THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo"))) == false)
                    INSERTA = false;

            } else {

                if (gsCompliantDeviceData.GetConfigBoolean("*", THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo"))) == false)
                    INSERTA = false;

            }

            // The region config is checked for every row; a rejection is final, since no later
            // step sets INSERTA back to true.
            if (gsRegionDeviceData.GetConfigBoolean(THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo"))) == false)
                INSERTA = false;

            // check tefs
            if (INSERTA == true && DeviceKind == pEnum.DeviceKindEnum.TEF) {

                // Runs only while the row is still accepted, so the lookups in tefAvailable are
                // skipped for rows already rejected; its result replaces INSERTA.
                INSERTA = tefAvailable(THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo")));

            }

            // Only this one scanner code also requires a camera; every other code skips this
            // check.
            if (pBasics.isEquals("SCN00004", THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo")))) {

                if (pBasics.isCameraPresent() == false)
                    INSERTA = false;

            }

            if (INSERTA) {

                // The columns are read again here, and the port is truncated to an int the same
                // way as in the filter above.
                _Codigo = THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo"));
                _Nombre = gsGenericCommon.getMasterLanguageString(THECURSOR.getString(THECURSOR.getColumnIndex("device_name")));
                _Kind = THECURSOR.getString(THECURSOR.getColumnIndex("device_kind"));
                _Port = THECURSOR.getFloat(THECURSOR.getColumnIndex("device_port"));

                // ms stays null when the image column is null, and the model then carries no
                // image.
                byte[] ms = null;

                if ((THECURSOR.getBlob(THECURSOR.getColumnIndex("device_image")) != null))
                    ms = THECURSOR.getBlob(THECURSOR.getColumnIndex("device_image"));

                gsDeviceModel gsdm = new gsDeviceModel();

                // OJO AL DUPLICAR LA LINEA EN LA PARTE DE ABAJO
                gsdm.setDeviceCode(_Codigo);
                gsdm.setDeviceImage(ms);
                gsdm.setDeviceName(_Nombre);
                gsdm.setDeviceModelConnectionKind(pBasics.EnumFromConnectionKind(_Port.intValue()));
                gsdm.setDeviceKind(pBasics.EnumFromDeviceKind(_Kind));

                // LoadDeviceCommands then clears the model's command list and refills it from the
                // commands table for this kind and code.
                gsdm.LoadCommands();
                LoadDeviceCommands(DeviceKind, _Codigo, gsdm);

                // The model goes into the gsCore collection for the requested kind, not for the
                // row's device_kind; a kind with no case here builds the model but stores it
                // nowhere.
                switch (DeviceKind) {

                    case DRA: {
                        gsCore.DeviceModels_CASHDRAWER.getModels().add(gsdm);
                        // ModelsSource returns null for every kind, so each added model sets the
                        // collection's source to null again.
                        gsCore.DeviceModels_CASHDRAWER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.DRA));
                        break;
                    }
                    case PRT: {
                        gsCore.DeviceModels_PRINTER.getModels().add(gsdm);
                        gsCore.DeviceModels_PRINTER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.PRT));
                        break;
                    }
                    case SCA: {
                        gsCore.DeviceModels_SCALE.getModels().add(gsdm);
                        gsCore.DeviceModels_SCALE.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.SCA));
                        break;
                    }
                    case SCN: {
                        gsCore.DeviceModels_SCANNER.getModels().add(gsdm);
                        gsCore.DeviceModels_SCANNER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.SCN));
                        break;
                    }
                    case TEF: {
                        gsCore.DeviceModels_TEF.getModels().add(gsdm);
                        gsCore.DeviceModels_TEF.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.TEF));
                        break;
                    }
                    case VFD: {
                        gsCore.DeviceModels_VFD.getModels().add(gsdm);
                        gsCore.DeviceModels_VFD.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.VFD));
                        break;
                    }
                    case WAN: {
                        gsCore.DeviceModels_WAND.getModels().add(gsdm);
                        gsCore.DeviceModels_WAND.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.WAN));
                        break;
                    }
                    case NNO: {
                        gsCore.DeviceModels_NANO.getModels().add(gsdm);
                        gsCore.DeviceModels_NANO.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.NNO));
                        break;
                    }
                    case PRX: {
                        gsCore.DeviceModels_PROXIMITY.getModels().add(gsdm);
                        gsCore.DeviceModels_PROXIMITY.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.PRX));
                        break;
                    }
                    case VMA: {
                        gsCore.DeviceModels_VMACHINE.getModels().add(gsdm);
                        gsCore.DeviceModels_VMACHINE.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.VMA));
                        break;
                    }

                }

            }
            THECURSOR.moveToNext();

        }

        // The cursor is closed first, then the connection, then the data source is destroyed.
        THECURSOR.close();
        dt.CloseDataConnection();
        dt.Destroy();

    }

    /**
     * Fills the caller's model in place from the row matching both kind and code. If no row
     * matches, the model is left unchanged; if several match, each overwrites the previous one, so
     * the last in name order wins.
     */
    public static void LoadDeviceModel(pEnum.DeviceKindEnum DeviceKind, String device_code, gsDeviceModel gsdmodel) {

        String dKind = pEnum.DeviceKindLit[DeviceKind.ordinal()];
        String dCommand = "SELECT * FROM devices where device_kind = '" + dKind + "' and device_codigo = '" + device_code + "' order by device_name asc";

        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setConnectionId("dev");
        dt.setQuery(dCommand);
        dt.ActivateDataConnection();

        String _Codigo;
        String _Nombre;
        String _Kind;
        Float _Port;    // LA BD ME DEVUELVE ESTE VALOR COMO FLOAT, PERO LO TRATO COMO INT

        Cursor THECURSOR = dt.GetCursor().getCursor();

        THECURSOR.moveToFirst();

        while (THECURSOR.isAfterLast() == false) {

            _Codigo = THECURSOR.getString(THECURSOR.getColumnIndex("device_codigo"));
            _Nombre = gsGenericCommon.getMasterLanguageString(THECURSOR.getString(THECURSOR.getColumnIndex("device_name")));
            _Kind = THECURSOR.getString(THECURSOR.getColumnIndex("device_kind"));
            _Port = THECURSOR.getFloat(THECURSOR.getColumnIndex("device_port"));

            byte[] ms = null;

            if ((THECURSOR.getBlob(THECURSOR.getColumnIndex("device_image")) != null))
                ms = THECURSOR.getBlob(THECURSOR.getColumnIndex("device_image"));

            // Uses the same field mapping as the model built in LoadDeviceModels; a change to one
            // mapping has to be made in the other as well.
            gsdmodel.setDeviceCode(_Codigo);
            gsdmodel.setDeviceImage(ms);
            gsdmodel.setDeviceName(_Nombre);
            gsdmodel.setDeviceModelConnectionKind(pBasics.EnumFromConnectionKind(_Port.intValue()));
            gsdmodel.setDeviceKind(pBasics.EnumFromDeviceKind(_Kind));

            gsdmodel.LoadCommands();
            LoadDeviceCommands(DeviceKind, _Codigo, gsdmodel);

            THECURSOR.moveToNext();

        }

        THECURSOR.close();
        dt.CloseDataConnection();
        dt.Destroy();

    }

    /**
     * Replaces the model's command list with the commands table rows for this kind and device
     * code, sorted by command.
     */
    public static void LoadDeviceCommands(pEnum.DeviceKindEnum DeviceKind, String device_code, gsDeviceModel gsdmodel) {

        String dKind = pEnum.DeviceKindLit[DeviceKind.ordinal()];
        String dCommand = "SELECT * FROM commands where command_device_kind = '" + dKind + "' and command_device_codigo = '" + device_code + "'order by command asc";

        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setConnectionId("dev");
        dt.setQuery(dCommand);
        dt.ActivateDataConnection();

        String _Codigo;
        String _Kind;
        String _Command;
        String _Value;

        // Clearing first keeps repeated loads from piling up duplicate commands; with no matching
        // rows the model ends up with an empty list.
        gsdmodel.getDeviceCommands().getCommands().clear();

        Cursor THECURSOR = dt.GetCursor().getCursor();

        THECURSOR.moveToFirst();

        while (THECURSOR.isAfterLast() == false) {

            _Codigo = THECURSOR.getString(THECURSOR.getColumnIndex("command_device_codigo"));
            _Kind = THECURSOR.getString(THECURSOR.getColumnIndex("command_device_kind"));
            _Command = THECURSOR.getString(THECURSOR.getColumnIndex("command"));
            _Value = THECURSOR.getString(THECURSOR.getColumnIndex("value"));

            gsDeviceCommand gsdm = new gsDeviceCommand();

            gsdm.setDeviceCode(_Codigo);
            // Each command's kind comes from the row's own command_device_kind text, mapped by
            // EnumFromDeviceKind.
            gsdm.setDeviceKind(pBasics.EnumFromDeviceKind(_Kind));
            gsdm.setCommand(_Command);
            gsdm.setValue(_Value);

            gsdmodel.getDeviceCommands().getCommands().add(gsdm);

            THECURSOR.moveToNext();

        }

        THECURSOR.close();
        dt.CloseDataConnection();
        dt.Destroy();

    }

    /**
     * Returns null whatever kind is passed.
     */
    public static Object ModelsSource(pEnum.DeviceKindEnum DeviceKind) {
        Object result = null;
        return result;
    }

    /**
     * Decides by code whether a TEF model is offered. Codes in the first group and TEF00008 are
     * always available, TEF00002 needs its intent action to resolve, and the next group needs a
     * given package installed. Any other code, e.g. TEF00099, returns false and the model is
     * hidden.
     */
    private static boolean tefAvailable(String codigo) {
        boolean available;

        if (pBasics.isEquals("TEF00001", codigo)
                || pBasics.isEquals("TEF00011", codigo)
                || pBasics.isEquals("TEF00012", codigo)
                || pBasics.isEquals("TEF00013", codigo)
                || pBasics.isEquals("TEF00014", codigo)
                || pBasics.isEquals("TEF00015", codigo)
                || pBasics.isEquals("TEF00016", codigo)
                || pBasics.isEquals("TEF00017", codigo)) {
            available = true;
        } else if (pBasics.isEquals("TEF00002", codigo)) {
            String intentString = "com.adyen.posregister.payment";
            // The answer comes from pUtils.isIntentAvailable using the shared psCommon.context.
            available = pUtils.isIntentAvailable(psCommon.context, intentString);
        } else if (pBasics.isEquals("TEF00003", codigo) ||
                pBasics.isEquals("TEF00004", codigo) ||
                pBasics.isEquals("TEF00005", codigo) ||
                pBasics.isEquals("TEF00006", codigo) ||
                pBasics.isEquals("TEF00007", codigo) ||
                pBasics.isEquals("TEF00009", codigo) ||
                pBasics.isEquals("TEF00010", codigo)) {
            String intentString = "net.velvezo.trxpaymentlibrary";
            // Here the string is used as a package name and checked through the package manager.
            available = appInstalledOrNot(psCommon.context, intentString);
        } else if (pBasics.isEquals("TEF00008", codigo)) {
            available = true;
        } else {
            available = false;
        }

        return available;
    }



    /**
     * Returns true only when the package manager finds a package with that name; a null context
     * gives false without any lookup.
     */
    private static boolean appInstalledOrNot(Context context, String uri) {
        if (context == null)
            return false;

        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
        }
        return false;
    }

    // #endregion

}
