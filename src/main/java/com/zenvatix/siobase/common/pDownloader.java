/*
 * Downloads the content at a URL into a local file and returns that file's path. DownloadFromUrl
 * reads the whole response into memory before it writes anything to disk. LargeDownloadFromUrl
 * streams the response in 1 KB chunks, with timeouts and nested retry loops. While it works, it
 * posts progress Messages, built by the two setMessage overloads, to the caller's Handler. When no
 * target name is given, both methods build the path from a storage directory plus the last URL
 * segment found by GetFileNameOnly. They depend on psCommon.context or pExternalStorage being
 * ready before the call.
 */
package com.zenvatix.siobase.common;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.apache.http.util.ByteArrayBuffer;

public class pDownloader {

    public static String DownloadFromUrl(String fileURL,String fileName) {
        String PATH = null;

        try {

            URL url = new URL(fileURL);
            File file;

            if (pBasics.isNotNullAndEmpty(fileName)) {

                file = new File(fileName);

            } else {
                /* Checking if external storage is available for read and write */
                String externalStorageState = Environment.getExternalStorageState();
                boolean mExternalStorageWriteable = false;
                boolean mExternalStorageAvailable = false;

                // Only MEDIA_MOUNTED sets both flags; read-only and every other state end up using
                // the cache directory.
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                    // We can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
                    // We can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;
                } else {
                    // Something else is wrong. It may be one of many other states, but all we need
                    //  to know is we can neither read nor write
                    mExternalStorageAvailable = mExternalStorageWriteable = false;
                }

                if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
                    if (Build.VERSION.SDK_INT >= 0) {
                        // Needs psCommon.context to be set already; the app's own external files
                        // directory is used.
                        File FF = psCommon.context.getExternalFilesDir(null);
                        PATH = FF.getAbsolutePath() + "/";
                    } else {
                        File FF = Environment.getExternalStorageDirectory();
                        PATH = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
                    }
                } else {
                    // Internal cache directory, used whenever external storage cannot be both read
                    // and written.
                    PATH = psCommon.context.getCacheDir().getAbsolutePath() + "/";
                }

                PATH = PATH + GetFileNameOnly(fileURL);
                file = new File(PATH);

                // Reassigned so the return at the end of the try gives back the derived full path.
                fileName = PATH;

            }

