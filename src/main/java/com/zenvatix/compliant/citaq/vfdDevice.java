/*
 * Drives a customer-facing secondary display through the DSKernel client. It keeps the display's
 * size and layout mode, loads layout settings from shared preferences, and turns sale lines and
 * payment totals into text packets, JSON ticket views, or file-backed image, video and slide
 * commands. Every send first goes through initSDK, which lazily creates one static kernel shared
 * by all instances and reports the connection state to a callback; the specific show method then
 * builds and sends its packet. Results come back through ICurrentOperationCallback, and most
 * public flows move to the main looper before showing an error message or reporting success. On
 * fourteen inches, lines build up in a static CustomTicketView keyed by ticket number, and a
 * temporary forced layout is undone by a static timer that later calls InitializeDevice.
 */
package com.zenvatix.compliant.citaq;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.citaq.ds.data.DataModel;
import com.zenvatix.compliant.citaq.ds.data.UPacketFactory;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

/**
 * One instance holds one display configuration, but the kernel, receive callback, ticket view,
 * ticket number and restore timer are static. Two instances with different settings therefore
 * still drive the same display and share the same running ticket.
 */
@SuppressWarnings("deprecation")
public class vfdDevice {

    /**
     * Layout settings, either read from preferences or supplied by the caller. The one-argument
     * constructor leaves this null, yet InitializeDevice, ShowSaleLine, ShowPayment and the
     * custom-text show methods all dereference it, so it has to be set through reloadFromDB or
     * setExtendedParams before those are used.
     */
    protected ExtendedParams mExtendedParams;
    /**
     * Single kernel client shared by every instance. It is created by the first initSDK call and
     * set back to null by the disconnect callback, so the call after a disconnect builds a new
     * client and registers a new listener.
     */
    private static DSKernel mDSKernel = null;
    /**
     * Raw output stream used only by sendCommand; while it is null that method writes nothing.
     */
    private OutputStream OST;
    /**
     * These defaults (seven inches, single image full screen) are what the one-argument
     * constructor keeps; the other constructors overwrite both.
     */
    private MonitorSize mMonitorSize = MonitorSize.seveninch;
    private MonitorMode mMonitorMode = MonitorMode.singleimagefullscreen;
    private Context context;
    /**
     * Set by open and cleared by close. It gates only sendCommand and sendSetPosition; the
     * kernel-based show methods connect through initSDK whatever this flag says.
     */
    private boolean opened = false;
    /**
     * Device code given by the caller. The constructors map "VFD00015" to seven inches, "VFD00016"
     * to fourteen inches and any other value, null included, to unknown.
     */
    private String codigodevice;

    /**
     * Minimal constructor: only the context is kept, and mExtendedParams stays null until
     * reloadFromDB or setExtendedParams fills it.
     */
    public vfdDevice(Context context) {
        mExtendedParams = null;
        this.context = context;
    }

    /**
     * Reads stored settings before deriving the mode, so the mode comes from the saved Mode
     * string; for example a saved "6" gives bothvideoandcustomtext. With nothing saved, the
     * defaults give Mode "1" and therefore singleimagefullscreen.
     */
    public vfdDevice(Context context, String codigodevice) {
        mExtendedParams = null;
        this.context = context;
        this.codigodevice = codigodevice;

        if (pBasics.isEquals("VFD00015", codigodevice)) {
            mMonitorSize = MonitorSize.seveninch;
        } else if (pBasics.isEquals("VFD00016", codigodevice)) {
            mMonitorSize = MonitorSize.fourteeninch;
        } else {
            mMonitorSize = MonitorSize.unknown;
        }
        // Has to run before the next statement, which dereferences mExtendedParams to pick the
        // mode.
        readDataFromDB();
        mMonitorMode = GetModeForValue(mExtendedParams.Mode);
    }

    /**
     * Uses the caller's settings as given and never touches preferences, which is how
     * showSelfCheck can try out unsaved settings. A null extendedparams throws at the mode lookup,
     * before mExtendedParams is assigned.
     */
    public vfdDevice(Context context, String codigodevice, ExtendedParams extendedparams) {
        mExtendedParams = null;
        this.context = context;
        this.codigodevice = codigodevice;

        if (pBasics.isEquals("VFD00015", codigodevice)) {
            mMonitorSize = MonitorSize.seveninch;
        } else if (pBasics.isEquals("VFD00016", codigodevice)) {
            mMonitorSize = MonitorSize.fourteeninch;
        } else {
            mMonitorSize = MonitorSize.unknown;
        }

        // The mode is read from the argument rather than from the field, because the field is
        // still null at this point.
        mMonitorMode = GetModeForValue(extendedparams.Mode);
        mExtendedParams = extendedparams;
    }

    public MonitorSize GetMonitorSize() {
        return mMonitorSize;
    }

    public void SetMonitorSize(MonitorSize value) {
        mMonitorSize = value;
    }

    public MonitorMode GetMonitorMode() {
        return mMonitorMode;
    }

    /**
     * Changes only the in-memory mode that ShowSaleLine and ShowPayment route on. InitializeDevice
     * still reads the stored Mode string, and nothing here writes back to preferences.
     */
    public void SetMonitorMode(MonitorMode value) {
        mMonitorMode = value;
    }

    /**
     * Convenience overload for the current size. A size changed with SetMonitorMode or
     * SetMonitorSize is reflected at once, because nothing is cached.
     */
    public MonitorMode[] GetAllowedModes() {
        return GetAllowedModes(GetMonitorSize());
    }

    /**
     * Seven inches allows three simple modes. Fourteen inches allows seven modes (custom text, the
     * three media-plus-text layouts and the three full-screen media modes), with
     * singleimagefullscreen appearing in both lists. A null size throws NullPointerException at
     * the switch.
     */
    public MonitorMode[] GetAllowedModes(MonitorSize monitorsize) {
        // Left empty for unknown, so a mode picker built from the result simply has no entries to
        // offer.
        MonitorMode[] result = new MonitorMode[0];
        switch (monitorsize) {
            case seveninch:
                result = new MonitorMode[]{
                        MonitorMode.singleimagefullscreen,
                        MonitorMode.simpletextfullscreen,
                        MonitorMode.bothimageandtext
                };
                break;
            case fourteeninch:
                result = new MonitorMode[]{
                        MonitorMode.customtextfullscreen,
                        MonitorMode.bothimageandcustomtext,
                        MonitorMode.bothslideandcustomtext,
                        MonitorMode.bothvideoandcustomtext,
                        MonitorMode.singleimagefullscreen,
                        MonitorMode.videofullscreen,
                        MonitorMode.slidefullscreen

                };
                break;
        }

        return result;
    }

    public ExtendedParams getExtendedParams() {
        return mExtendedParams;
    }

    /**
     * Replaces the settings in memory only. mMonitorMode is not re-derived from the new Mode
     * string; the two stay apart until SetMonitorMode is called.
     */
    public void setExtendedParams(ExtendedParams extendedParams) {
        this.mExtendedParams = extendedParams;
    }

    public String GetCaptionForMode() {
        return GetCaptionForMode(GetMonitorMode());
    }

    /**
     * Maps each mode to a caption key. Every constant has a case, so a non-null mode never returns
     * the empty default, while a null mode throws NullPointerException at the switch.
     */
    public String GetCaptionForMode(MonitorMode monitormode) {
        String result = "";
        switch (monitormode) {
            case singleimagefullscreen:
                result = "VFD_SINGLE_IMAGE_CAPTION";
                break;
            case simpletextfullscreen:
                result = "VFD_SIMPLE_TEXT_CAPTION";
                break;
            case bothimageandtext:
                result = "VFD_BOTH_IMAGE_TEXT_CAPTION";
                break;
            case customtextfullscreen:
                result = "VFD_CUSTOM_TEXT_CAPTION";
                break;
            case bothimageandcustomtext:
                result = "VFD_IMAGE_TEXT_CAPTION";
                break;
            case bothvideoandcustomtext:
                result = "VFD_VIDEO_TEXT_CAPTION";
                break;
            case bothslideandcustomtext:
                result = "VFD_SLIDE_TEXT_CAPTION";
                break;
            case videofullscreen:
                result = "VFD_VIDEO_CAPTION";
                break;
            case slidefullscreen:
                result = "VFD_SLIDE_CAPTION";

        }
        return result;
    }

    public String GetTextForMode() {
        return GetTextForMode(GetMonitorMode());
    }

    /**
     * Companion to GetCaptionForMode that gives the longer description key for the same mode. A
     * constant added to MonitorMode without a case here silently yields an empty string.
     */
    public String GetTextForMode(MonitorMode monitormode) {
        String result = "";
        switch (monitormode) {
            case singleimagefullscreen:
                result = "VFD_SINGLE_IMAGE_TEXT";
                break;
            case simpletextfullscreen:
                result = "VFD_SIMPLE_TEXT_TEXT";
                break;
            case bothimageandtext:
                result = "VFD_BOTH_IMAGE_TEXT_TEXT";
                break;
            case customtextfullscreen:
                result = "VFD_CUSTOM_TEXT_TEXT";
                break;
            case bothimageandcustomtext:
                result = "VFD_IMAGE_TEXT_TEXT";
                break;
            case bothvideoandcustomtext:
                result = "VFD_VIDEO_TEXT_TEXT";
                break;
            case bothslideandcustomtext:
                result = "VFD_SLIDE_TEXT_TEXT";
                break;
            case videofullscreen:
                result = "VFD_VIDEO_TEXT";
                break;
            case slidefullscreen:
                result = "VFD_SLIDE_TEXT";

        }
        return result;
    }

