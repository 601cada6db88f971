/*
 * Holds mutable static server base URLs and service account credentials; cJsonIdentity reads SRV1,
 * UsrSrv1 and PwdSrv1 to build its login request.
 */
package com.zenvatix.siobase.jsonlicense;

public class cServers {

    public static String SRV1 = "http://licenses.example/cloud/public/rest/";
    public static String SRV2 = "";

    public static String UsrSrv1="service@licensing.example";
    public static String UsrSrv2="service@licensing.example";
    public static String PwdSrv1="PASSWORD_PLACEHOLDER";
    public static String PwdSrv2="PASSWORD_PLACEHOLDER";
}
