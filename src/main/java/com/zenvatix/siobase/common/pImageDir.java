/*
 * Maps image codes and export names to paths under one cache base directory, and deletes cached
 * images. getDirectory resolves the base once, preferring external storage and falling back to an
 * internal cachefiles folder, and every public method builds on it. When the base is empty, the
 * path getters return "" and the delete methods do nothing. Images live at
 * imagecache/<subfolder>/<ART or FAM><code>.jpg, where the subfolder is a WxH size or a
 * caller-given prefix, and exports live under exports/.
 */
package com.zenvatix.siobase.common;

import android.os.StatFs;

import java.io.File;

public class pImageDir {
    /**
     * Holds the resolved base path. It is valid only once directoryProcessed is true, and it may
     * hold "" when no usable storage was found.
     */
    private static String directoryCached;
    private static boolean directoryProcessed = false;

    public enum ImageKind {
        Articulo,
        Familia
    }

    /**
     * Removes the whole imagecache tree. Any exception during the walk is swallowed, so deletion
     * may stop partway.
     */
    public static void DeleteAllImages() {
        String DIRECTORIO = getDirectory();
        if (pBasics.isNotNullAndEmpty(DIRECTORIO)) {
            try {
                pImageDir.DeleteRecursive(new File(DIRECTORIO + "imagecache/"));
            } catch (Exception E) {
            }
        }
    }

    /**
     * Children are deleted before their parent because File.delete cannot remove a directory that
     * still has contents.
     */
    private static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        fileOrDirectory.delete();
    }

    /**
     * Deletes the file for one code from every subfolder of imagecache. For example, Familia with
     * code 7 removes FAM7.jpg from 200x150, from any prefix folder, and so on.
     */
    public static void DeleteImageFiles(ImageKind iKind, String iCodigo) {
        String DIRECTORIO = getDirectory();
        String FILENAME = "";
        if (pBasics.isNotNullAndEmpty(DIRECTORIO)) {

            switch (iKind) {
                case Articulo:
                    FILENAME = "ART";
                    break;
                case Familia:
                    FILENAME = "FAM";
                    break;
            }
            FILENAME += iCodigo + ".jpg";
            String DNAME = DIRECTORIO + "imagecache/";
            File DIR = new File(DNAME);
            if (DIR.exists() && DIR.isDirectory()) {
                for (File FF : DIR.listFiles()) {
                    if (FF.isDirectory()) {
                        String ARCH = FF.getAbsolutePath() + "/" + FILENAME;
                        File DEL = new File(ARCH);
                        if (DEL.exists()) {
                            DEL.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties one prefix folder. iKind has no effect because the switch has only a default branch.
     * Non-empty subfolders are left in place because File.delete fails on them.
     */
    public static void DeleteImageFilesWithPrefix(ImageKind iKind, String iPrefix) {
        String DIRECTORIO = getDirectory();
        if (pBasics.isNotNullAndEmpty(DIRECTORIO)) {
            switch (iKind) {
                default:
                    String DNAME = DIRECTORIO + "imagecache/" + iPrefix + "/";
                    File DIR = new File(DNAME);
                    if (DIR.exists() && DIR.isDirectory()) {
                        for (File FF : DIR.listFiles()) {
                            FF.delete();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Creates the size folder as a side effect but does not create the file. For example,
     * Articulo, code 123, 200 by 150 gives base + imagecache/200x150/ART123.jpg.
     */
    public static String getImage(ImageKind iKind, String iCodigo, int iWidth, int iHeight) {
        String DIRECTORIO = getDirectory();
        if (pBasics.isNotNullAndEmpty(DIRECTORIO)) {
            String FNAME = DIRECTORIO + "imagecache/" + String.valueOf(iWidth) + "x" + String.valueOf(iHeight) + "/";
            File DIR = new File(FNAME);
            if (!DIR.exists() || !DIR.isDirectory()) {
                DIR.mkdirs();
            }
            switch (iKind) {
                case Articulo:
                    FNAME += "ART";
                    break;
                case Familia:
                    FNAME += "FAM";
                    break;
            }
            return FNAME + iCodigo + ".jpg";
        } else {
            return "";
        }
    }

    /**
     * Builds the path the same way as getImage, but the subfolder is the caller's prefix rather
     * than a size.
     */
    public static String getImageWithPrefix(ImageKind iKind, String iCodigo, String iPrefix) {
        String DIRECTORIO = getDirectory();
        if (pBasics.isNotNullAndEmpty(DIRECTORIO)) {
            String FNAME = DIRECTORIO + "imagecache/" + iPrefix + "/";
            File DIR = new File(FNAME);
            if (!DIR.exists() || !DIR.isDirectory()) {
                DIR.mkdirs();
            }
            switch (iKind) {
                case Articulo:
                    FNAME += "ART";
                    break;
                case Familia:
                    FNAME += "FAM";
                    break;
            }
            return FNAME + iCodigo + ".jpg";
        } else {
            return "";
        }
    }

    /**
     * Creates the exports folder if needed and returns the path of file inside it, without
     * creating the file.
     */
    public static String getFile(String file) {
        String DIRECTORIO = getDirectory();
        if (pBasics.isNotNullAndEmpty(DIRECTORIO)) {
            String FNAME = DIRECTORIO + "exports/";
            File DIR = new File(FNAME);
            if (!DIR.exists() || !DIR.isDirectory()) {
                DIR.mkdirs();
            }
            return FNAME + file;
        } else {
            return "";
        }
    }

    public static boolean isCacheAccesible() {
        return pBasics.isNotNullAndEmpty(getDirectory());
    }

    /**
     * Get the cache directory location: external storage if available, otherwise
     * an internal "cachefiles" directory when /data is larger than 1 GB, otherwise "".
     * The result is computed once and cached.
     */
    private static String getDirectory() {
        String PATH;
        // The flag keeps the first result for the life of the process, and that includes "", so
        // storage that becomes available later is never picked up.
        if (directoryProcessed) {
            PATH = directoryCached;
        } else {
            PATH = pExternalStorage.getExternalStoragePath();
            if (PATH == null) {
                StatFs stat = new StatFs("/data");
                // Casting one factor to long makes the product a long, so partitions larger than 2
                // GB do not overflow an int.
                long capacidad = (long) stat.getBlockCount() * stat.getBlockSize();
                if (capacidad > 0x40000000) {

                    // psCommon.context must already be set when this branch runs. The path ends
                    // with a slash, which callers rely on when they append imagecache/ or
                    // exports/.
                    final String INTERNAL_PATH_DIR = psCommon.context.getFilesDir().getParent();
                    File basedirectory = new File(INTERNAL_PATH_DIR);
                    File subdirectory = new File(basedirectory, "cachefiles");
                    if (!subdirectory.exists()) {
                        subdirectory.mkdirs();
                    }
                    PATH = INTERNAL_PATH_DIR + "/cachefiles/";
                } else {
                    PATH = "";
                }
            }
            directoryProcessed = true;
            directoryCached = PATH;
        }
        return PATH;
    }
}
