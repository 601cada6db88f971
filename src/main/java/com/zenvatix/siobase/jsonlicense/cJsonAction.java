/*
 * Builds license requests for a remote server, sends them on a background thread and turns the
 * replies into result codes for a listener. A caller fills a cInfo, sets theContext and an
 * OnTaskCompleted listener, then runs the task. doInBackground stores the cInfo in the shared
 * field information, picks a JSON builder by operation, Base64-encodes the JSON into the request
 * URL and calls RestClient.doGet. onPostExecute reads the same field, decodes the reply's Base64
 * "data" payload into cStructs.Data and maps its respondCode to a ResultCode. Static helpers read
 * fixed character positions of a 19-character license code, and another parses tag-delimited
 * activation text.
 */
package com.zenvatix.siobase.jsonlicense;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the first cInfo passed to execute is used; progress values are never published, and the
 * result is either the raw reply from RestClient.doGet or, for LicenseKind, a LicenseKind enum
 * value.
 */
public class cJsonAction extends AsyncTask<cJsonAction.cInfo, Object, Object> {

    /**
     * Created in onPreExecute only when theContext is set, so onPostExecute checks it for null
     * before cancelling.
     */
    private ProgressDialog dialog;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
     * UI-thread callback sees the value set on the worker thread.
     */
    protected cInfo information;
    /**
     * Must be assigned before execute() for the progress dialog to appear; a null context just
     * skips the dialog.
     */
    public Context theContext;

    /**
     * Every outcome, including failures, goes through this listener; when it is null, results are
     * silently dropped.
     */
    public OnTaskCompleted onTaskCompleted = null;

    public void setOnTaskCompleted(OnTaskCompleted listener) {
        this.onTaskCompleted = listener;
    }

    /**
     * Runs on the UI thread before doInBackground and shows an indeterminate dialog whose title
     * and message come from cCommon language strings.
     */
    @Override
    protected void onPreExecute() {
        if (theContext != null) {
            dialog = ProgressDialog.show(theContext,
                    cCommon.getMasterLanguageString("Conectando"),
                    cCommon.getMasterLanguageString("SIODROIDMASTERSERVER")
                    , true);
        }
    }

