package jp.co.dradania.vx.framework.device.lineprintertools;

import java.io.ByteArrayOutputStream;

/**
 * Base of the UP-400 printer connections (SerialUp400 over a COM port): open, close, status, init,
 * raw writes and raster images. mLastError keeps the last error code a call met.
 */
public abstract class DeviceUp400 {

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int FS = 0x1C;

    /** The last error code (0 or a negative LinePrinterDeviceBase code). */
    protected int mLastError = 0;

    public int getLastError() {
        return mLastError;
    }

    public abstract int open();

    public abstract int close();

    public abstract int getStatus();

    public abstract void init() throws java.io.IOException;

    public abstract int setImage(byte[] image);

    public abstract void write(byte[] data) throws java.io.IOException;

    /**
     * The printer's start-up settings: reset (ESC @), motion units and mechanism control, the
     * international set and font, kanji mode off, plain text attributes, no left margin, font A.
     */
    protected byte[] initCmd() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cmd = {
                ESC, '@',
                GS, 'P', 0, 0,
                GS, 'a', 0,
                ESC, 'R', 0x00,
                ESC, 't', 0x13,
                FS, '.',
                GS, '!', 0x00,
                ESC, 'E', 0x00,
                ESC, '-', 0x00,
                GS, 'B', 0x00,
                GS, 'L', 0, 0,
                ESC, 'M', 0x00 };
        for (int b : cmd) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
