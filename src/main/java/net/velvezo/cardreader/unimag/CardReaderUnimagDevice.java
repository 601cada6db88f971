/*
 * Wraps a card-swipe reader SDK behind the ICardReader callback interface, keeping the SDK handle,
 * receiver, context and last card fields in static state so that every instance shares one reader.
 * Construction or Initialize starts an InitializeReader thread that builds the reader, loads an
 * XML config copied from assets into private storage, attaches the tool proxy and then sets
 * isInitialized. Running the object as a Runnable polls until the reader is both initialized and
 * connected, reports readiness and starts a swipe. SDK callbacks then fill the static card fields
 * through CardDecryptor and forward status, errors, timeouts and plug events to the receiver.
 */
package net.velvezo.cardreader.unimag;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.velvezo.cardreader.crypto.CardDecryptor;
import net.velvezo.cardreader.manager.CardReaderDevice;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.utils.Log;
import net.velvezo.utils.UtilUI;

public class CardReaderUnimagDevice implements Runnable, uniMagReaderMsg, uniMagReaderToolsMsg {

    /**
     * Asset name that getXMLConfigFileFolder copies into the app's private files directory before
     * the reader loads it.
     */
    private static final String FILE_NAME_CFG = "idt_unimagcfg_default_2.xml";
    private String TAG = "Card reader unimag";
    /**
     * Static, so each new constructor or Initialize call sends all reader callbacks to the newest
     * receiver, even callbacks delivered to the instance that built the reader.
     */
    private static Context context;
    private static uniMagReader myUniMagReader = null;
    private static ICardReader receiver;
    private int readerStatus;

    private boolean continueReading = false;
    private String strMsrData;

    private static InitializeReader initUnimag;
    private static Thread threadUnimag;
    private static uniMagSDKTools firmwareUpdateTool = null;
    private static int deviceMode = 337;
    /**
     * Volatile because the init thread writes these flags while the polling thread in
     * verifyReaderConnected reads them; initializing also stops a second init thread from
     * starting.
     */
    private static volatile boolean isReaderConnected = false;
    private static volatile boolean isInitialized = false;
    private static volatile boolean initializing = false;
    /**
     * Set around unregisterListen, so a disconnect callback that arrives while it is set is not
     * reported as an undetected device.
     */
    private static boolean finalizing = false;

    /**
     * Integer.toString(50, 16) gives the hex string "32"; ClearData empties it along with the card
     * fields.
     */
    private static String formatId = Integer.toString(50, 16);
    /**
     * The card fields are static and overwritten by each plain-text swipe, so the getters return
     * the most recent card read by any instance.
     */
    private static String maskedPAN = "";
    private static String expiryDate = "";
    private static String cardHolderName = "";
    private static String encTrack2 = "";

    /**
     * Stores the arguments in shared state and starts the init thread unless a reader already
     * exists or is being built; it does not wait for initialization to finish.
     */
    public CardReaderUnimagDevice(int mode, Context pContext, ICardReader pReceiver, boolean readContinuous) {
        Log.d(TAG, "Constructor");
        deviceMode = mode;
        context = pContext;
        receiver = pReceiver;
        continueReading = readContinuous;

        // A new init thread starts only when no shared reader exists and none is being built.
        if (myUniMagReader == null && !initializing) {
            initUnimag = new InitializeReader();
            threadUnimag = new Thread(initUnimag);
            // Set on the calling thread before start, so a construction right after this one sees
            // it and skips starting another thread.
            initializing = true;
            threadUnimag.start();
        }
    }

    public static String getEncTrack2() {
        return encTrack2;
    }

    public static String getFormatId() {
        return formatId;
    }

    public static String getMaskedPAN() {
        return maskedPAN;
    }

    public static String getExpiryDate() {
        return expiryDate;
    }

