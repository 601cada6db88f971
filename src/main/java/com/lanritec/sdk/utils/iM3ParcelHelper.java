/*
 * Encodes nullable and non-primitive values into an Android Parcel, with each write method paired
 * to a read method that decodes its exact layout. A Parcel is read sequentially, so the read calls
 * must follow the same order and types as the writes, or every later field decodes wrong. Null is
 * marked by a flag byte, a null string or a -1 sentinel.
 */
package com.lanritec.sdk.utils;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public final class iM3ParcelHelper {

    private iM3ParcelHelper() {

    }

    public static void writeBoolean(@NonNull Parcel dest, boolean val) {
        // One byte per boolean: 1 for true, 0 for false; readBoolean treats any non-zero byte as
        // true.
        dest.writeByte((byte) (val ? 1 : 0));
    }

    public static boolean readBoolean(@NonNull Parcel src) {
        return src.readByte() != 0;
    }

    public static void writeIntegerObject(@NonNull Parcel dest, @Nullable Integer val) {
        // Null writes only flag byte 0; the value 5 writes flag 1 and then the int 5.
        if (val == null) {
            writeBoolean(dest, false);
        } else {
            writeBoolean(dest, true);
            dest.writeInt(val);
        }
    }

    @Nullable
    public static Integer readIntegerObject(@NonNull Parcel src) {
        if (!readBoolean(src)) {
            return null;
        }
        return src.readInt();
    }

    public static void writeBigDecimal(@NonNull Parcel dest, @Nullable BigDecimal val) {
        // Stored as text so the scale survives: 1.50 writes "1.50" and reads back with scale 2.
        String stringValue = (val == null) ? null : val.toString();
        dest.writeString(stringValue);
    }

    @Nullable
    public static BigDecimal readBigDecimal(@NonNull Parcel src) {
        String val = src.readString();
        if (val == null) {
            return null;
        }
        return new BigDecimal(val);
    }

    public static void writeDate(@NonNull Parcel dest, @Nullable Date val) {
        // Only the millisecond instant is stored, with -1 standing for null; readDate checks for
        // the same sentinel.
        dest.writeLong((val == null) ? -1 : val.getTime());
    }

    @Nullable
    public static Date readDate(@NonNull Parcel src) {
        long milliseconds = src.readLong();
        return (milliseconds == -1) ? null : new Date(milliseconds);
    }

    public static void writeCalendar(@NonNull Parcel dest, @Nullable Calendar val) {
        dest.writeLong((val == null) ? -1 : val.getTimeInMillis());
    }

    @Nullable
    public static Calendar readCalendar(@NonNull Parcel src) {
        long milliseconds = src.readLong();

        Calendar result;
        if (milliseconds == -1) {
            result = null;
        } else {
            // Only the instant was stored, so the result takes the default time zone, not the
            // written Calendar's.
            result = Calendar.getInstance();
            result.setTimeInMillis(milliseconds);
        }
        return result;
    }

    public static void writeEnum(@NonNull Parcel dest, @Nullable Enum val) {
        // Stores the ordinal, so writer and reader must share the constant order: ordinal 2 reads
        // back as getEnumConstants()[2].
        dest.writeInt((val == null) ? -1 : val.ordinal());
    }

    @Nullable
    public static <T extends Enum<T>> T readEnum(@NonNull Parcel src, Class<T> enumType) {
        int ordinal = src.readInt();
        return (ordinal == -1) ? null : enumType.getEnumConstants()[ordinal];
    }
}
