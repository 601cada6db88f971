/*
 * Exposes four license checks as plain text answers. Each passes its arguments to cLicenseManager
 * and maps true to "OK" and false to "NOOK", with no quotes or trailing newline.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class fCli {

    public String IsCliLicensePragmaSuitable (String PRAGMA){
        boolean RESULTADO = cLicenseManager.isCliPragmaSuitable(PRAGMA);
        return ((RESULTADO)? "OK":"NOOK");
    }

    public String IsCliLicenseOK (String PRAGMA, String HWID){
        boolean RESULTADO = cLicenseManager.getLicenseCliByHWID(PRAGMA, HWID);
        return ((RESULTADO)? "OK":"NOOK");
    }

    public String IsFreeCliLicense (String PRAGMA){
        boolean RESULTADO = cLicenseManager.getIsFreeCliLicense(PRAGMA);
        return ((RESULTADO)? "OK":"NOOK");
    }

    public String SetCliLicense (String PRAGMA, String HWID){
        boolean RESULTADO = cLicenseManager.setCliLicenseHWID(PRAGMA, HWID);
        return ((RESULTADO)? "OK":"NOOK");
    }
}