    public static String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * Public Methods
     */
    public void Initialize(int mode, Context pContext, ICardReader pReceiver, boolean readContinuous) {
        // Same gating as the constructor, but when a reader already exists it re-registers
        // listening instead, which resumes a reader paused by stopReader.
        Log.d(TAG, "Initializing: " + initializing + " - Initialized: " + isInitialized + " - Reader connected: " + isReaderConnected);

        deviceMode = mode;
        context = pContext;
        receiver = pReceiver;
        continueReading = readContinuous;

        if (myUniMagReader == null && !initializing) {
            initUnimag = new InitializeReader();
            threadUnimag = new Thread(initUnimag);
            initializing = true;
            threadUnimag.start();
        } else if (myUniMagReader != null) {
            myUniMagReader.registerListen();
        }
    }

    /**
     * Unregisters listening but keeps the reader, so Initialize can later resume it with
     * registerListen.
     */
    public void stopReader() {
        Log.e(TAG, "stopReader");
        if (myUniMagReader != null) {
            finalizing = true;
            myUniMagReader.unregisterListen();
            finalizing = false;
        }
    }

    /**
     * Tears down the shared reader and clears both readiness flags, so the next Initialize or
     * constructor starts a fresh init thread; does nothing when no reader exists.
     */
    public void releaseResources() {
        if (myUniMagReader != null) {
            finalizing = true;
            myUniMagReader.unregisterListen();
            myUniMagReader.release();
            myUniMagReader = null;
            isInitialized = false;
            isReaderConnected = false;
            finalizing = false;
        }
    }

    public void destroy() {
        Log.e(TAG, "destroy");
        // Any Throwable from finalize is printed and swallowed.
        try {
            this.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared card fields, formatId included, for every instance.
     */
    public void ClearData() {
        formatId = "";
        maskedPAN = "";
        expiryDate = "";
        cardHolderName = "";
        encTrack2 = "";
    }

    @Override
    public void run() {
        // Can block this thread for up to about 100 seconds, because verifyReaderConnected polls
        // in two phases of up to 50 seconds each.
        deviceCheckCard();
    }

    @Override
    public boolean getUserGrant(int messageType, String pResponseMsg) {
        // Grants message types 0, 1, 2 and 4 and refuses every other type, including 3.
        Log.d(TAG, "getUserGrant:" + pResponseMsg);
        boolean r = true;
        switch (messageType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 4:
                break;
            default:
                r = false;
                break;
        }
        return r;
    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        Log.d(TAG, "onReceiveMsgAutoConfigCompleted");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue) {
        Log.d(TAG, "onReceiveMsgAutoConfigProgress");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue, double milliseconds, String strMessage) {
        Log.d(TAG, "onReceiveMsgAutoConfigProgress");
    }

    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        String MSR_data;
        // Bit 0x04 of the flag selects encrypted data. A flag of 0x06 masks to 0x04 and returns
        // early without touching the card fields or the receiver, while 0x02 masks to 0x00 and is
        // parsed as plain track text.
        byte encryMode = (byte) (flagOfCardData & 0x04);
        if (encryMode == 0x00) {
            strMsrData = new String(cardData);
            // The getters on the following lines are called after ProcessTrack2Data on
            // CardDecryptor, and their results go into the shared static fields.
            encTrack2 = CardDecryptor.ProcessTrack2Data(0, strMsrData);
            maskedPAN = UtilUI.maskCardNumberGrouping(CardDecryptor.getCardNumber());
            expiryDate = CardDecryptor.getCardExpiryDate();
            cardHolderName = CardDecryptor.getCardHolderName();
        } else if (encryMode == 0x04) {
            strMsrData = new String(cardData);
            Log.d(TAG, "Cannot obtain clear card data. Decryption not implemented yet !!!");
            return;
        }
        MSR_data = "onReceive flagOfCardData=" + flagOfCardData + " CardData length= " + strMsrData.length();
        Log.d(TAG, MSR_data);

        // Only a status code reaches the receiver, with empty strings; the card values are read
        // through the static getters. The status is 203 when a masked PAN was produced and 205
        // when it is empty.
        if (receiver != null) {
            int status = 203;
            if (maskedPAN.length() == 0) {
                Log.d(TAG, "Cannot read track2 !!!");
                if (maskedPAN.length() == 0) {
                    status = 205;
                }
            }
            receiver.onReturnCardData(status, "", "");
        }
    }

    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
        Log.d(TAG, "onReceiveMsgCommandResult");
    }

