/*
 * Records application events as text lines and reads the log back as fixed-width blocks.
 * AddSimpleEntry routes each entry by psCommon.CURRENT_REGION. In region "22", only Programming
 * entries go to the OnDBLog callback. Otherwise every entry is appended through a
 * java.util.logging FileHandler to logger.log under Android/data/com.zenvatix.siodroid, on
 * external storage when it is mounted and in the data directory when it is not. GetLogFilename
 * computes that same path for the block readers. The file writers are static synchronized and also
 * lock the mLoggerFilename string, which the other writers lock too.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class pLogger {
    /**
     * Size limit in bytes, 20 MB, passed to each FileHandler.
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024 * 20;

    public enum EntryKind {
        Programming,
        Receipts,
        Documents,
        System,
        Login,
        Dummy,
        Other
    }

    /**
     * Also serves as the monitor that every writer synchronizes on.
     */
    private static String mLoggerFilename = "logger.log";

    /**
     * The values are joined one per line into a single log record.
     */
    public static void AddRawEntry(ArrayList<String> values) {
        mAddRawEntryLimitedSize(values);
    }

    /**
     * In region "22", entries of any kind other than Programming are dropped.
     */
    public static void AddSimpleEntry(EntryKind entrykind, String entity, String action) {
        if (pBasics.isEquals(psCommon.CURRENT_REGION, "22")) {
            if (entrykind == EntryKind.Programming) {
                mAddSimpleEntryDB(entity, action);
            }
        } else {
            mAddSimpleEntryLimitedSize(entity, action);
        }
    }

    /**
     * Callback that receives region "22" entries. It stays null until setOnDBLog is called, and
     * while it is null those entries are discarded.
     */
    public interface OnDBLog {
        void AddSimpleEntry(String mCodigoUsuario, String message);
    }

    public static OnDBLog onDBLog = null;
    public static void setOnDBLog(OnDBLog log){
        onDBLog = log;
    }

    /**
     * Pads the entity to 50 characters, adds a bar and the action, and passes the line to onDBLog
     * together with the current user code.
     */
    private static void mAddSimpleEntryDB(String entity, String action) {
        String string = "";
        try {
            synchronized (pLogger.mLoggerFilename) {
                string += fillString(entity, 50) + "|";
                string += action;
                if (onDBLog != null){
                    onDBLog.AddSimpleEntry(psCommon.mCodigoUsuario, string);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a line to logger.log in the app's private files folder through openFileOutput. The
     * line has barred columns for the date, the version padded to 12, the user code padded to 6
     * and the entity padded to 50. This file is not the one at the path from GetLogFilename.
     */
    private static void mAddSimpleEntry(String entity, String action) {
        String filename = pLogger.mLoggerFilename;
        try {
            synchronized (pLogger.mLoggerFilename) {
                FileOutputStream outputStream = psCommon.context.openFileOutput(filename, Context.MODE_APPEND);
                String string = getSpainFromDate(new Date()) + "|";
                string += fillString(GetVersion(), 12) + "|";
                string += fillString(psCommon.mCodigoUsuario, 6) + "|";
                string += fillString(entity, 50) + "|";
                string += action;
                outputStream.write((string + '\n').getBytes());
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path without checking that the file exists.
     */
    public static String GetLogFilename() {
        String filename = pLogger.mLoggerFilename;

        String state = Environment.getExternalStorageState();
        // if not expternal mounted, we must salve file in Data storage directory

        String DIR_PREFIX;
        if (state.compareTo(Environment.MEDIA_MOUNTED) == 0) { // SI existe memoria externa, la usamos
            DIR_PREFIX = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            DIR_PREFIX = Environment.getDataDirectory().getAbsolutePath();
        }

        filename = DIR_PREFIX + "/Android/data/com.zenvatix.siodroid/" + filename;
        return filename;
    }

    /**
     * Splits the log into strings of exactly 128 characters and pads the last one with spaces. An
     * empty, missing or unreadable file gives an empty list. For example, 300 characters give
     * blocks of 128, 128, and 44 plus 84 spaces.
     */
    public static ArrayList<String> GetLogContentIn128BytesBlocks() {
        ArrayList<String> DATA = new ArrayList<>();
        String filename = pLogger.GetLogFilename();
        long datasize = 0;
        InputStream myInput;
        try {
            // Open the log file as the input stream
            File file = new File(filename);
            datasize = file.length();
            myInput = new FileInputStream(filename);
            if (datasize <= 0) {
                myInput.close();
                return DATA;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return DATA;
        }
        try {
            String UTF8 = "UTF-8";
            BufferedReader reader = new BufferedReader(new InputStreamReader(myInput, UTF8));
            String VALOR = "";
            char[] buffer = new char[1];
            // datasize counts bytes, not characters, so with multi-byte UTF-8 text the reader
            // reaches end of stream first and the break ends the loop.
            for (int i = 0; i < datasize; i++) {
                if (reader.read(buffer, 0, 1) < 0) {
                    break;
                }
                VALOR += String.valueOf(buffer);
                if (VALOR.length() >= 128) {
                    DATA.add(VALOR);
                    VALOR = "";
                }
            }
            if (VALOR.length() > 0) {
                while (VALOR.length() < 128) {
                    VALOR += " ";
                }
                DATA.add(VALOR);
            }
            if (myInput == null) return DATA;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return DATA;
        } catch (IOException e) {
            e.printStackTrace();
            return DATA;
        }
        try {
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DATA;
    }

    /**
     * Works like the 128 version but with 64-character blocks. Each read fills the buffer from
     * count up to 64, so short reads accumulate until a block is complete. For example, 150
     * characters give 64, 64, and 22 plus 42 spaces.
     */
    public static ArrayList<String> GetLogContentIn64BytesBlocks() {
        ArrayList<String> DATA = new ArrayList<>();
        String filename = pLogger.GetLogFilename();
        long datasize = 0;
        InputStream myInput;
        try {
            // Open the log file as the input stream
            File file = new File(filename);
            datasize = file.length();
            myInput = new FileInputStream(filename);
            if (datasize <= 0) {
                myInput.close();
                return DATA;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return DATA;
        }
        try {
            String UTF8 = "UTF-8";
            BufferedReader reader = new BufferedReader(new InputStreamReader(myInput, UTF8));
            char[] buffer = new char[64];
            int count = 0;
            int n;
            while ((n = reader.read(buffer, count, 64 - count)) > 0) {
                count += n;
                if (count == 64) {
                    DATA.add(String.valueOf(buffer));
                    count = 0;
                }
            }
            if (count > 0) {
                // Only the first count characters are new, because the rest of the buffer still
                // holds the previous block.
                String VALOR = String.valueOf(buffer, 0, count);
                while (VALOR.length() < 64) {
                    VALOR += " ";
                }
                DATA.add(VALOR);
            }
            if (myInput == null) return DATA;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return DATA;
        } catch (IOException e) {
            e.printStackTrace();
            return DATA;
        }
        try {
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DATA;
    }

    /**
     * Opens a FileHandler in append mode for one record and closes it right after, so the file is
     * not held open between entries. SimpleFormatter prints each record's source class and method
     * in its header line, so the app version and user code set below appear there.
     */
    private static synchronized void mAddSimpleEntryLimitedSize(String entity, String action) {
        String filename = pLogger.mLoggerFilename;

        String state = Environment.getExternalStorageState();
        // if not expternal mounted, we must salve file in Data storage directory

        String DIR_PREFIX;
        if (state.compareTo(Environment.MEDIA_MOUNTED) == 0) { // SI existe memoria externa, la usamos
            DIR_PREFIX = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            DIR_PREFIX = Environment.getDataDirectory().getAbsolutePath();
        }

        filename = DIR_PREFIX + "/Android/data/com.zenvatix.siodroid/" + filename;

        FileHandler logFile = null;
        try {
            // With a file count of 1 there is no rotated backup, and the size limit applies to
            // this single file.
            logFile = new FileHandler(filename, MAX_FILE_SIZE, 1, true);
            SimpleFormatter formatterTxt = new SimpleFormatter();
            logFile.setFormatter(formatterTxt);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (logFile != null) {
            try {
                synchronized (pLogger.mLoggerFilename) {
                    String string = "";
                    string += fillString(entity, 50) + "|";
                    string += action;

                    string += '\n';

                    LogRecord LR = new LogRecord(Level.INFO, string);
                    LR.setSourceClassName("SIODROID " + GetVersion());
                    LR.setSourceMethodName("USER: " + fillString(psCommon.mCodigoUsuario, 6));
                    logFile.publish(LR);
                    logFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same way as mAddSimpleEntryLimitedSize, but the message is the given lines, each
     * followed by a newline.
     */
    private static synchronized void mAddRawEntryLimitedSize(ArrayList<String> values) {
        String filename = pLogger.mLoggerFilename;

        String state = Environment.getExternalStorageState();
        // if not expternal mounted, we must salve file in Data storage directory

        String DIR_PREFIX;
        if (state.compareTo(Environment.MEDIA_MOUNTED) == 0) { // SI existe memoria externa, la usamos
            DIR_PREFIX = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            DIR_PREFIX = Environment.getDataDirectory().getAbsolutePath();
        }

        filename = DIR_PREFIX + "/Android/data/com.zenvatix.siodroid/" + filename;

        FileHandler logFile = null;
        try {
            logFile = new FileHandler(filename, MAX_FILE_SIZE, 1, true);
            SimpleFormatter formatterTxt = new SimpleFormatter();
            logFile.setFormatter(formatterTxt);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (logFile != null) {
            try {
                synchronized (pLogger.mLoggerFilename) {

                    String string = "";
                    for (String s : values) {
                        string += s + '\n';
                    }
                    LogRecord LR = new LogRecord(Level.INFO, string);
                    LR.setSourceClassName("SIODROID " + GetVersion());
                    LR.setSourceMethodName("USER: " + fillString(psCommon.mCodigoUsuario, 6));
                    logFile.publish(LR);
                    logFile.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns exactly maxlen characters: truncated when longer, right-padded with spaces
     * when shorter, and all spaces when pBasics.isNotNullAndEmpty rejects cadena. For example,
     * "AB" with 6 gives "AB" plus four spaces.
     */
    private static String fillString(String cadena, int maxlen) {
        String temporal = "";
        if (pBasics.isNotNullAndEmpty(cadena)) {
            temporal = cadena;
        }
        if (temporal.length() > maxlen) {
            temporal = temporal.substring(0, maxlen);
        }
        while (temporal.length() < maxlen) {
            temporal += " ";
        }
        return temporal;
    }

    /**
     * Formats as day/month/year with 24-hour time in the default time zone. A null date gives "".
     */
    private static String getSpainFromDate(Date date) {
        String s = "";
        if (date != null) {
            SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(date));
            s = nowYYYYMMDD.toString();
        }
        return s;
    }

    /**
     * Returns the installed package's versionName, or "" when the package lookup fails.
     */
    private static String GetVersion() {
        PackageManager PM = psCommon.context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = PM.getPackageInfo(psCommon.context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return pInfo.versionName;
    }

    /**
     * Renders each non-null entry as [key:value], skipping values whose simple class name is
     * "byte[]". For example, id 5, name x and a byte-array image give "[id:5][name:x]", in
     * valueSet iteration order.
     */
    public static String ConvertContentValues(ContentValues CV) {
        String resultado = "";
        Set<Map.Entry<String, Object>> ss = CV.valueSet();
        Iterator<Map.Entry<String, Object>> it = ss.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> e = it.next();
            if (e.getValue() != null) {
                if (!pBasics.isEquals(e.getValue().getClass().getSimpleName(), "byte[]")) {
                    resultado += "[" + e.getKey() + ":" + e.getValue() + "]";
                }
            }
        }
        return resultado;
    }

    /**
     * Every value is followed by "; ". For example, "a=? AND b=?" with values 1 and 2 gives "Keys:
     * [a=? AND b=?] Values: [1; 2; ]". VALUES must not be null.
     */
    public static String ConvertKeys(String KEYS, String[] VALUES) {
        String resultado = "";
        resultado += "Keys: [" + KEYS + "] Values: [";
        for (String s : VALUES) {
            resultado += s + "; ";
        }
        resultado += "]";
        return resultado;
    }
}