            long startTime = System.currentTimeMillis();
            Log.d("ImageManager", "download begining");
            Log.d("ImageManager", "download url:" + url);
            Log.d("ImageManager", "downloaded file name:" + fileName);
            /*
             * Open a connection to that URL and define InputStreams to read from it.
             */
            InputStream is = url.openConnection().getInputStream();
            // The finally closes the network stream even when reading or writing throws; the
            // IOException still reaches the outer catch.
            try {
            BufferedInputStream bis = new BufferedInputStream(is);
            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            /* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();
            } finally {
                is.close();
            }
            // Elapsed time uses integer division, so 2500 ms is logged as 2 sec.
            Log.d("ImageManager", "download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000)
                    + " sec");

            return fileName;

        } catch (IOException e) {
            Log.d("ImageManager", "Error: " + e);
            // Cleared so a failure returns "" and never a partly built path.
            PATH = "";
        }

        return PATH;

    }

    /**
     * Packs a message kind into arg1 and a text into obj; LargeDownloadFromUrl uses kinds 22 and
     * 23 with this overload.
     */
    static Message setMessage(int tipo, String mensaje) {
        Message MM = new Message();
        MM.arg1 = tipo;
        MM.obj = mensaje;

        return MM;
    }

    /**
     * Puts the long in arg2 after casting it to int; used for kinds 20 (total size) and 21 (bytes
     * so far).
     */
    static Message setMessage(int tipo, long valor) {
        Message MM = new Message();
        MM.arg1 = tipo;
        MM.arg2 = (int) valor;

        return MM;
    }

    /**
     * Makes at most three full attempts and returns the target path, or null if all of them fail.
     * Size is the total used when the server sends no length. handler receives kind 20 for the
     * total, 21 for bytes done, 22 for percent text and 23 for a status text. A null Size with an
     * unknown length throws on unboxing; the outer catch takes that and counts it as a failed
     * attempt.
     */
    public static String LargeDownloadFromUrl(String fileURL, String fileName, Handler handler, Integer Size) {
        String RESULTADO = null;

        int LDOWNRETRIES = 0;
        // One decimal with psCommon's separators, e.g. 512 of 2048 bytes formats as 25.0.
        DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0.0", psCommon.siodroidDecimalFormatSymbols);


        while ((RESULTADO == null) && (LDOWNRETRIES <= 2)) {
            try {

                URL url = new URL(fileURL);
                File file;

                if (pBasics.isNotNullAndEmpty(fileName)) {
                    file = new File(fileName);
                } else {

                    String PATH = pExternalStorage.getExternalStoragePath();
                    if (PATH == null) PATH = pExternalStorage.getInternalStoragePath();

                    PATH = PATH + GetFileNameOnly(fileURL);
                    file = new File(PATH);

                    // After this, fileName is non-empty, so later attempts take the first branch
                    // and write to the same path.
                    fileName = PATH;

                }

                Log.d("downloadData", "download begining");
                Log.d("downloadData", "download url:" + url);

                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();
                // Waits up to 20 s to connect and up to 8 s on each read before a
                // SocketTimeoutException.
                ucon.setConnectTimeout(20 * 1000);
                ucon.setReadTimeout(8 * 1000);

                boolean PASSED1 = false;
                int NRETRIES1 = 0;
                // Tries connect up to three times; a timeout retries at once, any other error
                // waits 5 s first.
                while ((!PASSED1) && (NRETRIES1 < 3)) {
                    try {
                        ucon.connect();
                        PASSED1 = true;
                    } catch (SocketTimeoutException e) {
                        PASSED1 = false;
                        NRETRIES1++;
                    } catch (Exception e) {
                        PASSED1 = false;
                        NRETRIES1++;
                        Thread.sleep(5 * 1000);
                    }
                }

                if (PASSED1) {
                    int lenghtOfFile = ucon.getContentLength();
                    long dataSize = lenghtOfFile;
                    // getContentLength gives -1 when the length is unknown, and then the caller's
                    // Size is used.
                    if (dataSize == -1)
                        dataSize = Size;
                    long dataCurrent = 0;

                    handler.sendMessage(setMessage(20, dataSize));
                    handler.sendMessage(setMessage(21, dataCurrent));
                    // A zero total would make the percentage a division by zero, so a fixed "0.0"
                    // is sent instead.
                    if (dataSize == 0) {
                        handler.sendMessage(setMessage(22, "( " + "0.0" + "% )"));
                    } else {
                        handler.sendMessage(setMessage(22, "( " + PERCENT_FORMAT.format(((float) dataCurrent * 100) / (float) dataSize) + "% )"));
                    }
                    // Kind 23 carries the localized status text from psCommon.
                    handler.sendMessage(setMessage(23, psCommon.getMasterLanguageString("Descargando")));

                    Log.d("downloadData", "lenghtOfFile = " + lenghtOfFile);

                    /* Define InputStreams to read from the URLConnection. */
                    InputStream is = ucon.getInputStream();
                    FileOutputStream fos = null;
                    boolean PASSED2 = false;
                    try {

                    // Opened anew on each outer attempt, so a retry overwrites the file and starts
                    // again from byte 0.
                    fos = new FileOutputStream(file);

                    byte[] data = new byte[1024];
                    long total = 0;
                    int count = 0;
                    int progress_temp = 0;
                    int progress = 0;

                    int NRETRIES2 = 0;

                    // After a read failure, the next pass keeps reading the same open stream and
                    // appends to the same file. NRETRIES2 is reset on every chunk, so three
                    // failures in a row are needed to give up.
                    while (!PASSED2 && NRETRIES2 < 3) {
                        try {
                            while ((count = is.read(data)) != -1) {

                                NRETRIES2 = 0;
                                // Stays true only while the last pass got data; an exception sets
                                // it back to false.
                                PASSED2 = true;
                                total += count;
                                progress_temp = (int) total * 100 / lenghtOfFile;
                                if ((progress_temp % 10 == 0) && (progress != progress_temp)) {
                                    progress = progress_temp;
                                }
                                    /* Write acquired data to output file. */
                                fos.write(data, 0, count);
                                dataCurrent = total;
                                // Failures while sending progress are swallowed so they cannot
                                // stop the download.
                                try {
                                    handler.sendMessage(setMessage(21, dataCurrent));
                                    if (dataSize == 0) {
                                        handler.sendMessage(setMessage(22, "( " + "0.0" + "% )"));
                                    } else {
                                        // For example, 1536 of 2048 bytes sends "( 75.0% )".
                                        handler.sendMessage(setMessage(22, "( " + PERCENT_FORMAT.format(((float) dataCurrent * 100) / (float) dataSize) + "% )"));
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // A pass that reads nothing counts as a failed attempt
                            if (!PASSED2) {
                                NRETRIES2++;
                            }
                        } catch (SocketTimeoutException e) {
                            Log.e("downloadData", e.getMessage());
                            PASSED2 = false;
                            NRETRIES2++;
                        } catch (Exception e) {
                            Log.e("downloadData", e.getMessage());
                            PASSED2 = false;
                            NRETRIES2++;
                            Thread.sleep(5 * 1000);
                        }
                    }

                    } finally {
                        // The nested finally closes fos even if closing the input stream throws.
                        try {
                            is.close();
                        } finally {
                            if (fos != null) fos.close();
                        }
                    }

                    // PASSED2 is set only once a chunk has been read, so a body with no bytes ends
                    // as a failure on every attempt.
                    if (PASSED2) {
                        Log.d("downloadData", "downloading finished");
                        RESULTADO = fileName;
                    } else {
                        Log.e("downloadData", "error reading FILE");
                        RESULTADO = null;
                    }


                } else {
                    Log.e("downloadData", "timeout in opening FILE");
                    RESULTADO = null;
                }

            } catch (Exception e) {
                Log.e("downloadData", "exception in downloadData: " + e.getMessage());
                e.printStackTrace();
                RESULTADO = null;
            }

            // Each failed attempt waits 1 s before it is counted; after the third failure the loop
            // ends and null is returned.
            if (RESULTADO == null) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LDOWNRETRIES++;
            }
        }

        return RESULTADO;

    }

    public static String GetFileNameOnly(String PATH) {
        int i = PATH.lastIndexOf("/");
        return PATH.substring(i + 1);
    }

}
