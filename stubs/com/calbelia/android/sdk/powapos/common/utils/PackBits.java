// Stand-in for the PowaPOS SDK's PackBits (com.calbelia.android.sdk.powapos.common.utils), which no
// registry serves: real PackBits run-length compression, as TSeriesImageUtils calls it.
package com.calbelia.android.sdk.powapos.common.utils;

import java.io.ByteArrayOutputStream;

public class PackBits {

    /**
     * PackBits-compresses data after headerLength zero bytes left for the caller's header.
     * A run of 2..128 equal bytes becomes (1 - count) and the byte; other bytes go in literal
     * groups of up to 128 as (count - 1) and the bytes.
     */
    public byte[] compress(byte[] data, int headerLength) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(headerLength + data.length + data.length / 128 + 2);
        for (int i = 0; i < headerLength; i++) {
            out.write(0);
        }
        int i = 0;
        int n = data.length;
        while (i < n) {
            int run = 1;
            while (i + run < n && run < 128 && data[i + run] == data[i]) {
                run++;
            }
            if (run >= 2) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
                continue;
            }
            int start = i;
            int count = 0;
            while (i < n && count < 128) {
                if (i + 1 < n && data[i + 1] == data[i]) {
                    break;
                }
                i++;
                count++;
            }
            if (count == 0) {
                continue;
            }
            out.write(count - 1);
            out.write(data, start, count);
        }
        return out.toByteArray();
    }
}
