package com.zenvatix.siobase.common;

/**
 * All checks are fixed: activations succeed, the pay period is always current, and there are no
 * grace days.
 */
public class pLicenses {
    private static final String baseURL = "http://licenses.example/";

    public static boolean fetchNewLicenseActivations() {
        return true;
    }

    //---- Define si estamos dentro de fecha de pago
    public static boolean isInPayPeriod() {
        return true;
    }

    //---- Periodo de gracia en dias tras la fecha de pago
    public static int gracePeriodDays() {
        return 0;
    }

}
