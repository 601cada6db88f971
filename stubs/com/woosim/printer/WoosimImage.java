// Stand-in for the Woosim printer SDK (com.woosim.printer.WoosimImage), which no registry serves:
// the bitmap as a raster image command (GS v 0), one bit a dot, dark pixels printed; x shifts the
// image right by x dots, y adds y blank dot rows above it.
package com.woosim.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class WoosimImage {

    public static byte[] drawBitmap(int x, int y, Bitmap bitmap) {
        if (bitmap == null) return new byte[0];
        int x0 = Math.max(0, x);
        int y0 = Math.max(0, y);
        int width = bitmap.getWidth() + x0;
        int height = bitmap.getHeight() + y0;
        int bytesPerRow = (width + 7) / 8;
        byte[] raster = new byte[bytesPerRow * height];
        for (int py = 0; py < bitmap.getHeight(); py++) {
            for (int px = 0; px < bitmap.getWidth(); px++) {
                int c = bitmap.getPixel(px, py);
                int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                if (Color.alpha(c) >= 128 && lum < 128) {
                    int dx = px + x0;
                    raster[(py + y0) * bytesPerRow + dx / 8] |= (byte) (0x80 >> (dx % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerRow & 0xff);
        out.write((bytesPerRow >> 8) & 0xff);
        out.write(height & 0xff);
        out.write((height >> 8) & 0xff);
        out.write(raster, 0, raster.length);
        return out.toByteArray();
    }
}