    @Override
    public void onReceiveMsgConnected() {
        Log.d(TAG, "onReceiveMsgConnected");
        // The flag is set even during initialization, but the plug event is reported only once
        // initializing is false. A connection seen while the init thread runs is picked up by the
        // polling in verifyReaderConnected instead.
        isReaderConnected = true;
        if (receiver != null && !initializing) {
            receiver.onDevicePlugged();
        }
    }

    @Override
    public void onReceiveMsgDisconnected() {
        Log.d(TAG, "onReceiveMsgDisconnected");
        // The device is reported as undetected only outside stopReader and releaseResources, where
        // finalizing is true.
        isReaderConnected = false;
        if (receiver != null && !finalizing) {
            receiver.onDeviceUndetected(CardReaderDevice.IDTECH_UNIMAG.name(), true);
        }
    }

    @Override
    public void onReceiveMsgFailureInfo(int info, String strFailureInfo) {
        Log.d(TAG, "onReceiveMsgFailureInfo: " + strFailureInfo);
        if (receiver != null) {
            // Every SDK failure is forwarded with the fixed code 100 and the SDK's message text.
            receiver.onError(100, strFailureInfo);
        }
    }

    @Override
    @Deprecated
    public void onReceiveMsgSDCardDFailed(String arg0) {
    }

    @Override
    public void onReceiveMsgTimeout(String strTimeoutMsg) {
        Log.d(TAG, "onReceiveMsgTimeout: " + strTimeoutMsg);
        if (receiver != null) {
            receiver.onTimeout();
        }
    }

    @Override
    public void onReceiveMsgToConnect() {
        Log.d(TAG, "onReceiveMsgToConnect");
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        // A status of 332 suppresses the ready report; any other value tells the receiver the
        // reader is ready for a swipe.
        switch (readerStatus) {

            case 332:
                break;
            default:
                if (receiver != null) {
                    receiver.onDeviceReady();
                }
                break;
        }
    }

    /**
     * NON IMPLEMENTED INTERFACE METHODS
     *
     *
     */

    @Override
    public void onReceiveMsgChallengeResult(int arg0, byte[] arg1) {

    }

    @Override
    public void onReceiveMsgUpdateFirmwareProgress(int arg0) {
    }

    @Override
    public void onReceiveMsgUpdateFirmwareResult(int arg0) {

    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        Log.d(TAG, "onReceiveMsgProcessingCardData");
    }

