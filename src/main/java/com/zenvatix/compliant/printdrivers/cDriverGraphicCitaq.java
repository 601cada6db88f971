/*
 * Converts a mixed command stream into ESC/POS bytes and batches consecutive bitmaps into one tall
 * strip before printing them. getProcessedImage appends each bitmap below the pending strip with
 * AggregateBitmap. Once the strip grows past TRESHOLD_MAX rows, SegmentateBitmap cuts it into
 * TRESHOLD_LIN-row pieces: complete pieces are written as bit images and the short remainder stays
 * pending. A raw byte piece, or the end of the stream, first flushes the whole strip, which keeps
 * images and text in their original order. The command methods return only the inherited begin and
 * end tags.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

public class cDriverGraphicCitaq extends cDriverGraphicGeneric {

    // Número máximo de incremento de altura de la tira antes de imprimir los resultados
    private static  int TRESHOLD_MAX = 100;
    // Altura de cada segmento de bitmap enviado a la impresora,
    // tiene que coincidir con la cifra de abajo para funcionar
    private static  int TRESHOLD_LIN = 24;

    @Override
    public byte[] commandDefineImage() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{});
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] imagewithsize) {
        return pBasics.concat(imagewithsize, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandDefineImage_Image(Bitmap image) {
        return pBasics.concat(new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{});
    }

    @Override
    public String adjustText(String input) {
        return input;
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
        byte _type = 0;

        switch (type) {
            case Normal:
                _type = 0;
                break;
            case DoubleWidth:
                _type = 1;
                break;
            case DoubleHeight:
                _type = 2;
                break;
            case DoubleDouble:
                _type = 3;
                break;
        }
        return pBasics.concat(new byte[]{_type}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandResetImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandReset() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag());
    }

    /**
     * Paper cutting here returns only an empty tagged block.
     */
    @Override
    public byte[] commandCutPaper() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public boolean implementsImage() {
        return true;
    }

    @Override
    public boolean supportsImageStorage() {
        return false;
    }

    @Override
    public boolean doubleBytesSize() {
        return true;
    }

    @Override
    public boolean imageAsBitmap() {
        return false;
    }

    @Override
    public boolean ownBitmapProcess() {
        return false;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {
        return new byte[]{};
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    @Override
    public byte[] getProcessedImage(byte[] org, int devicewidth) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cRasterizeCommands cRC = new cRasterizeCommands(devicewidth, mPrinterWidth);
        cRC.setCommandToProcess(org);

        out.write(new byte[]{}, 0, 3);

        out.write(new byte[]{}, 0, 8);

        // Holds the strip of bitmaps not yet written; it is null whenever nothing is waiting.
        Bitmap BMP = null;

        while (!cRC.isEnded()) {
            Object mOBJ = cRC.processNextCommandGeneric();

            if (mOBJ != null) {

                if (mOBJ instanceof byte[]) {
                    // Procesamos los elementos de tipo RAW, y los enviamos, en el caso de que
                    // tengamos algún bitmap acumulado lo expulsamos
                    if (BMP!=null) {
                        // With onlyCompleted false, every segment is written, including a short
                        // last one, so nothing stays pending before the raw bytes.
                        SendBitmapToStream(out, BMP,false);
                        // Liberamos el bitmap aprovechando el bucle
                        BMP.recycle(); BMP = null;
                    }

                    // Enviamos el elemento actual
                    byte[] mBytes = (byte[]) mOBJ;
                    out.write(mBytes, 0, mBytes.length);

                } else if (mOBJ instanceof Bitmap) {
                    // AggregateBitmap recycles the old strip, so only the returned bitmap may be
                    // used after this call.
                    BMP = AggregateBitmap(BMP,(Bitmap)mOBJ);
                    // Si el número máximo de altura es superior al treshold, enviamos
                    if (BMP  != null && BMP.getHeight()>TRESHOLD_MAX) {
                        // Only full 24-row segments are written here; the short tail becomes the
                        // new strip, or null when the height is an exact multiple of 24. A 110-row
                        // strip sends four segments and keeps 14 rows, while a 120-row strip sends
                        // all five and leaves null.
                        BMP = SendBitmapToStream(out, BMP,true);
                    }
                }
            }
        }

        if (BMP!=null) {
            // The final flush writes every remaining row, including a short tail.
            SendBitmapToStream(out, BMP,false);
            // Liberamos el bitmap aprovechando el bucle
            BMP.recycle();
        }


        return out.toByteArray();
    }

    /**
     * With onlyCompleted, it returns the first segment shorter than TRESHOLD_LIN without writing
     * it. Only the last segment can be short, so everything above it has already been sent.
     * Otherwise it writes every segment and returns null.
     */
    private static Bitmap SendBitmapToStream(ByteArrayOutputStream out,Bitmap mOBJ,boolean onlyCompleted) {
        Bitmap[] BBS = SegmentateBitmap(mOBJ);
        if (BBS!=null) {
            for(Bitmap bitmap:BBS)
            {
                if (bitmap!=null) {
                    // Un segmento incompleto se devuelve para acumularlo, salvo en el envío final
                    if (onlyCompleted && bitmap.getHeight() != TRESHOLD_LIN) {
                        return bitmap;
                    }
                    byte[] aa = ConvertBitmapInternalESCPOS(bitmap, true, false);
                    if (aa != null) {
                        // ESC * 33: a 24-dot double-density bit image; its width and columns follow in aa
                        out.write(new byte[]{0x1B, 0x2A, 0x21}, 0, 3);
                        out.write(aa, 0, aa.length);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the external storage root when it is mounted and the data directory otherwise. It
     * appends a fixed Android/data app folder and the given name, and it only builds the path
     * string.
     */
    private static String GetLogFilename(String mFilename)
    {
        String filename = mFilename;

        String basepath;

        if(Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {
            basepath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }else {
            basepath = Environment.getDataDirectory().getAbsolutePath();
        }
        String mPath;
        mPath = basepath+	"/Android/data" + "/com.zenvatix.siodroid/" + filename;

        return mPath;
    }

    /**
     * A pixel prints as a dot unless red and green are 255 and blue is at least 128.
     */
    protected static Boolean RGBGreatEgual(int c1, int R, int G, int B) {
        return Color.red(c1) >= R && Color.green(c1) >= G && Color.blue(c1) >= B;
    }

    /**
     * Stacks org below dest on a white ARGB_8888 canvas whose width comes from org, so a wider
     * dest is clipped on the right. For example, dest at 384x30 plus org at 384x50 gives 384x80,
     * with org in rows 30 to 79. dest is recycled and must not be used afterwards. A null org
     * returns null and leaves dest as it was.
     */
    protected static Bitmap AggregateBitmap(Bitmap dest, Bitmap org)
    {
        if (org==null)
            return null;

        int WIDTH_DEST = 0;
        int HEIGHT_DEST = 0;
        int WIDTH_ORG = 0;
        int HEIGHT_ORG = 0;

        if (dest!=null) {
            WIDTH_DEST = dest.getWidth();
            HEIGHT_DEST = dest.getHeight();
        }
        if (org!=null) {
            WIDTH_ORG = org.getWidth();
            HEIGHT_ORG = org.getHeight();
        }

        Bitmap BMP = Bitmap.createBitmap(WIDTH_ORG, HEIGHT_ORG+HEIGHT_DEST,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(BMP);
        canvas.drawColor(Color.WHITE);

        if (dest!=null) {
            Rect ORG = new Rect(0, 0, WIDTH_DEST, HEIGHT_DEST);
            Rect DES = new Rect(0, 0, WIDTH_DEST, HEIGHT_DEST);
            canvas.drawBitmap(dest, ORG, DES, null);
        }

        if (org!=null) {
            Rect ORG = new Rect(0, 0, WIDTH_ORG, HEIGHT_ORG);
            Rect DES = new Rect(0, 0 + HEIGHT_DEST, WIDTH_ORG, HEIGHT_ORG + HEIGHT_DEST);
            canvas.drawBitmap(org, ORG, DES, null);
        }

        if (dest!=null)
            dest.recycle();

        return BMP;
    }

    /**
     * Cuts the bitmap into TRESHOLD_LIN-row pieces from the top. A bitmap no taller than that
     * comes back as itself in a one-element array, and null gives null. For height 50, 50/24+1
     * gives 3 phases, and since 2*24 is not 50 all three stay (24, 24, 2). Height 48 also gives 3
     * at first, but 2*24 equals 48, so it drops to 2.
     */
    protected static Bitmap[] SegmentateBitmap(Bitmap bitmap) {
        Bitmap[] bitmaps = null;

        int ANCHO_BITMAP,ALTO_MAXIMO,ALTO_BITMAP,ALTO_NUEVO;
        int FASES;
        int i;

        if (bitmap!=null) {
            ANCHO_BITMAP  = bitmap.getWidth();
            ALTO_MAXIMO   = TRESHOLD_LIN;
            ALTO_BITMAP   = bitmap.getHeight();


            if (ALTO_BITMAP<=ALTO_MAXIMO) {
                bitmaps = new Bitmap[] {bitmap};
            } else {

                // Calculamos las fases de la segmentación
                FASES = (ALTO_BITMAP/ALTO_MAXIMO)+1;
                // Si la fase justa coincide con el número de iteraciones, eliminamos el incremento
                if ((FASES-1)*ALTO_MAXIMO==ALTO_BITMAP)
                    FASES--;

                // Creamos la caja de contención de bitmaps
                bitmaps = new Bitmap[FASES];

                // Calculamos los bitmap
                for(i=0;i<FASES;i++) {
                    ALTO_NUEVO = ALTO_MAXIMO;

                    // Only the last phase can run past the bottom. It takes the remaining rows,
                    // which is 50 - 2*24 = 2 in the 50-row case.
                    if ((1+i)*ALTO_MAXIMO>ALTO_BITMAP)
                        ALTO_NUEVO = ALTO_BITMAP-i*ALTO_MAXIMO;

                    // Creamos el bitmap resultado del segmento
                    bitmaps[i] = Bitmap.createBitmap(ANCHO_BITMAP, ALTO_NUEVO,Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmaps[i]);
                    canvas.drawColor(Color.WHITE);

                    // The source window moves down TRESHOLD_LIN rows per phase and is drawn at the
                    // top of the new piece.
                    Rect ORG = new Rect(0,i*ALTO_MAXIMO, ANCHO_BITMAP,i*ALTO_MAXIMO + ALTO_NUEVO);
                    Rect DES = new Rect(0, 0, ANCHO_BITMAP,ALTO_NUEVO);
                    canvas.drawBitmap(bitmap, ORG, DES, null);
                }
            }
        }

        return bitmaps;
    }

    /**
     * Writes two little-endian width bytes, then for each 24-row band three bytes per column with
     * the top dot in bit 7, then a line feed. Pieces from SegmentateBitmap are at most 24 rows, so
     * each call makes a single band; a 384-wide piece gives 2 + 1152 + 1 = 1155 bytes.
     */
    protected static byte[] ConvertBitmapInternalESCPOS(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write((byte) (bitmap.getWidth() & 0xff));
        out.write((byte) ((bitmap.getWidth() & 0xff00) >> 8));

        for (int offset = 0; offset < bitmap.getHeight(); offset += 24) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                for (int k = 0; k < 3; ++k) {
                    byte slice = 0;
                    for (int b = 0; b < 8; ++b) {
                        // offset steps by 24, so y equals offset + 8k + b and covers the band's 24
                        // rows in order. Rows past the bottom stay blank.
                        int y = (((offset / 8) + k) * 8) + b;
                        int i = (y * bitmap.getWidth()) + x;
                        boolean v = false;
                        if ((y < bitmap.getHeight())) {
                            if (!RGBGreatEgual(bitmap.getPixel(x, y), 255, 255, 128))
                                v = true;
                        }
                        slice |= (v ? 1 : 0) << (7 - b);
                    }
                    out.write(slice);
                }
            }
            out.write(0x0A);
        }
        return out.toByteArray();
    }
}
