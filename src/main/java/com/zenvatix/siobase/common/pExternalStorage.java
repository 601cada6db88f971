package com.zenvatix.siobase.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the program keeps its files: its own folder on the shared (external) storage when that is
 * mounted read-write, else its private internal folder. Paths end with a separator, so callers
 * append file names directly.
 */
public class pExternalStorage {

    /** The program's folder on the external storage, or null when no writable storage is mounted. */
    public static String getExternalStoragePath() {
        Context ctx = psCommon.context;
        if (ctx == null) return null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) return null;
        if (!dir.exists() && !dir.mkdirs()) return null;
        return dir.getAbsolutePath() + "/";
    }

    /** The program's private files folder. */
    public static String getInternalStoragePath() {
        Context ctx = psCommon.context;
        if (ctx == null) return null;
        return ctx.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The full path of a file of that name already kept by the program (external folder first,
     * then internal), or null when there is none.
     */
    public static String getStoredFile(String fileName) {
        if (!pBasics.isNotNullAndEmpty(fileName)) return null;
        String[] paths = {getExternalStoragePath(), getInternalStoragePath()};
        for (String p : paths) {
            if (p == null) continue;
            File f = new File(p + fileName);
            if (f.isFile()) return f.getAbsolutePath();
        }
        return null;
    }
}
