package jp.co.dradania.vx.framework.device.lineprintertools;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code as a raster for the line printers' GS v 0 bands: one bit a dot, MSB first, row after
 * row. The converters size the buffer from the version alone (getBufSize) before the data is
 * encoded (DevelopQRCode), so the version fixes the symbol: 17 + 4 * version modules plus a
 * 4-module quiet zone each side, each module a square of dots that shrinks for big versions so the
 * code stays on the paper. The text is encoded in the printer's character table (Encoding).
 */
public class QREncode {

    /** Printable width in dots that getLeftMergin centres the code in. */
    private static final int PAPER_DOTS = 512;
    private static final int QUIET_MODULES = 4;

    private final Encoding mEncoding;

    public QREncode(Encoding encoding) {
        mEncoding = encoding;
    }

    private static int clampVersion(int version) {
        return Math.max(1, Math.min(40, version));
    }

    private static int moduleDots(int version) {
        int v = clampVersion(version);
        return v <= 10 ? 4 : (v <= 20 ? 3 : 2);
    }

    private static int sideModules(int version) {
        return 17 + 4 * clampVersion(version) + 2 * QUIET_MODULES;
    }

    /** Side of the symbol in dots. */
    private static int sideDots(int version) {
        return sideModules(version) * moduleDots(version);
    }

    /**
     * Buffer size for a code of this version; widthBytes[0] gets the bytes of one dot row and
     * heightDots[0] the number of rows.
     */
    public int getBufSize(int version, int[] widthBytes, int[] heightDots) {
        int dots = sideDots(version);
        int bytes = (dots + 7) / 8;
        if (widthBytes != null && widthBytes.length > 0) widthBytes[0] = bytes;
        if (heightDots != null && heightDots.length > 0) heightDots[0] = dots;
        return bytes * dots;
    }

    /** Left position in dots that centres the code on the paper (0..255). */
    public int getLeftMergin(int version) {
        int margin = (PAPER_DOTS - ((sideDots(version) + 7) / 8) * 8) / 2;
        return Math.max(0, Math.min(255, margin));
    }

    /**
     * Draws the code for data into buf (sized by getBufSize with the same version).
     * @return 0, or -1 when the data does not fit the version or buf is too small
     */
    public int DevelopQRCode(String data, byte[] buf, int version) {
        int[] w = new int[1];
        int[] h = new int[1];
        if (data == null || buf == null || buf.length < getBufSize(version, w, h)) {
            return -1;
        }
        ByteMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, mEncoding != null ? mEncoding.getCharsetName() : "ISO-8859-1");
            hints.put(EncodeHintType.QR_VERSION, clampVersion(version));
            matrix = Encoder.encode(data, ErrorCorrectionLevel.M, hints).getMatrix();
        } catch (WriterException | IllegalArgumentException e) {
            return -1;
        }
        int dotsPerModule = moduleDots(version);
        int bytesPerRow = w[0];
        java.util.Arrays.fill(buf, 0, bytesPerRow * h[0], (byte) 0);
        for (int my = 0; my < matrix.getHeight(); my++) {
            for (int mx = 0; mx < matrix.getWidth(); mx++) {
                if (matrix.get(mx, my) != 1) continue;
                for (int dy = 0; dy < dotsPerModule; dy++) {
                    int y = (my + QUIET_MODULES) * dotsPerModule + dy;
                    for (int dx = 0; dx < dotsPerModule; dx++) {
                        int x = (mx + QUIET_MODULES) * dotsPerModule + dx;
                        buf[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
        }
        return 0;
    }
}
