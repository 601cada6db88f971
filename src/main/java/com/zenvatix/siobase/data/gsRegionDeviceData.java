package com.zenvatix.siobase.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

/**
 * Dispositivos por región: whether a device model may be offered in the selected region
 * (gsRegionData.getSelectedRegion). Read from t0_DevicesByRegion (REGION, DISPOSITIVO, VALOR) on
 * the "dev" connection: a row with VALOR = 'N' for the region (or for '*', when the region has no
 * row of its own) hides the device; without such a row it is allowed.
 */
public class gsRegionDeviceData {

    static ArrayList<Pair> Pairs = new ArrayList<Pair>();

    /**
     * VALOR of the row for this region, or null when there is none (or no such table).
     */
    static private String readValue(String Region, String Dispositivo) {

        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setConnectionId("dev");
        dt.ActivateDataConnection();

        String valor = null;
        if (dt.ConnectionStuff != null && dt.ConnectionStuff.Database != null) {
            Cursor C = null;
            try {
                C = dt.ConnectionStuff.Database.rawQuery("SELECT VALOR FROM t0_DevicesByRegion WHERE REGION = ? AND DISPOSITIVO = ?", new String[]{Region, Dispositivo});
                if (C.moveToFirst())
                    valor = C.getString(0);
            } catch (SQLiteException e) {
                valor = null;
            } finally {
                if (C != null) C.close();
            }
        }

        dt.CloseDataConnection();
        dt.Destroy();

        return valor;
    }

    static private String GetConfig(String Region, String Dispositivo) {

        for (Pair P : Pairs)
            if (pBasics.isEquals(P.Region, Region) && pBasics.isEquals(P.Dispositivo, Dispositivo))
                return P.Valor;

        String valor = readValue(Region, Dispositivo);
        if (valor == null)
            valor = readValue("*", Dispositivo);
        if (valor == null)
            valor = "";

        Pair np = new Pair();
        np.Region = Region;
        np.Dispositivo = Dispositivo;
        np.Valor = valor;
        Pairs.add(np);

        return valor;
    }

    /**
     * @param Dispositivo device model code (device_codigo)
     * @return false when the selected region hides this device
     */
    static public boolean GetConfigBoolean(String Dispositivo) {
        return !pBasics.isEquals(GetConfig(gsRegionData.getSelectedRegion(), Dispositivo), "N");
    }

    static class Pair {
        public String Region;
        public String Dispositivo;
        public String Valor;
    }
}
