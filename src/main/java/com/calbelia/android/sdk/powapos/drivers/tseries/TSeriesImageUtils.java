package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calbelia.android.sdk.powapos.common.utils.PackBits;

import java.util.LinkedList;

/**
 * Turns bitmap rows into 1-bit-per-pixel raster chunks, MSB first, where bit 1 means print
 * (black). Columns past the bitmap width pad as white. Rows are not checked, so yOffset + height
 * must stay within the bitmap height.
 */
class TSeriesImageUtils {

    /**
     * Shared by every call, since both fields are static and writable.
     */
    public static int BlackListMax = 28800;
    public static int BlackPercent = 50;

    public static byte[] getImageChunkData(Bitmap image, int width, int height, int yOffset) {
        // width * height should be a multiple of 8; a trailing group of fewer than 8 pixels never
        // reaches counter == 8 and is not stored. Example: 384 x 24 gives 1152 bytes.
        int data_size = width * height / 8;
        // Starts at 5 to leave room for the 5-byte header written after the loop.
        int buffer_pos = 5;

        int pixel;
        int luminance;
        int pixel_bit;
        int y;
        int x;

        byte rgb = 0x00;

        byte[] data = new byte[data_size + buffer_pos];
        int counter = 0 ;

        for (y = yOffset; y < yOffset + height; y++) {
            for (x = 0; x < width; x++) {
                if (x < image.getWidth()) {
                    // get color
                    pixel = image.getPixel(x, y);
                    // Pixels with alpha below 200 count as white whatever their colour.
                    if (Color.alpha(pixel) < 200) {
                        luminance = 255;
                    } else {
                        // Roughly the mean of R, G and B: pure white gives 765 * 0.33 = 252.
                        luminance = (int) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) * 0.33);
                    }
                } else {
                    luminance = 255;
                }

                // check to see if it should be treated as black pixel
                if (luminance < 230) {
                    // print pixel (black)
                    pixel_bit = 1;
                } else {
                    // don't print pixel (white)
                    pixel_bit = 0;
                }

                // image data
                rgb = (byte) ((rgb << 1) | pixel_bit);

                // rgb needs no reset: after eight left shifts the (byte) cast has dropped every
                // earlier bit.
                counter++;
                if (counter == 8) {
                    data[buffer_pos++] = rgb;
                    counter = 0;
                }
            }
        }

        // command to the image
        data[0] = 0x1B;
        data[1] = 0x2A;
        data[2] = 0x61;
        // Height goes out low byte first, e.g. 300 gives 0x2C then 0x01.
        data[3] = (byte) (height & 0xff);
        data[4] = (byte) (height >> 8 & 0xff);

        return data;
    }

    /**
     * A pixel prints when its luminance is below shouldCrop * 255 / 100, e.g. 90 gives 229.
     */
    public static byte[] getImageChunkDataPackbits(Bitmap image, int width, int height, int yOffset, int shouldCrop) {

        int data_size = width * height / 8;
        int bufferPos = 0;

        int pixel;
        int luminance;
        int p_bit;
        int y;
        int x;

        byte rgb = 0x00;

        byte[] data = new byte[data_size];
        int counter = 0 ;

        for (y = yOffset; y < yOffset + height; y++) {
            for (x = 0; x < width; x++) {
                if (x < image.getWidth()) {
                    // get color
                    pixel = image.getPixel(x, y);
                    if (Color.alpha(pixel) < 200) {
                        luminance = 255;
                    } else {
                        luminance = (int) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) * 0.33);
                    }
                } else {
                    luminance = 255;
                }

                // check to see if it should be treated as black pixel
                if (luminance < shouldCrop * 255 / 100) {
                    // print pixel (black)
                    p_bit = 1;
                } else {
                    // don't print pixel (white)
                    p_bit = 0;
                }

                // image data
                rgb = (byte) ((rgb << 1) | p_bit);

                counter++;
                if (counter == 8) {
                    data[bufferPos++] = rgb;
                    counter = 0;
                }
            }
        }

        PackBits MyPackbits = new PackBits();
        byte[] packBits;
        try {
            // The header below overwrites packBits[0..4], so the 5 passed here must reserve those
            // leading bytes.
            packBits = MyPackbits.compress(data, 5);
        } catch (Exception e) {
            // Any compression failure yields null, which callers must check.
            return null;
        }

        // command to the image
        packBits[0] = 0x1B;
        packBits[1] = 0x2A;
        // 225 is 0xE1, the 0x61 of the raw header with bit 7 set.
        packBits[2] = (byte) 225;
        packBits[3] = (byte) (height & 0xff);
        packBits[4] = (byte) (height >> 8 & 0xff);

        return packBits;
    }


    /**
     * With limitBlack, a sliding window of the last BlackListMax pixel bits is kept. maxReached[0]
     * becomes true once black pixels exceed BlackPercent of BlackListMax, e.g. 14401 of 28800.
     * After that, tracking stops, but the whole chunk is still encoded. maxReached needs at least
     * one element.
     */
    public static byte[] getImageChunkDataPackbitsBlack(Bitmap image, int width, int height, int yOffset, boolean limitBlack, boolean[] maxReached) {

        int data_size = width * height / 8;
        int bufferPos = 0;

        int pixel;
        int luminance;
        int p_bit;
        int y;
        int x;

        byte rgb = 0x00;

        byte[] data = new byte[data_size];
        int counter = 0 ;

        // Let's calculate the percent
        maxReached[0] = false;
        LinkedList<Integer> myBlackList = new LinkedList<>();

        int total = 0;

        for (y = yOffset; y < yOffset + height; y++) {
            for (x = 0; x < width; x++) {
                if (x < image.getWidth()) {
                    // get color
                    pixel = image.getPixel(x, y);
                    if (Color.alpha(pixel) < 200) {
                        luminance = 255;
                    } else {
                        luminance = (int) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) * 0.33);
                    }
                } else {
                    luminance = 255;
                }

                // check to see if it should be treated as black pixel
                if (luminance < 230) {
                    // print pixel (black)
                    p_bit = 1;
                } else {
                    // don't print pixel (white)
                    p_bit = 0;
                }

                // image data
                rgb = (byte) ((rgb << 1) | p_bit);

                if ((maxReached[0] == false) && (limitBlack)) {
                    if (myBlackList.size() < BlackListMax) {
                        myBlackList.addLast(p_bit);
                        total += p_bit;
                    } else {
                        total = total - myBlackList.removeFirst();
                        myBlackList.addLast(p_bit);
                        total += p_bit;
                    }

                    // The divisor is always BlackListMax, even before the window is full.
                    float total_percent = (float) total / ((float) BlackListMax) * 100.0f;

                    if (total_percent > BlackPercent) {
                        maxReached[0] = true;
                    }
                }

                counter++;
                if (counter == 8) {
                    data[bufferPos++] = rgb;
                    counter = 0;
                }
            }
        }

        PackBits MyPackbits = new PackBits();
        byte[] packBits;
        try {
            packBits = MyPackbits.compress(data, 5);
        } catch (Exception e) {
            return null;
        }

        // command to the image
        packBits[0] = 0x1B;
        packBits[1] = 0x2A;
        packBits[2] = (byte) 225;
        packBits[3] = (byte) (height & 0xff);
        packBits[4] = (byte) (height >> 8 & 0xff);

        return packBits;
    }

}