    /**
     * Positional arguments must be in the order the matching builder reads them. An operation with
     * no case here leaves info as "", which encodes to an empty string and still produces a
     * request. Returns null only when UTF-8 is unsupported, and callers then skip the request.
     */
    private String generateRawData(String... infoIN) {
        try {
            String info = "";
            switch (information.operation) {
                case PrefetchLicense:
                    info = getJsonDataPrefetch(infoIN);
                    break;
                case FetchLicense:
                    info = getJsonDataFetch(infoIN);
                    break;
                case PrefetchUpdate:
                    info = getJsonDataActPrefetch(infoIN);
                    break;
                case FetchUpdate:
                    info = getJsonDataActFetch(infoIN);
                    break;

                case GetBoardLicense:
                    info = getJsonDataGetBoardLicense(infoIN);
                    break;

                case SetBoardLicense:
                    info = getJsonDataSetBoardLicense(infoIN);
                    break;
            }

            // getBytes never returns null, so the null check below always passes.
            byte[] data = info.getBytes("UTF-8");
            String base64 = "";
            if (data != null)
                base64 = Base64.encodeToString(data, Base64.DEFAULT);
            // the encoded data goes into a URL path, so line breaks are stripped
            base64 = base64.replace("\n", "");
            return base64;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so any null cInfo field is left out of the
     * payload instead of being sent as null. A JSONException is printed and whatever keys were
     * added so far are still returned.
     */
    private String getJsonDataPrefetch(String... infoIN) {
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", infoIN[0]);
            data.put("license", infoIN[1]);
            data.put("hardwareKey", infoIN[2]);
            // When the device is motherboard based, the board id from motherbordDevice is added as
            // "serial"; the board-license builders take serial from the caller instead.
            if (pBasics.isMotherboardBased())
                data.put("serial", com.zenvatix.compliant.chdroid.motherbordDevice.GetBoardIdStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Same as the prefetch payload plus the activation code in the fourth argument.
     */
    private String getJsonDataFetch(String... infoIN) {
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", infoIN[0]);
            data.put("license", infoIN[1]);
            data.put("hardwareKey", infoIN[2]);
            data.put("activationCode", infoIN[3]);
            if (pBasics.isMotherboardBased())
                data.put("serial", com.zenvatix.compliant.chdroid.motherbordDevice.GetBoardIdStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Update requests insert oldLicense as the third argument, which shifts hardwareKey to index
     * 3.
     */
    private String getJsonDataActPrefetch(String... infoIN) {
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", infoIN[0]);
            data.put("license", infoIN[1]);
            data.put("oldLicense", infoIN[2]);
            data.put("hardwareKey", infoIN[3]);
            if (pBasics.isMotherboardBased())
                data.put("serial", com.zenvatix.compliant.chdroid.motherbordDevice.GetBoardIdStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Five positional arguments, with the activation code last, matching the order doInBackground
     * passes for FetchUpdate.
     */
    private String getJsonDataActFetch(String... infoIN) {
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", infoIN[0]);
            data.put("license", infoIN[1]);
            data.put("oldLicense", infoIN[2]);
            data.put("hardwareKey", infoIN[3]);
            data.put("activationCode", infoIN[4]);
            if (pBasics.isMotherboardBased())
                data.put("serial", com.zenvatix.compliant.chdroid.motherbordDevice.GetBoardIdStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Board payloads carry manufacturer, machine and the caller's motherboard serial; the local
     * board id is not consulted here.
     */
    private String getJsonDataGetBoardLicense(String... infoIN) {
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", infoIN[0]);
            data.put("manufacturer", infoIN[1]);
            data.put("machine", infoIN[2]);
            data.put("serial", infoIN[3]);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Same keys as the get-board payload, plus the license to assign as the fifth argument.
     */
    private String getJsonDataSetBoardLicense(String... infoIN) {
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", infoIN[0]);
            data.put("manufacturer", infoIN[1]);
            data.put("machine", infoIN[2]);
            data.put("serial", infoIN[3]);
            data.put("license", infoIN[4]);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }


    /**
     * Each network case encodes its payload and appends it as the last segment of a path under
     * cServers.SRV1. Any operation without a case, and a null cInfo, leave objresult null, which
     * onPostExecute reports as Error.
     */
    @Override
    protected Object doInBackground(cInfo... info) {
        // Saved before the switch so that onPostExecute can branch on the same operation.
        information = info[0];
        Object objresult = null;
        if (information != null)
            switch (information.operation) {
                case PrefetchLicense: {
                    String data = generateRawData(information.loginCode, information.license, information.hKey);
                    if (data != null)
                        objresult = RestClient.doGet(cServers.SRV1 + "license/prefetchLicense/" + data);
                }
                break;

                case FetchLicense: {
                    String data = generateRawData(information.loginCode, information.license, information.hKey, information.activation);
                    if (data != null)
                        objresult = RestClient.doGet(cServers.SRV1 + "license/fetchLicense/" + data);
                }
                break;

                case PrefetchUpdate: {
                    String data = generateRawData(information.loginCode, information.license, information.oldLicense, information.hKey);
                    if (data != null)
                        objresult = RestClient.doGet(cServers.SRV1 + "license/prefetchLicenseAct/" + data);
                }
                break;

                case FetchUpdate: {
                    String data = generateRawData(information.loginCode, information.license, information.oldLicense, information.hKey, information.activation);
                    if (data != null)
                        objresult = RestClient.doGet(cServers.SRV1 + "license/fetchLicenseAct/" + data);
                }
                break;

                case GetBoardLicense: {
                    String data = generateRawData(information.loginCode, information.manufacturer, information.machine, information.motherboardSerial);
                    if (data != null)
                        objresult = RestClient.doGet(cServers.SRV1 + "manufacturer/getBoardLicense/" + data);
                }
                break;

                case SetBoardLicense: {
                    String data = generateRawData(information.loginCode, information.manufacturer, information.machine, information.motherboardSerial, information.license);
                    if (data != null)
                        objresult = RestClient.doGet(cServers.SRV1 + "manufacturer/setBoardLicense/" + data);
                }
                break;

                // Needs no network call; the kind is derived locally from the license string.
                case LicenseKind:
                    objresult = getLicenseKind(information.license);
                    break;
            }
        return objresult;
    }

    /**
     * Runs on the UI thread. For network operations a null or empty reply gives Error, the text
     * "IOERROR" gives Timeout, and an undecodable reply gives Error with a null result.
     */
    @Override
    protected void onPostExecute(Object objresult) {
        // Closes the progress dialog before any listener runs, whatever the outcome.
        if (dialog != null) dialog.cancel();

        if (information != null) {
            switch (information.operation) {
                case LicenseKind: {
                    // Reported as Successful even when getLicenseKind returned Unkknown or Other.
                    if (onTaskCompleted != null)
                        onTaskCompleted.TaskCompleted(information, ResultCode.Successful, objresult);
                }
                break;

                default: {
                    // Every non-LicenseKind operation reaches this cast, because doInBackground
                    // only stores a non-String result for LicenseKind.
                    String result = (String) objresult;
                    if (pBasics.isNotNullAndEmpty(result)) {
                        // An exact match on this marker is treated as a network timeout rather
                        // than a server reply.
                        if (pBasics.isEquals("IOERROR", result)) {
                            if (onTaskCompleted != null)
                                onTaskCompleted.TaskCompleted(information, ResultCode.Timeout, null);
                        } else {
                            cStructs.Data respond = null;
                            try {
                                // The reply is an outer JSON object whose "data" field is Base64
                                // text; decoded as UTF-8, that text is a second JSON document,
                                // which Gson maps onto cStructs.Data.
                                JSONObject json = new JSONObject(result);
                                String serialization = (String) json.get("data");
                                byte[] result64 = Base64.decode(serialization, Base64.DEFAULT);
                                String dataSerializate = new String(result64, "UTF-8");
                                GsonBuilder gsonb = new GsonBuilder();
                                Gson gson = gsonb.create();
                                // The inner text is parsed as JSON before Gson sees it, so
                                // malformed inner text throws here, lands in the empty catch and
                                // leaves respond null.
                                json = new JSONObject(dataSerializate);
                                respond = gson.fromJson(json.toString(), cStructs.Data.class);
                            } catch (Exception ignored) {
                            }

                            // A null respond means parsing failed somewhere and is reported as
                            // Error with no result object.
                            if (onTaskCompleted != null) {
                                if (respond == null)
                                    onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
                                else {

                                    // The chain matches respondCode as strings, so a numeric or
                                    // differently spaced value does not match. 505 and 519 both
                                    // give ErrorLimitActivations, 511 and 513 both give
                                    // ErrorLicenseBlocked, and any unlisted code falls through to
                                    // InvalidUsrPwd with the parsed respond still passed on.
                                    if (pBasics.isEquals(respond.respondCode, "200"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.Successful, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "500"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.Error, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "503"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLogin, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "504"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLicense, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "505"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLimitActivations, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "506"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationReady, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "507"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNotAllowed, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "508"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoUpgradeable, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "509"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivation, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "510"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorAlreadyLicensed, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "511"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseBlocked, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "512"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseUpdated, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "513"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseBlocked, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "514"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorDifferentHardwareKey, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "515"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLoginCode, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "516"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoHardwareKey, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "517"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationCode, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "518"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationCodeValid, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "519"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLimitActivations, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "520"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorMissOldLicense, respond);

                                    else if (pBasics.isEquals(respond.respondCode, "521"))
                                        onTaskCompleted.TaskCompleted(information, ResultCode.ErrorOldLicenseAlreadyUpgraded, respond);

                                    else onTaskCompleted.TaskCompleted(information, ResultCode.InvalidUsrPwd, respond);
                                }
                            }
                        }
                    } else if (onTaskCompleted != null)
                        onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
                }
                break;
            }
        } else if (onTaskCompleted != null)
            onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
    }

    /**
     * As a non-static inner class, an instance has to be created through an existing cJsonAction
     * instance. Which fields must be set depends on operation; the builders read only the ones
     * they use.
     */
    public class cInfo {
        public String loginCode;
        public String license;
        public String machine;
        public String hKey;
        public String activation;
        public String manufacturer;
        public String motherboardSerial;
        public String oldLicense;
        public LicenseOperation operation;
    }

    /**
     * Codes the listener receives; the mapping in onPostExecute uses all of them except
     * ErrorDemoNotReady.
     */
    public enum ResultCode {
        Successful,
        InvalidUsrPwd,
        Timeout,
        Error,
        ErrorLimitActivations,
        ErrorNoLogin,
        ErrorNoLicense,
        ErrorNoActivationReady,
        ErrorNotAllowed,
        ErrorNoUpgradeable,
        ErrorNoActivation,
        ErrorAlreadyLicensed,
        ErrorLicenseBlocked,
        ErrorLicenseUpdated,
        ErrorDemoNotReady,
        ErrorDifferentHardwareKey,
        ErrorNoLoginCode,
        ErrorNoHardwareKey,
        ErrorNoActivationCode,
        ErrorNoActivationCodeValid,
        ErrorMissOldLicense,
        ErrorOldLicenseAlreadyUpgraded,
    }

    /**
     * Drives both the payload builder in generateRawData and the URL chosen in doInBackground;
     * UninstallLicense has no case in either.
     */
    public enum LicenseOperation {
        LicenseKind,
        PrefetchLicense,
        FetchLicense,
        UninstallLicense,
        PrefetchUpdate,
        FetchUpdate,
        GetBoardLicense,
        SetBoardLicense
    }

    /**
     * Values returned by getLicensePersistence for the single digit at index 5 of a license code.
     */
    public enum LicensePersistence {
        SAAS,
        FINAL,
        DEMO,
        INICIAL,
        EXPIRATION,
        Unkknown
    }

    public enum LicenseKind {
        SiodroidCli,
        SiodroidPro,
        SiodroidOne,
        SiodroidServer,
        SiodroidKioskPro,
        SiodroidKioskServer,
        SiodroidMenu,
        Other,
        Unkknown
    }

    public enum LicenseKindExtended {
        SiodroidCli,
        SiodroidPro,
        SiodroidOne,
        SiodroidServer,
        SiodroidKioskPro,
        SiodroidKioskServer,
        SiodroidMenu,
        Other,
        Unkknown,
        SiodroidOneToPro,
        SiodroidProToServer,
        SiodroidOneToServer,
        SiodroidServer3,
        SiodroidServer6
    }


    /**
     * A blank or null code, or one whose trimmed length is not 19, returns Unkknown before any
     * parsing.
     */
    public static LicensePersistence getLicensePersistence(String licenseCode) {
        LicensePersistence rr = LicensePersistence.Unkknown;

        if (!pBasics.isNotNullAndEmpty(licenseCode)) return rr;
        licenseCode = licenseCode.trim();
        if (licenseCode.length() != 19) return rr;

        String INTERCODE;
        try {
            // Reads exactly the one character at index 5. For example, a 19-character code whose
            // sixth character is '4' gives DEMO; a non-digit there throws NumberFormatException
            // and the catch returns Unkknown.
            INTERCODE = licenseCode.substring(5, 6);
            int code = Integer.valueOf(INTERCODE);
            if (code == 2) {
                rr = LicensePersistence.SAAS;
            } else if (code == 3) {
                rr = LicensePersistence.FINAL;
            } else if (code == 4) {
                rr = LicensePersistence.DEMO;
            } else if (code == 5) {
                rr = LicensePersistence.INICIAL;
            } else if (code == 6) {
                rr = LicensePersistence.EXPIRATION;
            } else {
                rr = LicensePersistence.Unkknown;
            }
            return rr;
        } catch (Exception ex) {
            return LicensePersistence.Unkknown;
        }
    }


    /**
     * Uses the same length gate as getLicensePersistence but reads the three characters at indexes
     * 6 to 8.
     */
    public static LicenseKind getLicenseKind(String licenseCode) {
        LicenseKind rr = LicenseKind.Unkknown;

        if (!pBasics.isNotNullAndEmpty(licenseCode)) return rr;
        licenseCode = licenseCode.trim();
        if (licenseCode.length() != 19) return rr;

        String INTERCODE;
        try {
            // Integer.valueOf accepts a sign, so "+12" parses as 12 and falls to Other. For
            // example, characters "606" at indexes 6 to 8 give SiodroidServer here and
            // SiodroidOneToServer in getLicenseKindExtended.
            INTERCODE = licenseCode.substring(6, 9);
            int code = Integer.valueOf(INTERCODE);
            if (code == 512) {
                rr = LicenseKind.SiodroidOne;
            } else if (code == 602 || code == 603 || code == 606 || code == 607 || code == 608) {
                rr = LicenseKind.SiodroidServer;
            } else if (code == 702) {
                rr = LicenseKind.SiodroidCli;
            } else if (code == 511 || code == 605) {
                rr = LicenseKind.SiodroidPro;
            } else {
                rr = LicenseKind.Other;
            }
            return rr;
        } catch (Exception ex) {
            return LicenseKind.Unkknown;
        }
    }

    /**
     * Splits the codes that getLicenseKind groups together: 603, 606, 607 and 608 each get their
     * own value instead of a shared server kind, and 605 becomes SiodroidOneToPro instead of
     * SiodroidPro.
     */
    public static LicenseKindExtended getLicenseKindExtended(String licenseCode) {
        LicenseKindExtended rr = LicenseKindExtended.Unkknown;

        if (!pBasics.isNotNullAndEmpty(licenseCode)) return rr;
        licenseCode = licenseCode.trim();
        if (licenseCode.length() != 19) return rr;

        String INTERCODE;
        try {
            INTERCODE = licenseCode.substring(6, 9);
            int code = Integer.valueOf(INTERCODE);
            if (code == 511) {
                rr = LicenseKindExtended.SiodroidPro;
            } else if (code == 512) {
                rr = LicenseKindExtended.SiodroidOne;
            } else if (code == 602) {
                rr = LicenseKindExtended.SiodroidServer;
            } else if (code == 702) {
                rr = LicenseKindExtended.SiodroidCli;
            } else if (code == 603) {
                rr = LicenseKindExtended.SiodroidProToServer;
            } else if (code == 605) {
                rr = LicenseKindExtended.SiodroidOneToPro;
            } else if (code == 606) {
                rr = LicenseKindExtended.SiodroidOneToServer;
            } else if (code == 607) {
                rr = LicenseKindExtended.SiodroidServer3;
            } else if (code == 608) {
                rr = LicenseKindExtended.SiodroidServer6;
            } else {
                rr = LicenseKindExtended.Other;
            }
            return rr;
        } catch (Exception ex) {
            return LicenseKindExtended.Unkknown;
        }
    }

    /**
     * The brand is the first four characters of the trimmed code; null is returned for blank input
     * or any length other than 19.
     */
    public static String getLicenseBrand(String licenseCode) {
        //cada licencia puede ser de diferente marca y so se ha de saber si es adecuada o no
        String rr = null;

        if (!pBasics.isNotNullAndEmpty(licenseCode)) return rr;
        licenseCode = licenseCode.trim();
        if (licenseCode.length() != 19) return rr;

        // For example, a trimmed 19-character code returns its characters at indexes 0 to 3, and
        // the rest of the code is ignored.
        rr = licenseCode.substring(0, 4);
        return rr;
    }

    /**
     * rr starts false and only two paths set it true, both depending on the shared
     * psCommon.currentPragma. The first two brands compared leave rr false.
     */
    public static boolean isBrandSuitable(String brand) {
        boolean rr = false;
        if (pBasics.isEquals("CROV", brand)) {
            //siodroid normal
        } else if (pBasics.isEquals("NPOS", brand)) {
            //nposbar
        } else {
            if (pBasics.isEquals("MYNT", brand)) {
                if (psCommon.currentPragma.PRAGMAKIND == com.zenvatix.siobase.common.pPragma.pragmaKindEnum.posx_beta ||
                        psCommon.currentPragma.PRAGMAKIND == com.zenvatix.siobase.common.pPragma.pragmaKindEnum.posx_market) {
                    rr = true;
                }
            } else {
                if (psCommon.currentPragma.PRAGMAKIND == com.zenvatix.siobase.common.pPragma.pragmaKindEnum.posx_beta ||
                        psCommon.currentPragma.PRAGMAKIND == com.zenvatix.siobase.common.pPragma.pragmaKindEnum.posx_market) {
                } else {
                    rr = true;
                }
            }
        }
        return rr;
    }


    //Inside Public classes

    public static ParseActivationKey getActivation(String wsResult) {
        // Any exception thrown while parsing, such as null input or a missing closing tag, is
        // swallowed and null is returned instead.
        ParseActivationKey rr = null;
        try {
            rr = new ParseActivationKey(wsResult);
        } catch (Exception ignored) {
        }
        return rr;
    }

    /**
     * Holds the text found between each <tag> and </tag> pair in the reply, with one field per tag
     * name.
     */
    public static class ParseActivationKey {
        public String status;
        public String license;
        public String hardwareKey;
        public String since;
        public String until;
        public String generated;

        public ParseActivationKey(String wsResult) {
            // An anonymous ArrayList subclass whose instance initializer adds the six tag names,
            // and the loop below walks them in this order.
            ArrayList<String> alTag = new ArrayList<String>() {
                {
                    add("status");
                    add("license");
                    add("hardwareKey");
                    add("since");
                    add("until");
                    add("generated");
                }
            };

            int todo = alTag.size();
            String TAG_INI = "";
            String TAG_FIN = "";
            int ini = 0;
            int fin = 0;

            String result = wsResult;
            for (int i = 0; i < todo; i++) {
                TAG_INI = "<" + alTag.get(i) + ">";
                TAG_FIN = "</" + alTag.get(i) + ">";
                // Each search runs from the start of the whole string, so only the first
                // occurrence of each tag is read. For "<since>X</since>", ini is the index of
                // "<since>" plus 7 and fin is the index of "</since>", giving "X". A missing
                // closing tag makes fin -1, and substring then throws.
                ini = result.indexOf(TAG_INI) + TAG_INI.length();
                fin = result.indexOf(TAG_FIN);
                // Each tag name matches exactly one of these checks, so each pass of the loop sets
                // a single field.
                if (pBasics.isEquals(alTag.get(i), "status")) {
                    status = result.substring(ini, fin);
                }
                if (pBasics.isEquals(alTag.get(i), "license")) {
                    license = result.substring(ini, fin);
                }
                if (pBasics.isEquals(alTag.get(i), "hardwareKey")) {
                    hardwareKey = result.substring(ini, fin);
                }
                if (pBasics.isEquals(alTag.get(i), "since")) {
                    since = result.substring(ini, fin);
                }
                if (pBasics.isEquals(alTag.get(i), "until")) {
                    until = result.substring(ini, fin);
                }
                if (pBasics.isEquals(alTag.get(i), "generated")) {
                    generated = result.substring(ini, fin);
                }
            }
        }
    }


    //INTERFACES

    public interface OnTaskCompleted {
        /**
         * Called on the UI thread from onPostExecute; info is the cInfo the task ran with, and
         * result is a cStructs.Data, a LicenseKind, or null depending on the operation and
         * outcome.
         */
        void TaskCompleted(cInfo info, ResultCode resultCode, Object result);
    }


}
