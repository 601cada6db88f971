package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pBasics;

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
        return gsRegionData.readFirst("dev", "SELECT VALOR FROM t0_DevicesByRegion WHERE REGION = ? AND DISPOSITIVO = ?", new String[]{Region, Dispositivo});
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
