/*
 * Persists one device configuration per kind code (such as "PRT", "CO1" or "VFD") as a row of
 * table t0_Dispositivos on the "main" connection. The public typed wrappers pass a kind code and a
 * class code to the private LoadDevice, SaveDevice and IsDeviceConfigured methods. The class code
 * picks which gsBaseDevice subclass is built. LoadDevice also checks the device's entry in the
 * "devices" table on the "dev" connection, the terminal's hardware flags and the region config,
 * and returns null when the device cannot be used. Booleans are stored as "S"/"N" and enums as
 * ints, in the same form that LoadDevice reads back. The class holds no fields, and each method
 * opens and destroys its own data source.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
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
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionDeviceData;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModels;

public class dDevices {

    /**
     * Each wrapper casts the result to its own subclass, and the cast passes because devicekind
     * alone picks the class that LoadDevice instantiates. The result is null whenever LoadDevice
     * rejects the row, so callers must check for null.
     */
    public static gsDeviceDRA LoadDeviceDRA(){return (gsDeviceDRA)LoadDevice("DRA", "DRA");}
    public static gsDeviceTEF LoadDeviceTEF(){return (gsDeviceTEF)LoadDevice("TEF", "TEF");}
    public static gsDeviceWAN LoadDeviceWAN(){return (gsDeviceWAN)LoadDevice("WAN", "WAN");}

    /**
     * CO1 to CO6 are separate rows (separate device_kind values) but all load as gsDevicePRT,
     * because their class code is "PRT".
     */
    public static gsDevicePRT LoadDeviceCO1(){return (gsDevicePRT)LoadDevice("CO1", "PRT");}
    public static gsDevicePRT LoadDeviceCO2(){return (gsDevicePRT)LoadDevice("CO2", "PRT");}
    public static gsDevicePRT LoadDeviceCO3(){return (gsDevicePRT)LoadDevice("CO3", "PRT");}
    public static gsDevicePRT LoadDeviceCO4(){return (gsDevicePRT)LoadDevice("CO4", "PRT");}
    public static gsDevicePRT LoadDeviceCO5(){return (gsDevicePRT)LoadDevice("CO5", "PRT");}
    public static gsDevicePRT LoadDeviceCO6(){return (gsDevicePRT)LoadDevice("CO6", "PRT");}
    public static gsDevicePRT LoadDevicePRT(){return (gsDevicePRT)LoadDevice("PRT", "PRT");}

    public static gsDeviceVFD LoadDeviceVFD(){return (gsDeviceVFD)LoadDevice("VFD", "VFD");}
    public static gsDeviceSCA LoadDeviceSCA(){return (gsDeviceSCA)LoadDevice("SCA", "SCA");}
    public static gsDeviceSCN LoadDeviceSCN(){return (gsDeviceSCN)LoadDevice("SCN", "SCN");}
    public static gsDevicePRX LoadDevicePRX(){return (gsDevicePRX)LoadDevice("PRX", "PRX");}
    public static gsDeviceVMA LoadDeviceVMA(){return (gsDeviceVMA)LoadDevice("VMA", "VMA");}

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String sqlLiteral(String value)
    {
        // Example: O'Neil becomes O''Neil, so the quote cannot close the literal that LoadDevice,
        // SaveDevice, DeleteDevice and IsDeviceConfigured build around it. A null value is passed
        // through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * kind selects the table row by device_kind, while devicekind only chooses the subclass to
     * create. For example, ("CO3", "PRT") reads the CO3 row into a new gsDevicePRT.
     */
    private static gsBaseDevice LoadDevice(String kind, String devicekind)
    {
        // Starts true once a row exists, and each availability check below can only turn it false,
        // never back to true.
        boolean INSERTA;
        gsBaseDevice device = null;
        // The data source is read-only because loading never writes. It must stay open until every
        // field has been copied, because all the setters below read from its cursor.
        gsGenericDataSource gdt = new gsGenericDataSource(null);
        gdt.setConnectionId("main");
        gdt.setIsReadOnly(true);
        gdt.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + sqlLiteral(kind) + "'");
        gdt.ActivateDataConnection();

        // With no row for this kind, the device counts as not configured and null is returned.
        if (gdt.GetCursor().getCursor().getCount() > 0) {
            INSERTA=true;
            // Only the first matching row is used. SaveDevice deletes earlier rows before
            // inserting, so normally there is just one.
            gdt.GetCursor().moveToFirst();

            // The connection-kind code comes from the "devices" table. If that table has no row
            // for this device_codigo, port stays 0 and that value is what gets classified below.
            Float port = 0F;
            gsGenericDataSource gdt1 = new gsGenericDataSource(null);
            gdt1.setConnectionId("dev");
            gdt1.setIsReadOnly(true);
            // The device_codigo value joins this kind's stored configuration to its entry in the
            // "devices" table.
            gdt1.setQuery("SELECT * FROM devices where device_codigo = '" + sqlLiteral(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_codigo"))) + "'");
            gdt1.ActivateDataConnection();

            if (gdt1.GetCursor().getCursor().getCount() > 0) {
                gdt1.GetCursor().moveToFirst();
                port = gdt1.GetCursor().getCursor().getFloat(gdt1.GetCursor().getCursor().getColumnIndex("device_port"));
            }

            // This second source is closed as soon as port is read, because nothing else is taken
            // from it.
            gdt1.CloseDataConnection();
            gdt1.Destroy();

            // A Bluetooth or USB device is dropped when the terminal reports no such hardware. For
            // example, port 2 classified as USB with psCommon.hasUsbPorts false gives null.
            if(pBasics.EnumFromConnectionKind(port.intValue()) == pEnum.DeviceConnectionKindEnum.Bluetooth && psCommon.hasBluetooth == false){
                INSERTA=false;
            }
            if(pBasics.EnumFromConnectionKind(port.intValue()) == pEnum.DeviceConnectionKindEnum.USB && psCommon.hasUsbPorts == false){
                INSERTA=false;
            }
            if(pBasics.EnumFromConnectionKind(port.intValue()) == pEnum.DeviceConnectionKindEnum.Internal && pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown){
                // Internal devices are kept even when the terminal model is unknown
            }
            // The region configuration can also switch the device off by its device_codigo. This
            // check runs regardless of the hardware checks above.
            if(gsRegionDeviceData.GetConfigBoolean( gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_codigo")))==false){
                INSERTA=false;
            }


            // The class code is compared case-insensitively. A code that matches none of the
            // branches leaves device null at the setter calls below.
            if (INSERTA) {
                if (pBasics.isEqualsIgnoreCase("PRT", devicekind)) {
                    device = new gsDevicePRT();
                }
                if (pBasics.isEqualsIgnoreCase("DRA", devicekind)) {
                    device = new gsDeviceDRA();
                }
                if (pBasics.isEqualsIgnoreCase("TEF", devicekind)) {
                    device = new gsDeviceTEF();
                }
                if (pBasics.isEqualsIgnoreCase("WAN", devicekind)) {
                    device = new gsDeviceWAN();
                }
                if (pBasics.isEqualsIgnoreCase("VFD", devicekind)) {
                    device = new gsDeviceVFD();
                }
                if (pBasics.isEqualsIgnoreCase("SCA", devicekind)) {
                    device = new gsDeviceSCA();
                }
                if (pBasics.isEqualsIgnoreCase("SCN", devicekind)) {
                    device = new gsDeviceSCN();
                }
                if (pBasics.isEqualsIgnoreCase("SCA", devicekind)) {
                    device = new gsDeviceSCA();
                }
                if (pBasics.isEqualsIgnoreCase("PRX", devicekind)) {
                    device = new gsDevicePRX();
                }
                if (pBasics.isEqualsIgnoreCase("VMA", devicekind)) {
                    device = new gsDeviceVMA();
                }

                // device_kind_codigo (the class code SaveDevice stored) sets the device's kind
                // enum, separately from the subclass that was chosen.
                device.setDeviceKind(pBasics.EnumFromDeviceKind(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_kind_codigo"))));
                // Here device_port is read from t0_Dispositivos as a string and stored as is,
                // unlike the numeric device_port taken from the "devices" table above.
                device.setPort(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_port")));
                // The speed column holds a plain baud number (SaveDevice writes it with
                // BaudFromEnum), and EnumFromBaud maps it back to the enum.
                device.setPortSpeed(pBasics.EnumFromBaud(gdt.GetCursor().getCursor().getInt(gdt.GetCursor().getCursor().getColumnIndex("device_speed"))));
                device.setDeviceName(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_codigo")));

                // Parity, data bits and stop bits are stored as the enums' int value() and turned
                // back into enums with the matching EnumFrom helpers.
                device.setPortParity(pBasics.EnumFromSerialPortParity(gdt.GetCursor().getCursor().getInt(gdt.GetCursor().getCursor().getColumnIndex("device_parity"))));
                device.setPortBits(pBasics.EnumFromSerialPortBits(gdt.GetCursor().getCursor().getInt(gdt.GetCursor().getCursor().getColumnIndex("device_bits"))));
                device.setPortStopBits(pBasics.EnumFromSerialPortStopBits(gdt.GetCursor().getCursor().getInt(gdt.GetCursor().getCursor().getColumnIndex("device_stopbits"))));

                // Only the exact string "S" means true. "N", any other text or NULL gives false.
                if (pBasics.isEquals(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_printcab")), "S")) {
                    device.setPrintCabecera(true);
                } else {
                    device.setPrintCabecera(false);
                }
                if (pBasics.isEquals(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_printpie")), "S")) {
                    device.setPrintPie(true);
                } else {
                    device.setPrintPie(false);
                }
                if (pBasics.isEquals(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_graphicmode")), "S")) {
                    device.setGraphicPrint(true);
                } else {
                    device.setGraphicPrint(false);
                }
                // A NULL width becomes 0 instead of whatever getInt would return for NULL.
                if (gdt.GetCursor().getCursor().isNull(gdt.GetCursor().getCursor().getColumnIndex("device_graphicwidth"))) {
                    device.setGraphicWidth(0);
                } else {
                    device.setGraphicWidth(gdt.GetCursor().getCursor().getInt(gdt.GetCursor().getCursor().getColumnIndex("device_graphicwidth")));
                }
                if (pBasics.isEquals(gdt.GetCursor().getCursor().getString(gdt.GetCursor().getCursor().getColumnIndex("device_bluetooth21")), "S")) {
                    device.setIsBluetooth21AndUp(true);
                } else {
                    device.setIsBluetooth21AndUp(false);
                }
                // The protocol is read as text and parsed. For example, "3" goes to
                // EnumFromSerialPortProtocol(3), while NULL or text such as "abc" (which throws
                // NumberFormatException) gives None.
                if (gdt.GetCursor().isNull("device_protocol")) {
                    device.setPortProtocol(pEnum.SerialPortProtocolEnum.None);
                } else {
                    String v = gdt.GetCursor().getString("device_protocol");
                    try{
                        int i = Integer.parseInt(v);
                        device.setPortProtocol(pBasics.EnumFromSerialPortProtocol(i));
                    }catch (Exception e){
                        device.setPortProtocol(pEnum.SerialPortProtocolEnum.None);
                    }
                }

                // NULL sets the status to false. Only "S" sets it to true, and any other value
                // leaves the status the new device already had.
                if (gdt.GetCursor().isNull("device_status")) {
                    device.setPortStatus(false);
                } else {
                    String v = gdt.GetCursor().getString("device_status");
                    try{
                        if (pBasics.isEquals(v, "S")) {
                            device.setPortStatus(true);
                        }
                    }
                    catch (Exception e) {
                        device.setPortStatus(false);
                    }
                }

                // The drawer flag follows the same rule as the status: NULL gives false, "S" gives
                // true, and any other value is left unchanged.
                if (gdt.GetCursor().isNull("device_drawer")) {
                    device.setPortDrawer(false);
                } else {
                    String v = gdt.GetCursor().getString("device_drawer");
                    try {
                        if (pBasics.isEquals(v, "S")) {
                            device.setPortDrawer(true);
                        }
                    }
                    catch (Exception e) {
                        device.setPortDrawer(false);
                    }
                }

                // Every field has now been read, so the main data source can be released.
                gdt.CloseDataConnection();
                gdt.Destroy();

                // A device whose connection kind could not be determined from its settings is
                // discarded, so callers get null rather than a half-usable object.
                if (device.getConnectionKind() == null) {
                    device = null;
                }

            } else {

                // The row exists but failed an availability check. The connection is still
                // released before returning null.
                gdt.CloseDataConnection();
                gdt.Destroy();
                device = null;
            }

        } else {
            // No configuration row exists for this kind.
            gdt.CloseDataConnection();
            gdt.Destroy();
            device = null;
        }
        return device;
    }

    /**
     * The kind and class codes here mirror the Load wrappers, so a saved device reloads into the
     * same slot and subclass.
     */
    public static void SaveDeviceWAN(gsDeviceWAN device){SaveDevice(device, "WAN", "WAN");}
    public static void SaveDeviceTEF(gsDeviceTEF device){SaveDevice(device, "TEF", "TEF");}
    public static void SaveDeviceDRA(gsDeviceDRA device){SaveDevice(device, "DRA", "DRA");}
    public static void SaveDeviceCO1(gsDevicePRT device){SaveDevice(device, "CO1", "PRT");}
    public static void SaveDeviceCO2(gsDevicePRT device){SaveDevice(device, "CO2", "PRT");}
    public static void SaveDeviceCO3(gsDevicePRT device){SaveDevice(device, "CO3", "PRT");}
    public static void SaveDeviceCO4(gsDevicePRT device){SaveDevice(device, "CO4", "PRT");}
    public static void SaveDeviceCO5(gsDevicePRT device){SaveDevice(device, "CO5", "PRT");}
    public static void SaveDeviceCO6(gsDevicePRT device){SaveDevice(device, "CO6", "PRT");}
    public static void SaveDevicePRT(gsDevicePRT device){SaveDevice(device, "PRT", "PRT");}
    public static void SaveDeviceVFD(gsDeviceVFD device){SaveDevice(device, "VFD", "VFD");}
    public static void SaveDeviceSCA(gsDeviceSCA device){SaveDevice(device, "SCA", "SCA");}
    public static void SaveDeviceSCN(gsDeviceSCN device){SaveDevice(device, "SCN", "SCN");}
    public static void SaveDevicePRX(gsDevicePRX device){SaveDevice(device, "PRX", "PRX");}
    public static void SaveDeviceVMA(gsDeviceVMA device){SaveDevice(device, "VMA", "VMA");}

    /**
     * Saving replaces rather than updates. Any rows for this kind are deleted and one new row is
     * inserted with every column filled.
     */
    private static void SaveDevice(gsBaseDevice device, String kind, String devicekind)
    {
        gsGenericDataSource gdt = new gsGenericDataSource(null);
        gdt.setConnectionId("main");
        // This query only tests whether rows already exist, so the delete below runs only when
        // there is something to remove.
        gdt.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + sqlLiteral(kind) + "'");
        gdt.ActivateDataConnection();

        if (gdt.GetCursor().getCursor().getCount() > 0) {
            // The delete binds kind as a parameter, so it is not escaped like the quoted queries.
            gdt.Delete("t0_Dispositivos", "device_kind = ?",new String[] {kind});
        }

        // The column names and encodings here must match what LoadDevice reads. A renamed column
        // or a changed "S"/"N" convention would make saved values load as defaults.
        ContentValues DR = new ContentValues();

        DR.put("device_kind", kind);
        DR.put("device_kind_codigo", devicekind);
        DR.put("device_codigo", device.getDeviceName());
        DR.put("device_port", device.getPort());
        // BaudFromEnum stores the numeric speed that LoadDevice passes back through EnumFromBaud.
        DR.put("device_speed", pBasics.BaudFromEnum(device.getPortSpeed()));
        DR.put("device_parity", device.getPortParity().value());
        DR.put("device_bits", device.getPortBits().value());
        DR.put("device_stopbits", device.getPortStopBits().value());

        // Booleans are written as "S"/"N" because LoadDevice treats only "S" as true.
        if (device.getPrintCabecera()) {
            DR.put("device_printcab", "S");
        } else {
            DR.put("device_printcab", "N");
        }
        if (device.getPrintPie()) {
            DR.put("device_printpie", "S");
        } else {
            DR.put("device_printpie", "N");
        }
        if (device.getGraphicPrint()) {
            DR.put("device_graphicmode", "S");
        } else {
            DR.put("device_graphicmode", "N");
        }
        // The width is stored as given. LoadDevice only maps a NULL column to 0, so a stored 0
        // stays 0.
        DR.put("device_graphicwidth", device.getGraphicWidth());

        if (device.getIsBluetooth21AndUp()) {
            DR.put("device_bluetooth21", "S");
        } else {
            DR.put("device_bluetooth21", "N");
        }

        // The protocol is stored as its int value. LoadDevice parses it from text, so it must stay
        // a plain integer for the round trip to work.
        DR.put("device_protocol", device.getPortProtocol().value());

        if (device.getPortStatus()) {
            DR.put("device_status", "S");
        } else {
            DR.put("device_status", "N");
        }

        if (device.getPortDrawer()) {
            DR.put("device_drawer", "S");
        } else {
            DR.put("device_drawer", "N");
        }

        // The insert is the last step, so the connection stays open from the delete until the new
        // row is written.
        gdt.Insert("t0_Dispositivos", DR);

        gdt.CloseDataConnection();
        gdt.Destroy();
    }

    /**
     * Removes every row for the given kind code. When no row exists it only opens and closes the
     * connection.
     */
    public static void DeleteDevice(String kind)
    {
        gsGenericDataSource gdt = new gsGenericDataSource ("local");
        gdt.setConnectionId("main");
        gdt.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + sqlLiteral(kind) + "'");
        gdt.ActivateDataConnection();

        if (gdt.GetCursor().getCursor().getCount() > 0) {
            gdt.Delete("t0_Dispositivos", "device_kind = ?",new String[] {kind});
        }

        gdt.CloseDataConnection();
        gdt.Destroy();
    }

    /**
     * Reports whether any device models are known for a kind code, so a kind counts as optional
     * only when its model list exists and has at least one entry. "NNO" is accepted here even
     * though this class has no load or save wrapper for it, and CO1 to CO6 share the PRT model
     * list.
     */
    public static Boolean IsDeviceOptionable(String kind)
    {
        // It stays null for any code not listed below, so unknown codes return false.
        gsDeviceModels GDM = null;
        if (pBasics.isEquals(kind, "VFD")) GDM = gsCore.DeviceModels_VFD;
        if (pBasics.isEquals(kind, "WAN")) GDM = gsCore.DeviceModels_WAND;
        if (pBasics.isEquals(kind, "TEF")) GDM = gsCore.DeviceModels_TEF;
        if (pBasics.isEquals(kind, "DRA")) GDM = gsCore.DeviceModels_CASHDRAWER;
        if (pBasics.isEquals(kind, "NNO")) GDM = gsCore.DeviceModels_NANO;
        if (pBasics.isEquals(kind, "PRT")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "CO1")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "CO2")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "CO3")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "CO4")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "CO5")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "CO6")) GDM = gsCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(kind, "PRX")) GDM = gsCore.DeviceModels_PROXIMITY;
        if (pBasics.isEquals(kind, "SCA")) GDM = gsCore.DeviceModels_SCALE;
        if (pBasics.isEquals(kind, "SCN")) GDM = gsCore.DeviceModels_SCANNER;
        if (pBasics.isEquals(kind, "VMA")) GDM = gsCore.DeviceModels_VMACHINE;

        // The checks run in order so that getModels() is never called on a null GDM, and size() is
        // never called on a null list.
        if (GDM == null) return false;
        if (GDM.getModels() == null) return false;
        if (GDM.getModels().size() <= 0) return false;
        return true;
    }

    /**
     * Each wrapper reports only whether a row exists for its kind. It can return true even when
     * LoadDevice would return null, for example when the device needs Bluetooth and the terminal
     * has none.
     */
    public static Boolean IsDeviceConfiguredWAN(){return IsDeviceConfigured("WAN");}
    public static Boolean IsDeviceConfiguredTEF(){return IsDeviceConfigured("TEF");}
    public static Boolean IsDeviceConfiguredDRA(){return IsDeviceConfigured("DRA");}

    public static Boolean IsDeviceConfiguredCO1(){return IsDeviceConfigured("CO1");}
    public static Boolean IsDeviceConfiguredCO2(){return IsDeviceConfigured("CO2");}
    public static Boolean IsDeviceConfiguredCO3(){return IsDeviceConfigured("CO3");}
    public static Boolean IsDeviceConfiguredCO4(){return IsDeviceConfigured("CO4");}
    public static Boolean IsDeviceConfiguredCO5(){return IsDeviceConfigured("CO5");}
    public static Boolean IsDeviceConfiguredCO6(){return IsDeviceConfigured("CO6");}
    public static Boolean IsDeviceConfiguredPRT(){return IsDeviceConfigured("PRT");}

    public static Boolean IsDeviceConfiguredVFD(){return IsDeviceConfigured("VFD");}
    public static Boolean IsDeviceConfiguredSCA(){return IsDeviceConfigured("SCA");}
    public static Boolean IsDeviceConfiguredSCN(){return IsDeviceConfigured("SCN");}
    public static Boolean IsDeviceConfiguredPRX(){return IsDeviceConfigured("PRX");}
    public static Boolean IsDeviceConfiguredVMA(){return IsDeviceConfigured("VMA");}


    /**
     * Returns true if at least one t0_Dispositivos row has this device_kind. The row's contents
     * and the availability checks in LoadDevice are not looked at.
     */
    private static Boolean IsDeviceConfigured(String kind)
    {
        Boolean retval = false;
        gsGenericDataSource gdt = new gsGenericDataSource(null);
        gdt.setConnectionId("main");
        gdt.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + sqlLiteral(kind) + "'");
        gdt.ActivateDataConnection();

        // Both branches close and destroy the data source before returning. Only retval differs
        // between them.
        if (gdt.GetCursor().getCursor().getCount() > 0) {
            retval = true;
            gdt.CloseDataConnection();
            gdt.Destroy();
        } else {
            retval = false;
            gdt.CloseDataConnection();
            gdt.Destroy();
        }
        return retval;
    }

}