    /**
     * Waits in two phases, each polling every 500 ms for up to 100 tries (about 50 seconds): first
     * for isInitialized, then for isReaderConnected. An interrupt ends only the wait in progress,
     * and the result reflects the flags at that moment. It returns false when initialization never
     * finishes.
     */
    private boolean verifyReaderConnected() {
        int tries = 0;
        boolean isReader;

        if (receiver != null) {
            // The receiver hears onWaitingDevice before any wait, even when both flags are already
            // set.
            receiver.onWaitingDevice();
        }

        if (!isInitialized) {
            while (tries < 100) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }

                if (isInitialized) {
                    break;
                }
                tries++;
            }
        }

        if (!isInitialized) {
            isReader = false;
        } else {
            if (!isReaderConnected) {
                tries = 0;
                while (tries < 100) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }

                    if (isReaderConnected) {
                        break;
                    }
                    tries++;
                }
            }
            isReader = isReaderConnected;
        }

        return isReader;
    }

    private void deviceCheckCard() {
        // On failure the shared reader is released so the next Initialize rebuilds it, and the
        // receiver is told the device is undetected.
        if(!verifyReaderConnected()) {
            Log.e(TAG, "run - ERROR: Device not detected");
            releaseResources();
            if (receiver != null) {
                receiver.onDeviceUndetected(CardReaderDevice.IDTECH_UNIMAG.name(), true);
            }
        } else {
            if (receiver != null) {
                // onDeviceReady fires before startSwipeCard, and still fires when startSwipeCard
                // then returns false, which is only logged.
                receiver.onDeviceReady();
            }
            if (myUniMagReader.startSwipeCard()) {
                Log.d(TAG, "Start to swipe card");
            } else {
                Log.d(TAG, "Cannot swipe card");
            }
        }
    }

    /**
     * Inner classes
     */

    private class InitializeReader implements Runnable {

        @Override
        public void run() {

            // Any reader left from before is released first, so the shared handle always points to
            // the reader built here.
            Log.d(TAG, "Initializating device ...");
            try {

                if (myUniMagReader != null) {
                    myUniMagReader.unregisterListen();
                    myUniMagReader.release();
                    myUniMagReader = null;
                }
                // The SDK gets the outer instance as its listener, so callbacks from this reader
                // reach the instance that started this thread.
                myUniMagReader = new uniMagReader(CardReaderUnimagDevice.this, context);
                myUniMagReader.setVerboseLoggingEnable(false);
                myUniMagReader.setTimeoutOfSwipeCard(20);

                myUniMagReader.registerListen();

                String cfgPathAndName = getXMLConfigFileFolder();
                // A failed copy returns an empty path, which names no existing file, so the reader
                // then runs without the XML configuration.
                if (isFileExist(cfgPathAndName)) {
                    myUniMagReader.setXMLFileNameWithPath(cfgPathAndName);
                    myUniMagReader.loadingConfigurationXMLFile(true);
                }

                //tool set
                firmwareUpdateTool = new uniMagSDKTools(CardReaderUnimagDevice.this, context);
                firmwareUpdateTool.setUniMagReader(myUniMagReader);

                //set tool proxy set to uniMag SDK
                myUniMagReader.setSDKToolProxy(firmwareUpdateTool.getSDKToolProxy());

                // The flags change only after every step succeeds; on an exception the reader is
                // released and initializing is cleared, so a later Initialize can start a new thread.
                isInitialized = true;
                initializing = false;

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error:" + e.getMessage());
                try {
                    // If releaseResources itself throws on a half-built reader, the fallback only
                    // drops the handle and clears finalizing.
                    releaseResources();
                } catch (Exception ignored) {
                    myUniMagReader = null;
                    finalizing = false;
                }
                // Cleared on every failure path, so a stale flag does not block a later
                // Initialize.
                initializing = false;
            }
        }
    }

    /*  Config files support */

    private String getXMLConfigFileFolder() {
        // Returns the full path of the copied file. The asset is read whole, any earlier private
        // copy is deleted and rewritten, and the path is built from the files directory plus the
        // file name. Any exception yields an empty string.
        String strFolder;

        try {

            //copy config from assets for InputStream use
            InputStream in = context.getAssets().open(FILE_NAME_CFG);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();

            Log.d(TAG, "Length: " + buffer.length + " Buffer: " + new String(buffer));

            //private
            context.deleteFile(FILE_NAME_CFG);
            FileOutputStream fout = context.openFileOutput(FILE_NAME_CFG, Context.MODE_PRIVATE);
            fout.write(buffer);
            fout.close();

            File fileDir = context.getFilesDir();
            // Parent plus name rebuilds the files directory path: a files directory of a/b/files
            // gives a/b/files/idt_unimagcfg_default_2.xml once the name is appended.
            strFolder = fileDir.getParent() + File.separator + fileDir.getName();

            strFolder += File.separator + FILE_NAME_CFG;

        } catch (Exception e) {
            e.printStackTrace();
            strFolder = "";
        }
        return strFolder;
    }

    //check file exists
    private boolean isFileExist(String filePath) {
        // Returns false for null and for a path that names nothing on disk.
        boolean exists = false;
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists()) {
                exists = true;
            }
        }
        return exists;
    }


}
