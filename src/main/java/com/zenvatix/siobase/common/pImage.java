/*
 * Converts encoded image bytes, files and drawables to Bitmap or Drawable objects and back, and
 * crops and scales a bitmap before saving it as a JPEG. All methods are static and share no state.
 * The byte decoders handle failure differently: two return null after swallowing an exception, one
 * logs it first, and GetImageFromBytes1 lets it propagate. SetFileFromBitmapAndResize recycles the
 * bitmap it is given whenever it resizes, so callers must use the returned bitmap from then on.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class pImage {

    /**
     * Wraps the decoded bitmap in a BitmapDrawable bound to the context's resources. Any
     * exception, including one from a null org or context, is swallowed and null is returned.
     */
    public static Drawable GetImagefromBytes(byte[] org, Context context) {
        Drawable d = null;

        try {
            BitmapFactory.Options options  = new BitmapFactory.Options();
            options.inDither = false; //Disable Dithering mode
            options.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            options.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            // The decoder uses this 32 KB scratch buffer while reading, and a new one is allocated
            // on each call.
            options.inTempStorage = new byte[32 * 1024];
            Bitmap decoded = BitmapFactory.decodeByteArray(org, 0,
                    org.length, options);
            d = new BitmapDrawable(context.getResources(), decoded);

        } catch (Exception e) {
        }

        return d;
    }

    /**
     * Decodes like GetImagefromBytes but returns the raw Bitmap. Any exception is recorded through
     * pMessage.AddErrorLog before null is returned.
     */
    public static Bitmap GetImagefromBytesNew(byte[] org) {
        Bitmap decoded = null;

        try {
            BitmapFactory.Options options  = new BitmapFactory.Options();
            options.inDither = false; //Disable Dithering mode
            options.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            options.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            options.inTempStorage = new byte[32 * 1024];
            decoded = BitmapFactory.decodeByteArray(org, 0,
                    org.length, options);

        } catch (Exception e) {
            pMessage.AddErrorLog("pImage.GetImagefromBytesNew", e.getMessage(), e.getCause());
        }

        return decoded;
    }

    /**
     * Decodes through Drawable.createFromStream with an empty source name. A failure to close the
     * stream is only printed, and any other exception yields null.
     */
    public static Drawable GetImagefromBytes_old(byte[] org) {
        Drawable d = null;

        try {
            ByteArrayInputStream BB = new ByteArrayInputStream(org);
            d = Drawable.createFromStream(BB, "");
            try {
                BB.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }

        return d;
    }

    /**
     * Uses default options and has no exception handling, so a null org throws to the caller. The
     * drawable is built without a Resources argument.
     */
    public static Drawable GetImageFromBytes1(byte[] org) {
        Bitmap bitMap;
        bitMap = BitmapFactory.decodeByteArray(org, 0, org.length);
        Drawable drawable = new BitmapDrawable(bitMap);
        return drawable;
    }

    /**
     * Crops bitmap to the box of non-transparent pixels found along its middle row and middle
     * column. It scales that box to cover xsize by ysize while keeping its aspect, writes the
     * result to filename as a quality-70 JPEG and returns it. A null bitmap returns null, and a
     * zero or negative size returns bitmap untouched without writing a file.
     */
    public static Bitmap SetFileFromBitmapAndResize(Bitmap bitmap, String filename, int xsize, int ysize){
        Bitmap bTemp = null;

        if (bitmap == null) {
            return bTemp;
        } else {
            bTemp = bitmap;
            if ((xsize > 0) && (ysize > 0)) {
                // Find the non-transparent bounds along the middle row and column
                int x1, x2, y1, y2, x;
                // x1 stops at the first opaque pixel of the middle row, or at the width if there
                // is none. The next loop leaves x2 at the last opaque pixel, or at -1.
                for (x = 0, x1 = x; x < bitmap.getWidth(); x++, x1 = x) {
                    if (Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) != 0) {
                        break;
                    }
                }
                for (x = bitmap.getWidth() - 1, x2 = x; x >= 0; x--, x2 = x) {
                    if (Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) != 0) {
                        break;
                    }
                }
                for (x = 0, y1 = x; x < bitmap.getHeight(); x++, y1 = x) {
                    if (Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, x)) != 0) {
                        break;
                    }
                }
                for (x = bitmap.getHeight() - 1, y2 = x; x >= 0; x--, y2 = x) {
                    if (Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, x)) != 0) {
                        break;
                    }
                }
                // A middle line with no opaque pixel, or with exactly one, gives x2 <= x1, so the
                // crop falls back to the full extent.
                if (x2 <= x1) {
                    x1 = 0;
                    x2 = bitmap.getWidth() - 1;
                }
                if (y2 <= y1) {
                    y1 = 0;
                    y2 = bitmap.getHeight() - 1;
                }
                int WW = x2 - x1 + 1;
                int HH = y2 - y1 + 1;

                int antXSize = WW;
                int antYSize = HH;

                // The smaller ratio sets the scale and the other target size is enlarged. For
                // example, a 200x100 crop with a 100x100 target gives ratiox 2 and ratioy 1, so
                // xsize becomes 200/1 = 200 and the output is 200x100.
                float ratiox = (float) antXSize / (float) xsize;
                float ratioy = (float) antYSize / (float) ysize;

                if (ratiox != ratioy) {
                    if (ratiox < ratioy) {
                        ysize = (int) ((float) antYSize / ratiox);
                    }
                    if (ratiox > ratioy) {
                        xsize = (int) ((float) antXSize / ratioy);
                    }
                }

                Bitmap bTemp1 = Bitmap.createBitmap(bitmap, x1, y1, WW, HH);

                bTemp = Bitmap.createScaledBitmap(bTemp1, xsize, ysize, false);

                // Both sources are released once the scaled copy exists, unless one of them is that copy.
                if (bTemp1 != bTemp) bTemp1.recycle();
                if (bitmap != bTemp) bitmap.recycle();

                // A failed write is only printed, and the scaled bitmap is still returned.
                try {
                    FileOutputStream out = new FileOutputStream(filename);
                    bTemp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bTemp;
    }

    /**
     * inSampleSize 1 decodes at full resolution. BitmapFactory returns null for a missing or
     * undecodable file.
     */
    public static Bitmap GetImageFromFile(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(fileName, options);
        return bm;
    }

    /**
     * The cast accepts only a BitmapDrawable and throws ClassCastException for any other Drawable.
     * The bitmap is encoded as PNG into memory.
     */
    public static byte[] GetBytesFromDrawable(Drawable d) {
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // choose another format if PNG doesn't suit you
        byte[] bitmapdata = stream.toByteArray();
        return bitmapdata;
    }

}