    /**
     * Produces the persisted Mode string and is the exact inverse of GetModeForValue:
     * bothvideoandcustomtext gives "6", and "6" maps back to it. The digits follow this switch,
     * not enum order; bothslideandcustomtext is declared sixth but stored as "7".
     */
    public String GetValueForMode(MonitorMode monitormode) {
        String result = "";
        switch (monitormode) {
            case singleimagefullscreen:
                result = "1";
                break;
            case simpletextfullscreen:
                result = "2";
                break;
            case bothimageandtext:
                result = "3";
                break;
            case customtextfullscreen:
                result = "4";
                break;
            case bothimageandcustomtext:
                result = "5";
                break;
            case bothvideoandcustomtext:
                result = "6";
                break;
            case bothslideandcustomtext:
                result = "7";
                break;
            case videofullscreen:
                result = "8";
                break;
            case slidefullscreen:
                result = "9";

        }
        return result;
    }

    public String GetImageForMode() {
        return GetImageForMode(GetMonitorMode());
    }

    /**
     * Gives each of the nine modes its own fixed illustration name. A null mode throws at the
     * switch like the other lookups.
     */
    public String GetImageForMode(MonitorMode monitormode) {
        String result = "";
        switch (monitormode) {
            case singleimagefullscreen:
                result = "sunmit1_vfd_photoonly";
                break;
            case simpletextfullscreen:
                result = "sunmit1_vfd_textonly";
                break;
            case bothimageandtext:
                result = "sunmit1_vfd_photoandtext";
                break;
            case customtextfullscreen:
                result = "sunmit1_vfd_customtextonly";
                break;
            case bothimageandcustomtext:
                result = "sunmit1_vfd_photoandcustomtext";
                break;
            case bothvideoandcustomtext:
                result = "sunmit1_vfd_videoandtext";
                break;
            case bothslideandcustomtext:
                result = "sunmit1_vfd_slideshowandtext";
                break;
            case videofullscreen:
                result = "sunmit1_vfd_videoonly";
                break;
            case slidefullscreen:
                result = "sunmit1_vfd_slideshowonly";

        }
        return result;
    }

    /**
     * Tests the digits "1" to "9" in turn and falls back to singleimagefullscreen when none
     * matches. A null, empty or unknown stored value therefore still yields a usable mode; "8",
     * for example, fails seven tests and returns videofullscreen on the eighth.
     */
    public MonitorMode GetModeForValue(String monitormode) {
        MonitorMode result = MonitorMode.singleimagefullscreen;

        result = pBasics.isEquals("1", monitormode) ? MonitorMode.singleimagefullscreen :
                pBasics.isEquals("2", monitormode) ? MonitorMode.simpletextfullscreen :
                        pBasics.isEquals("3", monitormode) ? MonitorMode.bothimageandtext :
                                pBasics.isEquals("4", monitormode) ? MonitorMode.customtextfullscreen :
                                        pBasics.isEquals("5", monitormode) ? MonitorMode.bothimageandcustomtext :
                                                pBasics.isEquals("6", monitormode) ? MonitorMode.bothvideoandcustomtext :
                                                        pBasics.isEquals("7", monitormode) ? MonitorMode.bothslideandcustomtext :
                                                                pBasics.isEquals("8", monitormode) ? MonitorMode.videofullscreen :
                                                                        pBasics.isEquals("9", monitormode) ? MonitorMode.slidefullscreen : MonitorMode.singleimagefullscreen;

        return result;
    }

    /**
     * Rereads preferences into mExtendedParams only; mMonitorMode keeps its previous value until
     * SetMonitorMode is called.
     */
    public void reloadFromDB() {
        readDataFromDB();
    }

    /**
     * Settings live in the private preferences file "welcomevfd" under the key "extendeddata", as
     * Gson JSON of ExtendedParams, so the JSON keys are that class's field names.
     */
    protected void readDataFromDB() {
        SharedPreferences sh = context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE);
        String temporal = sh.getString("extendeddata", null);

        // Both an absent key (null) and an empty string take the defaults branch below.
        if (pBasics.isNotNullAndEmpty(temporal)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();

            // Fields missing from the JSON keep Java defaults (null strings, zero numbers); an old
            // record without ShowTicket reads as 0 and never shows the temporary ticket. Malformed
            // JSON makes Gson throw JsonSyntaxException, which propagates to the caller.
            mExtendedParams = gson.fromJson(temporal, ExtendedParams.class);
        } else {
            // Nothing saved yet: Mode "1" (single image full screen) and SingleImageId -1, which
            // sendImageIfNotUploadedYet treats as not uploaded. Title, Imagepath and the other
            // fields keep their Java defaults.
            mExtendedParams = new ExtendedParams();
            mExtendedParams.Mode = "1";
            mExtendedParams.SingleImageId = -1;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Starts the kernel connection and marks the device opened as soon as initSDK returns without
     * throwing. The real connection result arrives later through callback, so a true return does
     * not mean the display is reachable.
     */
    public boolean open(final IOpenedCallback callback) {
        boolean result = true;
        try {
            // The wrapper only forwards the connection result, so a null callback is tolerated.
            initSDK(new IOpenedCallback() {
                public void completed(boolean isOpened) {
                    if (callback != null) {
                        callback.completed(isOpened);
                    }
                }
            });
            opened = true;
        } catch (Exception e) {
            opened = false;
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Registered once on each kernel instance. Its four handlers ignore their input, so data,
     * commands and files coming back from the display are dropped.
     */
    static IReceiveCallback mReceiveCallback = new IReceiveCallback() {
        @Override
        public void onReceiveData(DSData data) {
        }

        @Override
        public void onReceiveCMD(DSData dsData) {
        }

        @Override
        public void onReceiveFile(DSFile file) {
        }

        @Override
        public void onReceiveFiles(DSFiles files) {
        }
    };

    /**
     * init ds sdk client
     */
    private void initSDK(final IOpenedCallback cb) {
        // Only the first call, or the first one after a disconnect, builds and initialises the
        // kernel. Its cb is captured by the connection listener, so later onConnected events keep
        // notifying that first caller. Later calls are answered at once with isConnected() on
        // their own thread.
        if (mDSKernel == null) {
            mDSKernel = DSKernel.newInstance();
            // init returns before onConnected fires, which is why every caller continues its work
            // inside cb rather than after initSDK returns.
            mDSKernel.init(context, new IConnectionCallback() {
                @Override
                public void onDisConnect() {
                    // Dropping the reference makes the next initSDK call start a fresh kernel,
                    // listener and receive callback registration.
                    mDSKernel = null;
                }

                @Override
                public void onConnected(IConnectionCallback.ConnState connState) {
                    // A disconnect can clear the kernel between init and this event; in that case
                    // the else branch reports false.
                    if (mDSKernel != null) {
                        switch (connState) {
                            // At the AIDL stage, cb is called only when the kernel still reports
                            // not connected, so this stage can only deliver a failure; success
                            // waits for the VICE_APP_CONN stage.
                            case AIDL_CONN:
                                if (!mDSKernel.isConnected()) {
                                    if (cb != null) {
                                        cb.completed(mDSKernel.isConnected());
                                    }
                                }
                                break;
                            // Second stage: the result is posted to the main looper. Callers of a
                            // fresh connection therefore continue on the main thread, while the
                            // already-created branch below continues on the calling thread.
                            case VICE_APP_CONN:
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cb != null) {
                                            cb.completed(mDSKernel.isConnected());
                                        }
                                    }
                                });
                        }
                    } else {
                        if (cb != null) {
                            cb.completed(false);
                        }
                    }

                }
            });
            // Added right after init on each new kernel, so a kernel rebuilt after a disconnect is
            // registered again.
            mDSKernel.addReceiveCallback(mReceiveCallback);
        } else {
            // A kernel already exists, so the answer is given immediately without waiting for an
            // event; a kernel that exists but is still connecting answers false.
            if (cb != null) {
                cb.completed(mDSKernel.isConnected());
            }
        }
    }

    /**
     * Only clears the flag. The shared kernel stays alive for other instances, and the show
     * methods keep working because they connect through initSDK on their own.
     */
    public boolean close() {
        if (isOpened()) {
            opened = false;
        }
        return true;
    }

    /**
     * Raw byte path, separate from the kernel. It writes only when opened and OST is non-null,
     * prints any IOException, and returns true in every case, so the result cannot reveal a failed
     * write.
     */
    public boolean sendCommand(byte[] COMMAND) {
        if (isOpened()) {
            if (OST != null) {
                try {
                    OST.write(COMMAND);
                    OST.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Returns true whether or not a kernel exists.
     */
    public boolean sendClear() {
        if (mDSKernel != null) {
        }
        return true;
    }

    /**
     * Sends the two fixed prefix bytes followed by xCol and then yCol; for example (3, 1) sends 1F
     * 24 03 01.
     */
    public boolean sendSetPosition(int xCol, int yCol) {
        byte[] COMMAND_POSITION = {0x1F, 0x24};
        // Each coordinate goes through its decimal string and Byte.valueOf, which accepts only
        // -128 to 127. A value such as 200 throws NumberFormatException here, before the opened
        // check.
        byte[] ROW_COL = {Byte.valueOf(String.valueOf(xCol), 10), Byte.valueOf(String.valueOf(yCol), 10)};

        if (isOpened()) {
            sendCommand(pBasics.concat(COMMAND_POSITION, ROW_COL));
        }
        return true;
    }

    /**
     * Fixed 2 x 20 character grid reported to callers. It is unrelated to the private GetCols(),
     * which gives the 50-column width used to cut sale and payment lines.
     */
    public static int getRows() {
        return 2;
    }

    public static int getCols() {
        return 20;
    }

    /**
     * Overwrites the welcome image in external storage with a copy that has the app version drawn
     * near its bottom edge. showWelcome calls it only after a successful asset copy;
     * BitmapFactory.decodeFile returns null for a missing or unreadable file, and src.getWidth()
     * would then throw.
     */
    private void BuildStampOnBitmap() {
        Bitmap src = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png");
        // A separate mutable bitmap is needed because decodeFile returns an immutable bitmap by
        // default, and a Canvas can only draw into a mutable one.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        String IDIOMA = context.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        String prova;
        // The language code decides only whether the translated word for version goes before or
        // after the version name from GetVersion.
        if (pBasics.isVersionBeforeBuild(IDIOMA))
            prova = psCommon.getMasterLanguageString("Version") + " " + pBasics.GetVersion(context);
        else
            prova = pBasics.GetVersion(context) + " " + psCommon.getMasterLanguageString("Version");

        String yourText = prova;

        Canvas cs = new Canvas(dest);
        Paint tPaint = new Paint();
        tPaint.setTextSize(35);
        tPaint.setColor(Color.WHITE);
        tPaint.setStyle(Paint.Style.FILL);

        // The source is drawn at the origin first, so the text painted next sits on top of it.
        cs.drawBitmap(src, 0f, 0f, null);


        //measure text width
        float height = tPaint.measureText("yY");
        float width = tPaint.measureText(yourText);
        // Centres the text horizontally. An 800 px wide image with 300 px of text starts at x =
        // 250; text wider than the image gives a negative x and is clipped on both sides.
        float x_coord = (src.getWidth() - width) / 2;
        // The baseline sits 40 px plus the measured "yY" width above the bottom edge. For example,
        // a 480 px high image with a 40 px measurement gives y = 400.
        cs.drawText(yourText, x_coord, src.getHeight() - height - 40f, tPaint);

        try {
            // Writes back to the path it read from, so the stamp replaces the copied asset. A
            // second call without a fresh copy would stamp again on top of the already stamped
            // picture.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png"));
            try {
                // The data written is JPEG at quality 100, even though the name ends in .png.
                // BitmapFactory detects the format from the content when the file is read back.
                dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closed in finally, so the stream is released even if compress throws; an
                // IOException from opening or closing is only printed.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preference keys chosen per size by showWelcome and read again in its asynchronous success
     * callback. Because they are instance fields, a second showWelcome on the same object before
     * that callback changes the keys it writes to. For an unknown size they keep their previous
     * values.
     */
    String regkey = "";
    String regkeyversion = "";

    /**
     * Puts the welcome image on the display once per app build: refresh the local file when the
     * build changed, upload it unless the display still holds the stored file id, save the id and
     * build, show it full screen, and restore the configured layout ten seconds later. The
     * callback always receives success true with id -1, even when the file is missing or the
     * upload fails.
     */
    public void showWelcome(final ICurrentOperationCallback callback) {

        String filename = "";
        switch (GetMonitorSize()) {
            case seveninch:
                switch (psCommon.currentPragma.PRAGMAKIND) {
                    case hello_beta:
                    case hello_cashr_beta:
                    case hello_cashr_market:
                    case hello_cli_beta:
                    case hello_cli_market:
                    case hello_market:
                        filename = "logohellovfd.png";
                        break;
                    default:
                        filename = "logosiodroidvfd.png";
                        break;
                }
                regkey = "welcomevfdimageid";
                regkeyversion = "welcomevfdversionid";
                break;
            case fourteeninch:
                switch (psCommon.currentPragma.PRAGMAKIND) {
                    case hello_beta:
                    case hello_cashr_beta:
                    case hello_cashr_market:
                    case hello_cli_beta:
                    case hello_cli_market:
                    case hello_market:
                        filename = "logohellovfd14.png";
                        break;
                    default:
                        filename = "logosiodroidvfd14.png";
                        break;
                }
                regkey = "welcomevfdimage14id";
                regkeyversion = "welcomevfdversion14id";
                break;
        }

        SharedPreferences SP = context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE);
        // The defaults -1 and 0 mean nothing has been uploaded yet; unless GetBuild returns 0, the
        // first run always goes through the copy step.
        long imageId = SP.getLong(regkey, -1);
        final int versionId = SP.getInt(regkeyversion, 0);

        // Example: a stored build of 41 and a current build of 42 differ, so the asset is copied
        // and stamped again, and imageId is forced to -1 so the next step uploads instead of
        // reusing the old file id.
        if (versionId != pBasics.GetBuild(context)) {
            // The asset is read through the class loader under assets/vfdimages/. A missing asset
            // or a write error is logged, and the stamp step is then skipped.
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream("assets/vfdimages/" + filename);
            FileOutputStream fos = null;
            boolean copied = false;
            try {
                fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png"));
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until read returns -1. A 3000-byte asset takes reads of
                // 1024, 1024 and 952 bytes.
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                inputStream.close();
                fos.close();
                // Set only after both closes succeed, so a partly written file is never stamped.
                copied = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
            }
            if (copied) {
                BuildStampOnBitmap();
            }
            // Reset whether or not the copy succeeded, so whatever file is now in storage is
            // uploaded again instead of trusting the old id.
            imageId = -1L;
        }


        String path2 = Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png";

        File file = new File(path2);

        // With no file, nothing is sent, yet the caller still gets success true with id -1.
        if (!file.exists()) {
            if (callback != null) {
                callback.onResult(true, -1, 0, "");
            }
        } else {
            SaveLogInformation("El fichero existe ... luego lo enviamos");
            // With imageId -1 this uploads; otherwise it asks the display whether that id still
            // exists and reuses it if so.
            sendImageIfNotUploadedYet(imageId, path2, new vfdDevice.ICurrentOperationCallback() {
                public void onResult(boolean success, final long imageid, int errorid, String errorexplanation) {
                    if (success) {
                        SaveLogInformation("El código de imagen es " + imageid);
                        // The preference write, the show command and the restore timer all run
                        // from the main looper rather than from the kernel's callback thread.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences SP = context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ESP = SP.edit();
                                // The stored id is either the task id returned by a fresh upload
                                // or the reused id. The build number is saved with it, so the copy
                                // step is skipped until the app build changes.
                                ESP.putLong(regkey, imageid);
                                ESP.putInt(regkeyversion, pBasics.GetBuild(context));
                                // commit writes synchronously; the keys used are whatever the
                                // regkey fields hold when this Runnable runs.
                                ESP.commit();

                                showImageFullScreen(imageid, new vfdDevice.ICurrentOperationCallback() {
                                    @Override
                                    public void onResult(boolean success, long imageid, int errorid, String errorexplanation) {
                                        if (success) {
                                            SaveLogInformation("Imagen enviada con TRUE");
                                        } else {
                                            SaveLogInformation("Imagen enviada con FALSE con errorid " + errorid + " and explanation " + errorexplanation);
                                        }

                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        // Ten seconds after the welcome command, whether or not it
                                        // succeeded, InitializeDevice(null) restores the
                                        // configured layout from mExtendedParams.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                InitializeDevice(null);
                                            }
                                        }, 10000);

                                        if (callback != null) {
                                            callback.onResult(true, -1, 0, "");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // The upload or the existence check failed. Nothing is stored, so the next
                        // call retries with the same stored id and build.
                        SaveLogInformation("Hemos devuelto un false con errorid " + errorid + " and explanation " + errorexplanation);
                        if (callback != null) {
                            callback.onResult(true, -1, 0, "");
                        }
                    }

                }
            });

        }
    }

    /**
     * Tries out a configuration without saving it. A temporary instance built from the given
     * params, not from preferences, initialises the display and then shows one sample sale line.
     */
    public static void showSelfCheck(Context context, String codigodevice, ExtendedParams extendedparams) {
        vfdDevice vfd = new vfdDevice(context, codigodevice, extendedparams);
        vfd.showTest();
    }

    /**
     * Shared across instances: the running fourteen-inch ticket view and the ticket number it
     * belongs to. ShowSaleLine and ShowPayment replace the view when the ticket number changes,
     * while the custom-text show methods create it only when it is null.
     */
    static CustomTicketView mCustomTicketView;
    static double mCurrentTicketNum = 0;

    /**
     * After a successful initialisation, this sets the stored ticket number to 1 and then shows
     * ticket 0. On fourteen inches, 1 != 0 forces a fresh view holding only the sample line: one
     * unit of the fixed article name at 10, with a line total and ticket total of 10.
     */
    public void showTest() {
        this.InitializeDevice(new ICurrentOperationCallback() {
            @Override
            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                if (success) {
                    mCurrentTicketNum = 1;
                    ShowSaleLine(
                            (double) 0, (Float) 1f, "Vires acquirit eundo",
                            10f, 10f, "",
                            10f, new DecimalFormat("0.000"), new DecimalFormat("###,##0.00"));
                }
            }
        });
    }

    /**
     * Restores the resting layout from the stored Mode string, not from mMonitorMode, using
     * SingleImageId and Imagepath. Each media branch posts its outcome to the main looper, shows
     * the translated error message before reporting false, and always passes id -1 to coCallback.
     */
    public void InitializeDevice(final ICurrentOperationCallback coCallback) {
        MonitorMode TMM = GetModeForValue(mExtendedParams.Mode);

        switch (TMM) {
            case singleimagefullscreen:
                showImageFullScreen(mExtendedParams.SingleImageId, new ICurrentOperationCallback() {
                    @Override
                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                        if (!success) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The error format receives the kernel's error code and text.
                                    // For connection failures the text is empty or null, and the
                                    // code is -1.
                                    pMessage.ShowMessage(
                                            psCommon.context,
                                            psCommon.getMasterLanguageString("Informacion"),
                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                    String.valueOf(errorId), errorExplanation),
                                            pEnum.MensajeKind.Error);
                                    if (coCallback != null)
                                        coCallback.onResult(false, -1, -1, null);

                                }
                            });
                        } else {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (coCallback != null)
                                        coCallback.onResult(true, -1, -1, null);
                                }
                            });
                        }

                    }
                });
                break;
            // Text-only layouts have nothing to restore, so success is reported at once on the
            // calling thread instead of being posted.
            case simpletextfullscreen:
            case customtextfullscreen:
                if (coCallback != null)
                    coCallback.onResult(true, -1, -1, null);

                break;
            case bothimageandtext:
                // Passes a single space as both title and content, together with the stored image
                // path, so the resting text area carries no sale data. The image file is sent
                // again by showImageAndText.
                showImageAndText(
                        " ",
                        " ",
                        mExtendedParams.SingleImageId, mExtendedParams.Imagepath,
                        new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {

                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                            if (coCallback != null)
                                                coCallback.onResult(false, -1, -1, null);

                                        }
                                    });
                                } else {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coCallback != null)
                                                coCallback.onResult(true, -1, -1, null);
                                        }
                                    });
                                }
                            }
                        }
                );
                break;
            case bothimageandcustomtext:
                // Re-sends the static ticket view as it stands, so after a forced mode times out,
                // the rows of the running ticket are still on screen beside the image.
                showImageAndCustomText(
                        mExtendedParams.SingleImageId, mExtendedParams.Imagepath,
                        new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                            if (coCallback != null)
                                                coCallback.onResult(false, -1, -1, null);

                                        }
                                    });
                                } else {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coCallback != null)
                                                coCallback.onResult(true, -1, -1, null);
                                        }
                                    });
                                }
                            }
                        }
                );
                break;
            case bothvideoandcustomtext:
                // Same pattern with the video-list command; SingleImageId is passed here as the
                // video's file id.
                showVideoAndCustomText(
                        mExtendedParams.SingleImageId, mExtendedParams.Imagepath,
                        new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                            if (coCallback != null)
                                                coCallback.onResult(false, -1, -1, null);

                                        }
                                    });
                                } else {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coCallback != null)
                                                coCallback.onResult(true, -1, -1, null);
                                        }
                                    });
                                }
                            }
                        }
                );
                break;
            case bothslideandcustomtext:
                // Same pattern with the multi-image list command for slides beside the ticket.
                showSlideAndCustomText(
                        mExtendedParams.SingleImageId, mExtendedParams.Imagepath,
                        new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                            if (coCallback != null)
                                                coCallback.onResult(false, -1, -1, null);

                                        }
                                    });
                                } else {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coCallback != null)
                                                coCallback.onResult(true, -1, -1, null);
                                        }
                                    });
                                }
                            }
                        }
                );
                break;
            case videofullscreen:
                // Full-screen video and slides reuse SingleImageId as the file id, just as the
                // single-image branch does.
                showVideoFullScreen(mExtendedParams.SingleImageId, new ICurrentOperationCallback() {
                    @Override
                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                        if (!success) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pMessage.ShowMessage(
                                            psCommon.context,
                                            psCommon.getMasterLanguageString("Informacion"),
                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                    String.valueOf(errorId), errorExplanation),
                                            pEnum.MensajeKind.Error);
                                    if (coCallback != null)
                                        coCallback.onResult(false, -1, -1, null);

                                }
                            });
                        } else {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (coCallback != null)
                                        coCallback.onResult(true, -1, -1, null);
                                }
                            });
                        }
                    }
                });
                break;
            case slidefullscreen:
                showSlideFullScreen(mExtendedParams.SingleImageId, new ICurrentOperationCallback() {
                    @Override
                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                        if (!success) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pMessage.ShowMessage(
                                            psCommon.context,
                                            psCommon.getMasterLanguageString("Informacion"),
                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                    String.valueOf(errorId), errorExplanation),
                                            pEnum.MensajeKind.Error);
                                    if (coCallback != null)
                                        coCallback.onResult(false, -1, -1, null);

                                }
                            });
                        } else {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (coCallback != null)
                                        coCallback.onResult(true, -1, -1, null);
                                }
                            });
                        }
                    }
                });
                break;

        }
    }

    /**
     * Returns through coCallback the file id the display holds for imagePath. -1 means upload now;
     * any other id is checked on the display and reused when it exists. For example, a stored 57
     * that still exists comes back as 57 with no transfer, while a missing 57 triggers a new
     * upload whose task id is returned.
     */
    public void sendImageIfNotUploadedYet(final long imageId, final String imagePath, final ICurrentOperationCallback coCallback) {
        if (imageId == -1) {
            // The upload's own error code and text pass through unchanged on this path.
            sendImage(imagePath, new ICurrentOperationCallback() {
                @Override
                public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                    if (coCallback != null) {
                        coCallback.onResult(success, id, errorId, errorExplanation);
                    }
                }
            });
        } else {
            initSDK(new IOpenedCallback() {
                public void completed(final boolean isOpened) {
                    if (isOpened) {
                        mDSKernel.checkFileExist(imageId, new ICheckFileCallback() {
                            @Override
                            public void onCheckFail() {
                                // The existence check itself failed. No upload is attempted, and
                                // the caller sees false with id -1.
                                if (coCallback != null) {
                                    coCallback.onResult(false, -1, -1, null);
                                }
                            }

                            @Override
                            public void onResult(boolean exist) {
                                if (exist) {
                                    if (coCallback != null) {
                                        // exist is true here, so the caller gets success with the
                                        // unchanged id and no new transfer.
                                        coCallback.onResult(exist, imageId, -1, null);
                                    }
                                } else {
                                    sendImage(imagePath, new ICurrentOperationCallback() {
                                        @Override
                                        public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                            if (coCallback != null) {
                                                // On this path the upload's error details are
                                                // replaced by -1 and null; only the success flag and
                                                // id pass through.
                                                coCallback.onResult(success, id, -1, null);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // No connection: reported as failure with id -1 and no explanation.
                        if (coCallback != null)
                            coCallback.onResult(false, -1, -1, null);
                    }

                }
            });
        }
    }

    /**
     * Uploads one file to the display's package with no JSON payload. On success, the kernel's
     * task id is what callers store and later pass as the file id in show commands; progress
     * reports are ignored.
     */
    public void sendImage(final String imagePath, final ICurrentOperationCallback coCallback) {

        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    mDSKernel.sendFile(DSKernel.getDSDPackageName(),
                            imagePath,
                            new ISendCallback() {
                                @Override
                                public void onSendSuccess(long taskId) {
                                    if (coCallback != null) {
                                        coCallback.onResult(true, taskId, -1, null);
                                    }
                                }

                                @Override
                                public void onSendFail(int errorCode, String errorInfo) {
                                    if (coCallback != null) {
                                        coCallback.onResult(false, -1, errorCode, errorInfo);
                                    }
                                }

                                @Override
                                public void onSendProcess(long total, long bytesWritten) {
                                }
                            });
                } else {
                    if (coCallback != null) {
                        // A connection failure is told apart from a send failure only by errorId
                        // -1 and the empty explanation.
                        coCallback.onResult(false, -1, -1, "");
                    }
                }

            }
        });
    }

    /**
     * Uploads several files as one batch, with a rotation_time of 10000 in the JSON header. Only
     * the overall outcome reaches coCallback; on failure, errorId carries the failed-task count
     * and errorExplanation the kernel's error text.
     */
    public void sendImages(final List<String> imagePath, final ICurrentOperationCallback coCallback) {

        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    String jsonstr = "";
                    try {
                        JSONObject json = new JSONObject();
                        json.put("rotation_time", 10000);
                        jsonstr = json.toString();
                    } catch (Exception ex) {
                    }

                    // Per-file success and failure handlers are left empty, so a single
                    // onAllSendSuccess or onSendFaile settles the result for the whole list.
                    mDSKernel.sendFiles(DSKernel.getDSDPackageName(),
                            jsonstr,
                            imagePath,
                            new ISendFilesCallback() {
                                @Override
                                public void onSendProcess(String name, long total, long progress) {
                                }

                                @Override
                                public void onSendSuccess(String name, long taskId) {

                                }

                                @Override
                                public void onAllSendSuccess(long taskId) {
                                    if (coCallback != null) {
                                        coCallback.onResult(true, taskId, -1, null);
                                    }
                                }

                                @Override
                                public void onSendFaile(int totalTasks, String errors) {
                                    if (coCallback != null) {
                                        coCallback.onResult(false, -1, totalTasks, errors);
                                    }
                                }

                                @Override
                                public void onSendFileFaile(String name, int errorCode, String errorInfo) {
                                }
                            });
                } else {
                    if (coCallback != null) {
                        coCallback.onResult(false, -1, -1, "");
                    }
                }

            }
        });
    }

    /**
     * Sends the welcome-image command, which refers to the picture by its uploaded file id rather
     * than by path, so it relies on an earlier upload. On failure the id argument carries the
     * error code as well; error 5, for example, arrives as (false, 5, 5, info).
     */
    private void showImageFullScreen(final long imageId, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    // The JSON built by createJson has an empty payload; all the display needs is
                    // the model and the file id passed beside it.
                    mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                            UPacketFactory.createJson(DataModel.SHOW_IMG_WELCOME, ""),
                            imageId, new ISendCallback() {
                                @Override
                                public void onSendSuccess(long taskId) {
                                    if (callback != null) {
                                        callback.onResult(true, taskId, -1, null);
                                    }
                                }

                                @Override
                                public void onSendFail(int errorCode, String errorInfo) {
                                    if (callback != null) {
                                        callback.onResult(false, errorCode, errorCode, errorInfo);
                                    }
                                }

                                @Override
                                public void onSendProcess(long total, long bytesWritten) {
                                }
                            });
                } else {
                    // No connection: failure with id and errorId both -1 and an empty explanation.
                    if (callback != null) {
                        callback.onResult(false, -1, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Same flow as showImageFullScreen, using the video command; imageId is the uploaded video's
     * file id.
     */
    private void showVideoFullScreen(final long imageId, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                            UPacketFactory.createJson(DataModel.VIDEO, ""),
                            imageId, new ISendCallback() {
                                @Override
                                public void onSendSuccess(long taskId) {
                                    if (callback != null) {
                                        callback.onResult(true, taskId, -1, null);
                                    }
                                }

                                @Override
                                public void onSendFail(int errorCode, String errorInfo) {
                                    if (callback != null) {
                                        callback.onResult(false, errorCode, errorCode, errorInfo);
                                    }
                                }

                                @Override
                                public void onSendProcess(long total, long bytesWritten) {
                                }
                            });
                } else {
                    if (callback != null) {
                        callback.onResult(false, -1, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Same flow again, using the image-set command that shows a slide show full screen.
     */
    private void showSlideFullScreen(final long imageId, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                            UPacketFactory.createJson(DataModel.IMAGES, ""),
                            imageId, new ISendCallback() {
                                @Override
                                public void onSendSuccess(long taskId) {
                                    if (callback != null) {
                                        callback.onResult(true, taskId, -1, null);
                                    }
                                }

                                @Override
                                public void onSendFail(int errorCode, String errorInfo) {
                                    if (callback != null) {
                                        callback.onResult(false, errorCode, errorCode, errorInfo);
                                    }
                                }

                                @Override
                                public void onSendProcess(long total, long bytesWritten) {
                                }
                            });
                } else {
                    if (callback != null) {
                        callback.onResult(false, -1, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Two steps chained: the file at filePath is uploaded with the title and content JSON, then
     * the returned task id serves as the file reference of a second command that shows it. The
     * image is therefore uploaded again on every call.
     */
    private void showImageAndText(final String title, final String content, final long imageId, final String filePath, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    try {
                        String jsonStr = "";
                        // With an empty or null title, no JSON is built and the file goes with an
                        // empty string, so the display gets the picture without text.
                        if (pBasics.isNotNullAndEmpty(title)) {
                            JSONObject json = new JSONObject();
                            json.put("title", title);
                            json.put("content", content);
                            jsonStr = json.toString();
                        }

                        SaveLogInformation("Antes de sendFile con filePath = " + filePath + " and jsonStr = " + jsonStr);

                        mDSKernel.sendFile(DSKernel.getDSDPackageName(),
                                jsonStr,
                                filePath,
                                new ISendCallback() {
                                    @Override
                                    public void onSendSuccess(final long taskId) {
                                        // The second command is posted to the main looper instead
                                        // of being sent from inside the upload's callback.
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The upload's taskId is the file reference for this
                                                // command, so the command can only follow a
                                                // successful upload.
                                                mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                                                        UPacketFactory.createJson(DataModel.QRCODE, ""),
                                                        taskId,
                                                        new ISendCallback() {
                                                            @Override
                                                            public void onSendSuccess(long taskId) {
                                                                SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageId);
                                                                if (callback != null) {
                                                                    callback.onResult(true, taskId, -1, null);
                                                                }
                                                            }

                                                            @Override
                                                            public void onSendFail(int errorCode, String errorInfo) {
                                                                SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorInfo);
                                                                if (callback != null) {
                                                                    callback.onResult(false, errorCode, errorCode, errorInfo);
                                                                }
                                                            }

                                                            @Override
                                                            public void onSendProcess(long total, long bytesWritten) {
                                                            }
                                                        });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSendFail(int errorCode, String errorInfo) {
                                        if (callback != null) {
                                            // Upload failures here report id 0, whereas the show
                                            // commands use the error code, so on failure the id
                                            // has no fixed meaning across these methods.
                                            callback.onResult(false, 0, errorCode, errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onSendProcess(long total, long bytesWritten) {
                                    }
                                });

                    } catch (Exception ex) {
                        // JSON-building errors and exceptions thrown by the send call are both
                        // reported with this one fixed message.
                        if (callback != null) {
                            callback.onResult(false, 0, -1, "Error parsing json to VFD");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Serialises the whole shared ticket view (title, column headers, body rows, footer pairs)
     * with Gson and sends it with the image-list command and the uploaded image id. The view is
     * created from the stored Title only when none exists, so earlier rows and footers stay in the
     * payload.
     */
    private void showImageAndCustomText(final long imageId, final String filePath, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    try {
                        if (mCustomTicketView == null) {
                            mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                        }
                        Gson gson = new Gson();
                        // Gson writes field names as JSON keys (title, head, list, KVPList, param1
                        // to param4, name, value), so renaming any of those fields changes what
                        // the display receives.
                        String jsonStr = gson.toJson(mCustomTicketView);

                        mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                                UPacketFactory.createJson(DataModel.SHOW_IMG_LIST,
                                        jsonStr)
                                , imageId, new ISendCallback() {
                                    @Override
                                    public void onSendSuccess(long taskId) {
                                        SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageId);
                                        if (callback != null) {
                                            callback.onResult(true, taskId, -1, null);
                                        }
                                    }

                                    @Override
                                    public void onSendFail(int errorCode, String errorInfo) {
                                        SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorInfo);
                                        if (callback != null) {
                                            callback.onResult(false, errorCode, errorCode, errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onSendProcess(long total, long bytesWritten) {
                                    }
                                }
                        );

                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onResult(false, 0, -1, "Error parsing json to VFD");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Same as showImageAndCustomText except for the video-list command; imageId is the uploaded
     * video's id.
     */
    private void showVideoAndCustomText(final long imageId, final String filePath, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    try {
                        if (mCustomTicketView == null) {
                            mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                        }
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(mCustomTicketView);

                        mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                                UPacketFactory.createJson(DataModel.SHOW_VIDEO_LIST,
                                        jsonStr)
                                , imageId, new ISendCallback() {
                                    @Override
                                    public void onSendSuccess(long taskId) {
                                        SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageId);
                                        if (callback != null) {
                                            callback.onResult(true, taskId, -1, null);
                                        }
                                    }

                                    @Override
                                    public void onSendFail(int errorCode, String errorInfo) {
                                        SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorInfo);
                                        if (callback != null) {
                                            callback.onResult(false, errorCode, errorCode, errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onSendProcess(long total, long bytesWritten) {
                                    }
                                }
                        );

                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onResult(false, 0, -1, "Error parsing json to VFD");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Same again, with the multi-image list command, so slides rotate beside the ticket.
     */
    private void showSlideAndCustomText(final long imageId, final String filePath, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    try {
                        if (mCustomTicketView == null) {
                            mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                        }
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(mCustomTicketView);

                        mDSKernel.sendCMD(DSKernel.getDSDPackageName(),
                                UPacketFactory.createJson(DataModel.SHOW_IMGS_LIST,
                                        jsonStr)
                                , imageId, new ISendCallback() {
                                    @Override
                                    public void onSendSuccess(long taskId) {
                                        SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageId);
                                        if (callback != null) {
                                            callback.onResult(true, taskId, -1, null);
                                        }
                                    }

                                    @Override
                                    public void onSendFail(int errorCode, String errorInfo) {
                                        SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorInfo);
                                        if (callback != null) {
                                            callback.onResult(false, errorCode, errorCode, errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onSendProcess(long total, long bytesWritten) {
                                    }
                                }
                        );

                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onResult(false, 0, -1, "Error parsing json to VFD");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Seven-inch text layout: title and content become a two-key JSON that buildShowText wraps
     * into a data packet. The packet is sent with sendData instead of sendCMD, and the send
     * callback travels inside it.
     */
    private void showTextFullView(final String title, final String content, final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    try {
                        JSONObject json = new JSONObject();

                        json.put("title", title);
                        json.put("content", content);
                        String jsonStr = json.toString();

                        // A JSONException from put, or any exception while building or sending the
                        // packet, ends in the catch below rather than escaping initSDK's callback.
                        DataPacket packet = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(),
                                jsonStr, new ISendCallback() {
                                    @Override
                                    public void onSendSuccess(long taskId) {
                                        if (callback != null) {
                                            callback.onResult(true, taskId, -1, null);
                                        }
                                    }

                                    @Override
                                    public void onSendFail(int errorCode, String errorInfo) {
                                        if (callback != null) {
                                            callback.onResult(false, errorCode, errorCode, errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onSendProcess(long total, long bytesWritten) {
                                    }
                                });
                        // 发送数据协议对象
                        mDSKernel.sendData(packet);

                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onResult(false, 0, -1, "Error parsing json to VFD");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Fourteen-inch text-only layout: the shared ticket view JSON goes out as a DATA packet of the
     * TEXT model, with no file attached.
     */
    private void showCustomTextFullView(final ICurrentOperationCallback callback) {
        initSDK(new IOpenedCallback() {
            public void completed(final boolean isOpened) {
                if (isOpened) {
                    try {
                        if (mCustomTicketView == null) {
                            mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                        }
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(mCustomTicketView);
                        // buildPack attaches the callback to the packet, so the result arrives
                        // only after sendData below hands it to the kernel.
                        DataPacket packet = UPacketFactory.buildPack(
                                DSKernel.getDSDPackageName(),
                                DSData.DataType.DATA,
                                DataModel.TEXT,
                                jsonStr,
                                new ISendCallback() {
                                    @Override
                                    public void onSendSuccess(long taskId) {
                                        if (callback != null) {
                                            callback.onResult(true, taskId, -1, null);
                                        }
                                    }

                                    @Override
                                    public void onSendFail(int errorCode, String errorInfo) {
                                        if (callback != null) {
                                            callback.onResult(false, errorCode, errorCode, errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onSendProcess(long total, long bytesWritten) {
                                    }
                                });
                        // 发送数据协议对象
                        mDSKernel.sendData(packet);

                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onResult(false, 0, -1, "Error parsing json to VFD");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0, -1, "");
                    }
                }
            }
        });
    }

    /**
     * Fixed width of 50 characters for every mode, used to cut seven-inch sale and payment lines;
     * the switch has only a default branch.
     */
    private int GetCols() {
        int result;
        MonitorMode TMM = GetMonitorMode();
        switch (TMM) {
            default:
                result = 50;
        }
        return result;
    }

    /**
     * Static, so at most one pending return to the resting layout exists across all instances;
     * each GotoPreviousModeDelayed call cancels and replaces it.
     */
    private static Timer theRestTimer = new java.util.Timer();

    /**
     * Maps the ShowTimeout setting to a delay: 0 to 15 s, 1 to 30 s, 2 to 45 s, and any other
     * value to 0 ms, which restores the layout almost at once. A new forced sale or payment within
     * the delay restarts the countdown.
     */
    private void GotoPreviousModeDelayed(int duration) {
        int timeout = 0;

        switch (duration) {
            case 0:
                timeout = 15000;
                break;
            case 1:
                timeout = 30000;
                break;
            case 2:
                timeout = 45000;
                break;
        }

        if (theRestTimer != null) {
            // A cancelled Timer cannot schedule again, so a new one is created below; purge drops
            // the cancelled task from the old queue.
            theRestTimer.cancel();
            theRestTimer.purge();
            theRestTimer = null;
        }
        theRestTimer = new java.util.Timer();
        theRestTimer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the restore is posted to
                        // the main looper to run on the same thread as the other display flows.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                InitializeDevice(null);
                            }
                        });
                    }
                },
                timeout
        );
    }

    /**
     * Normal entry for a sale line: no forced mode and duration 0. The duration is not used here,
     * because the return timer is armed only for a forced mode.
     */
    public void ShowSaleLine(
            double ticketnum, Float unidades, String articulo, Float precio, Float total,
            String codarticulo, Float TicketTotal,
            DecimalFormat uFormat, DecimalFormat nFormatNoSymbol
    ) {
        ShowSaleLine(ticketnum, unidades, articulo, precio, total, codarticulo,
                TicketTotal, uFormat, nFormatNoSymbol, null, 0);
    }

    /**
     * Shows one sale line in the current mode, or in forzedmonitormode for a temporary view. A
     * forced call switches to the alternate image and, on success, arms
     * GotoPreviousModeDelayed(duration). Resting full-screen media modes recurse once with a
     * forced ticket mode chosen by ShowTicket; forced modes never recurse again. An unknown size
     * shows nothing.
     */
    public void ShowSaleLine(
            double ticketnum, Float unidades, String articulo, Float precio, Float total,
            String codarticulo, Float TicketTotal,
            DecimalFormat uFormat, DecimalFormat nFormatNoSymbol,
            MonitorMode forzedmonitormode, int duration
    ) {
        long __IMAGEID = mExtendedParams.SingleImageId;
        String __IMAGEPATH = mExtendedParams.Imagepath;
        // The alternate image id and path go with any forced mode, so the temporary ticket view
        // can show a different picture from the resting one.
        if (forzedmonitormode != null) {
            __IMAGEID = mExtendedParams.AlternateSingleImageId;
            __IMAGEPATH = mExtendedParams.AlternateImagePath;
        }

        MonitorSize TMS = GetMonitorSize();
        switch (TMS) {
            case seveninch:
                // The name is cut to GetCols() - 8 = 42 characters after padRight, and the
                // substring throws StringIndexOutOfBoundsException if padRight returns fewer.
                // Example: 1 unit as "1.000", plus " x " and 42 characters, makes 50 and fits;
                // 12.5 units as "12.500" make 51, so the check below drops the last character.
                String linea1 = uFormat.format(unidades) + " x " + pBasics.padRight(articulo, GetCols() - 8).substring(0, GetCols() - 8);
                if (linea1.length() > GetCols()) {
                    linea1 = linea1.substring(0, GetCols());
                }
                // The line total goes through padLeft with width 8; the unit price is not shown on
                // seven inches.
                String linea2 = pBasics.padLeft(nFormatNoSymbol.format(total), 8);

                MonitorMode TMM = (forzedmonitormode != null ? forzedmonitormode : GetMonitorMode());
                // Modes from the fourteen-inch set match no case here, so a seven-inch display
                // left in one of them receives nothing.
                switch (TMM) {
                    case singleimagefullscreen:
                        // ShowTicket 1 shows the line beside the alternate image, 2 shows it as
                        // full-screen text, and any other value leaves the image untouched.
                        // ShowTimeout goes along as the return delay.
                        switch (mExtendedParams.ShowTicket) {
                            case 1:
                                ShowSaleLine(
                                        ticketnum, unidades, articulo, precio, total, codarticulo, TicketTotal,
                                        uFormat, nFormatNoSymbol,
                                        MonitorMode.bothimageandtext,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            case 2:
                                ShowSaleLine(
                                        ticketnum, unidades, articulo, precio, total, codarticulo, TicketTotal,
                                        uFormat, nFormatNoSymbol,
                                        MonitorMode.simpletextfullscreen,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            default:
                                break;
                        }
                        break;
                    case simpletextfullscreen:
                        showTextFullView(
                                linea1,
                                linea2,
                                new vfdDevice.ICurrentOperationCallback() {
                                    @Override
                                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                        if (!success) {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(
                                                            psCommon.context,
                                                            psCommon.getMasterLanguageString("Informacion"),
                                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                                    String.valueOf(errorId), errorExplanation),
                                                            pEnum.MensajeKind.Error);
                                                }
                                            });
                                        } else {
                                            // Only a forced, temporary view arms the return timer;
                                            // in the resting text mode, the line stays until the
                                            // next update replaces it.
                                            if (forzedmonitormode != null) {
                                                GotoPreviousModeDelayed(duration);
                                            }
                                        }
                                    }
                                }
                        );
                        break;
                    case bothimageandtext:
                        showImageAndText(
                                linea1,
                                linea2,
                                __IMAGEID,
                                __IMAGEPATH,
                                new vfdDevice.ICurrentOperationCallback() {
                                    @Override
                                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                        if (!success) {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(
                                                            psCommon.context,
                                                            psCommon.getMasterLanguageString("Informacion"),
                                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                                    String.valueOf(errorId), errorExplanation),
                                                            pEnum.MensajeKind.Error);
                                                }
                                            });
                                        } else {
                                            if (forzedmonitormode != null) {
                                                GotoPreviousModeDelayed(duration);
                                            }
                                        }
                                    }
                                }
                        );
                        break;
                }
                break;
            case fourteeninch:
                // A new ticket number starts a fresh view with the stored Title. Going from ticket
                // 12 to 13, for example, drops the rows of ticket 12; the comparison is exact
                // equality of doubles.
                if (mCustomTicketView == null || mCurrentTicketNum != ticketnum) {
                    mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                }
                mCurrentTicketNum = ticketnum;

                // Only the unforced call adds the row and rebuilds the footer. When a resting
                // media mode recurses with a forced mode, the outer call has already added the
                // row, so skipping it here keeps one row per sale line. For example, resting
                // slidefullscreen with ShowTicket 1 adds the row, and the forced
                // bothimageandcustomtext call only sends.
                if (forzedmonitormode == null) {
                    CustomTicketView.CustomTicketViewBody BD = new CustomTicketView.CustomTicketViewBody();
                    // Row columns follow the header order set in CustomTicketView: article, units,
                    // unit price, line total.
                    BD.param1 = articulo;
                    BD.param2 = uFormat.format(unidades);
                    BD.param3 = nFormatNoSymbol.format(precio);
                    BD.param4 = nFormatNoSymbol.format(total);
                    mCustomTicketView.list.add(BD);

                    // The footer is rebuilt from scratch every time: three blank pairs, then the
                    // ticket total, so the Total row always stays fourth.
                    mCustomTicketView.KVPList.clear();
                    mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                    mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                    mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                    mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Total"),
                            nFormatNoSymbol.format(TicketTotal)));

                }

                TMM = (forzedmonitormode != null ? forzedmonitormode : GetMonitorMode());
                switch (TMM) {
                    case singleimagefullscreen:
                    case videofullscreen:
                    case slidefullscreen:
                        // With a ShowTicket other than 1 or 2, the media stays on screen, but the
                        // row has still been added to the view for later layouts.
                        switch (mExtendedParams.ShowTicket) {
                            case 1:
                                ShowSaleLine(
                                        ticketnum, unidades, articulo, precio, total, codarticulo, TicketTotal,
                                        uFormat, nFormatNoSymbol,
                                        MonitorMode.bothimageandcustomtext,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            case 2:
                                ShowSaleLine(
                                        ticketnum, unidades, articulo, precio, total, codarticulo, TicketTotal,
                                        uFormat, nFormatNoSymbol,
                                        MonitorMode.customtextfullscreen,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                        }
                        break;
                    // Resting custom text sends the updated view directly; no timer is armed
                    // unless the mode was forced.
                    case customtextfullscreen:
                        showCustomTextFullView(new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothimageandcustomtext:
                        showImageAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothvideoandcustomtext:
                        showVideoAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothslideandcustomtext:
                        showSlideAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                }

                break;
        }
    }

    /**
     * Refreshes only the ticket total on fourteen inches, without adding a row or checking the
     * ticket number. On seven inches and on unknown size it sends nothing.
     */
    public void ShowSaleLine(
            Float TicketTotal,
            DecimalFormat uFormat, DecimalFormat nFormatNoSymbol
    ) {
        ShowSaleLine(TicketTotal, uFormat, nFormatNoSymbol, null, 0);
    }

    public void ShowSaleLine(
            Float TicketTotal,
            DecimalFormat uFormat, DecimalFormat nFormatNoSymbol,
            MonitorMode forzedmonitormode, int duration
    ) {
        long __IMAGEID = mExtendedParams.SingleImageId;
        String __IMAGEPATH = mExtendedParams.Imagepath;
        if (forzedmonitormode != null) {
            __IMAGEID = mExtendedParams.AlternateSingleImageId;
            __IMAGEPATH = mExtendedParams.AlternateImagePath;
        }

        MonitorSize TMS = GetMonitorSize();
        switch (TMS) {
            case fourteeninch:
                // Creates an empty view only when none exists; an existing view keeps its rows
                // from earlier sale lines, whatever ticket they belong to.
                if (mCustomTicketView == null) {
                    mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                }

                // Unlike the line variant, this footer is rebuilt even for forced calls, which
                // simply repeat the same four pairs.
                mCustomTicketView.KVPList.clear();
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Total"),
                        nFormatNoSymbol.format(TicketTotal)));

                MonitorMode TMM = (forzedmonitormode != null ? forzedmonitormode : GetMonitorMode());
                switch (TMM) {
                    case singleimagefullscreen:
                    case videofullscreen:
                    case slidefullscreen:
                        // The recursion passes the same total, so the forced call rebuilds an
                        // identical footer and then sends.
                        switch (mExtendedParams.ShowTicket) {
                            case 1:
                                ShowSaleLine(
                                        TicketTotal,
                                        uFormat, nFormatNoSymbol,
                                        MonitorMode.bothimageandcustomtext,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            case 2:
                                ShowSaleLine(
                                        TicketTotal,
                                        uFormat, nFormatNoSymbol,
                                        MonitorMode.customtextfullscreen,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                        }
                        break;
                    case customtextfullscreen:
                        showCustomTextFullView(new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothimageandcustomtext:
                        showImageAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothvideoandcustomtext:
                        showVideoAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothslideandcustomtext:
                        showSlideAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                }

                break;
        }
    }

    /**
     * Public entry for payment updates. The forced-mode variant below is private and is reached
     * only through the ShowTicket recursion.
     */
    public void ShowPayment(
            double ticketnum, Float total, Float pagado, Float pendiente, DecimalFormat nFormatNoSymbol) {
        ShowPayment(ticketnum, total, pagado, pendiente, nFormatNoSymbol, null, 0);
    }

    /**
     * Shows the total, the amount paid and the amount remaining or the change. Seven inches builds
     * two text lines; fourteen inches replaces the footer of the shared view with payment pairs
     * and keeps the sold rows. Routing by mode, the alternate image and the return timer work as
     * in ShowSaleLine.
     */
    private void ShowPayment(
            double ticketnum, Float total, Float pagado, Float pendiente, DecimalFormat nFormatNoSymbol,
            MonitorMode forzedmonitormode, int duration) {
        long __IMAGEID = mExtendedParams.SingleImageId;
        String __IMAGEPATH = mExtendedParams.Imagepath;
        if (forzedmonitormode != null) {
            __IMAGEID = mExtendedParams.AlternateSingleImageId;
            __IMAGEPATH = mExtendedParams.AlternateImagePath;
        }

        MonitorSize TMS = GetMonitorSize();
        switch (TMS) {
            case seveninch:
                // With 50 columns, a line such as "Total: 12.50" fits easily; only an unusually
                // long translated label would be cut.
                String linea1 = psCommon.getMasterLanguageString("Total") + ": " + nFormatNoSymbol.format(total);
                if (linea1.length() > GetCols()) {
                    linea1 = linea1.substring(0, GetCols());
                }
                String linea2;

                // total - pagado <= 0 means enough has been paid: a total of 10 with 20 paid gives
                // -10 and the change label, while 5 paid gives 5 and the pending label. Either
                // way, the number shown is pendiente exactly as passed in.
                if (total - pagado <= 0) {
                    // The embedded newline puts label and amount on separate display rows; the
                    // 50-character cut counts it as one character.
                    linea2 = psCommon.getMasterLanguageString("Cambio") + ":\n" + nFormatNoSymbol.format(pendiente);
                    linea2 = pBasics.padLeft(linea2, 0);
                    if (linea2.length() > GetCols()) {
                        linea2 = linea2.substring(0, GetCols());
                    }
                } else {
                    linea2 = psCommon.getMasterLanguageString("Pendiente") + ":\n" + nFormatNoSymbol.format(pendiente);
                    linea2 = pBasics.padLeft(linea2, 0);
                    if (linea2.length() > GetCols()) {
                        linea2 = linea2.substring(0, GetCols());
                    }
                }

                MonitorMode TMM = (forzedmonitormode != null ? forzedmonitormode : GetMonitorMode());
                switch (TMM) {
                    case singleimagefullscreen:
                        switch (mExtendedParams.ShowTicket) {
                            case 1:
                                ShowPayment(
                                        ticketnum, total, pagado, pendiente, nFormatNoSymbol,
                                        MonitorMode.bothimageandtext,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            case 2:
                                ShowPayment(
                                        ticketnum, total, pagado, pendiente, nFormatNoSymbol,
                                        MonitorMode.simpletextfullscreen,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            default:
                                break;
                        }
                        break;
                    // Resting or forced simple text sends both lines full screen; only the forced
                    // case arms the return timer.
                    case simpletextfullscreen:
                        showTextFullView(
                                linea1,
                                linea2,
                                new vfdDevice.ICurrentOperationCallback() {
                                    @Override
                                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                        if (!success) {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(
                                                            psCommon.context,
                                                            psCommon.getMasterLanguageString("Informacion"),
                                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                                    String.valueOf(errorId), errorExplanation),
                                                            pEnum.MensajeKind.Error);
                                                }
                                            });
                                        } else {
                                            if (forzedmonitormode != null) {
                                                GotoPreviousModeDelayed(duration);
                                            }
                                        }
                                    }
                                }
                        );
                        break;
                    // Beside the image, the same two lines go as the title and content JSON of
                    // showImageAndText, and the image from the chosen path is uploaded again.
                    case bothimageandtext:
                        showImageAndText(
                                linea1,
                                linea2,
                                __IMAGEID,
                                __IMAGEPATH,
                                new vfdDevice.ICurrentOperationCallback() {
                                    @Override
                                    public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                        if (!success) {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(
                                                            psCommon.context,
                                                            psCommon.getMasterLanguageString("Informacion"),
                                                            String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                                    String.valueOf(errorId), errorExplanation),
                                                            pEnum.MensajeKind.Error);
                                                }
                                            });
                                        } else if (forzedmonitormode != null) {
                                            if (forzedmonitormode != null) {
                                                GotoPreviousModeDelayed(duration);
                                            }
                                        }
                                    }
                                }
                        );
                        break;
                }
                break;
            case fourteeninch:
                // Same ticket-number rule as ShowSaleLine: paying a different ticket starts a
                // fresh view with no rows.
                if (mCustomTicketView == null || mCurrentTicketNum != ticketnum) {
                    mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
                }
                mCurrentTicketNum = ticketnum;

                // The payment footer is one blank pair, Total, Entregado with the paid amount,
                // then Cambio or Pendiente by the same sign test as on seven inches. It replaces
                // the sale footer, and the next ShowSaleLine call puts the sale footer back.
                mCustomTicketView.KVPList.clear();
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("", ""));
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Total"),
                        nFormatNoSymbol.format(total)));
                mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Entregado"),
                        nFormatNoSymbol.format(pagado)));

                if (total - pagado <= 0) {
                    mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Cambio"),
                            nFormatNoSymbol.format(pendiente)));
                } else {
                    mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Pendiente"),
                            nFormatNoSymbol.format(pendiente)));
                }

                TMM = (forzedmonitormode != null ? forzedmonitormode : GetMonitorMode());
                switch (TMM) {
                    case singleimagefullscreen:
                    case videofullscreen:
                    case slidefullscreen:
                        // Same ShowTicket routing as for sale lines; the forced call rebuilds the
                        // same payment footer before sending.
                        switch (mExtendedParams.ShowTicket) {
                            case 1:
                                ShowPayment(
                                        ticketnum, total, pagado, pendiente, nFormatNoSymbol,
                                        MonitorMode.bothimageandcustomtext,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                            case 2:
                                ShowPayment(
                                        ticketnum, total, pagado, pendiente, nFormatNoSymbol,
                                        MonitorMode.customtextfullscreen,
                                        mExtendedParams.ShowTimeout
                                );
                                break;
                        }
                        break;
                    case customtextfullscreen:
                        showCustomTextFullView(new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothimageandcustomtext:
                        showImageAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothvideoandcustomtext:
                        showVideoAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                    case bothslideandcustomtext:
                        showSlideAndCustomText(__IMAGEID, __IMAGEPATH, new ICurrentOperationCallback() {
                            @Override
                            public void onResult(boolean success, long id, int errorId, String errorExplanation) {
                                if (!success) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(
                                                    psCommon.context,
                                                    psCommon.getMasterLanguageString("Informacion"),
                                                    String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"),
                                                            String.valueOf(errorId), errorExplanation),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    });
                                } else {
                                    if (forzedmonitormode != null) {
                                        GotoPreviousModeDelayed(duration);
                                    }
                                }
                            }
                        });
                        break;
                }

                break;
        }
    }

    /**
     * Receives the connection outcome from initSDK, either synchronously on the caller's thread or
     * later on the main looper.
     */
    public interface IOpenedCallback {
        void completed(boolean isOpened);
    }

    /**
     * Outcome of a display operation. On success, id is the kernel task id, or -1 where the flow
     * has none. On failure, id is -1, 0 or the error code depending on the method, errorId is the
     * kernel's code or -1, and errorExplanation may be null or empty.
     */
    public interface ICurrentOperationCallback {
        void onResult(boolean success, long id, int errorId, String errorExplanation);
    }

    /**
     * JSON model of the fourteen-inch ticket screen: a title, one header row of four column
     * captions, body rows and footer name/value pairs. Gson serialises the whole object for every
     * send, so its field names form the payload keys.
     */
    public static class CustomTicketView {

        /**
         * One footer name/value pair, such as the translated "Total" and the formatted amount. An
         * empty name and value give a blank spacer row.
         */
        public static class CustomTicketViewFooter {
            String name;
            String value;

            public CustomTicketViewFooter(String name, String value) {
                this.name = name;
                this.value = value;
            }

            @Override
            public String toString() {
                // Used for debugging text only; Gson serialises the fields and never calls
                // toString.
                return "KVP{" +
                        "name='" + name + '\'' +
                        ", value='" + value + '\'' +
                        '}';
            }
        }

        /**
         * One sold line: param1 to param4 hold the article, units, unit price and total as already
         * formatted strings, matching the header columns.
         */
        public static class CustomTicketViewBody {
            String param1;
            String param2;
            String param3;
            String param4;

            /**
             * Empty constructor used by ShowSaleLine, which assigns the four fields directly.
             */
            public CustomTicketViewBody() {

            }

            /**
             * Same field order as the header: article, units, unit price, line total.
             */
            public CustomTicketViewBody(String articulo, String unidades, String precio, String total) {
                this.param1 = articulo;
                this.param2 = unidades;
                this.param3 = precio;
                this.param4 = total;
            }

            @Override
            public String toString() {
                return "HeadBean{" +
                        "param1='" + param1 + '\'' +
                        ", param2='" + param2 + '\'' +
                        ", param3='" + param3 + '\'' +
                        ", param4='" + param4 + '\'' +
                        '}';
            }
        }

        /**
         * Column captions, filled from translated strings in the CustomTicketView constructor.
         */
        public static class CustomTicketViewHeader {
            String param1;
            String param2;
            String param3;
            String param4;

            @Override
            public String toString() {
                return "HeadBean{" +
                        "param1='" + param1 + '\'' +
                        ", param2='" + param2 + '\'' +
                        ", param3='" + param3 + '\'' +
                        ", param4='" + param4 + '\'' +
                        '}';
            }
        }

        /**
         * Ticket heading taken from ExtendedParams.Title when the view is created; later Title
         * changes appear only in the next new view.
         */
        public String title;
        public CustomTicketViewHeader head = new CustomTicketViewHeader();

        /**
         * Grows by one row per unforced sale line until a new ticket number replaces the whole
         * view; nothing in this class removes single rows.
         */
        public List<CustomTicketViewBody> list = new ArrayList<>();

        /**
         * Cleared and refilled on every sale and payment update, so it never builds up across
         * calls.
         */
        public List<CustomTicketViewFooter> KVPList = new ArrayList<>();

        /**
         * Captions are taken from psCommon.getMasterLanguageString at construction time, so a
         * language change shows only in the next new view.
         */
        public CustomTicketView(String maintitle) {
            DecimalFormat uFormat = new DecimalFormat("0000000");

            this.title = maintitle;
            head.param1 = psCommon.getMasterLanguageString("Articulo");
            head.param2 = psCommon.getMasterLanguageString("Unidades");
            head.param3 = psCommon.getMasterLanguageString("Precio_Un_");
            head.param4 = psCommon.getMasterLanguageString("Total");
        }

        @Override
        public String toString() {
            return "ListingBean{" +
                    "title='" + title + '\'' +
                    ", head=" + head +
                    ", list=" + list +
                    ", KVPList=" + KVPList +
                    '}';
        }
    }

    /**
     * Settings stored as Gson JSON in preferences; field names are the stored keys, so renaming
     * one loses that value in existing records. Mode holds "1" to "9" from GetValueForMode,
     * SingleImageId -1 means no uploaded image, ShowTicket 1 or 2 picks the temporary ticket
     * layout, ShowTimeout 0, 1 or 2 picks a 15, 30 or 45 s return delay, and the Alternate fields
     * serve the temporary layout.
     */
    public static class ExtendedParams {
        public String Mode;
        public long SingleImageId;
        public String Imagepath;
        public String Title;
        public int ShowTicket;
        public int ShowTimeout;
        public long AlternateSingleImageId;
        public String AlternateImagePath;
    }

    /**
     * Declaration order differs from the stored digits: bothslideandcustomtext is sixth here but
     * stored as "7". Storage goes through GetValueForMode, so ordinal() does not match the stored
     * value.
     */
    public enum MonitorMode {
        singleimagefullscreen,
        simpletextfullscreen,
        bothimageandtext,
        customtextfullscreen,
        bothimageandcustomtext,
        bothslideandcustomtext,
        bothvideoandcustomtext,
        videofullscreen,
        slidefullscreen
    }

    /**
     * unknown has no allowed modes and no branch in ShowSaleLine or ShowPayment, so those calls
     * send nothing for it. In showWelcome it leaves the asset name empty and the preference keys
     * at their previous values.
     */
    public enum MonitorSize {
        seveninch,
        fourteeninch,
        unknown
    }

    /**
     * Receives the diagnostic text built throughout the welcome and image flows; no caller reads
     * anything back from it.
     */
    private void SaveLogInformation(String data) {
    }
}
