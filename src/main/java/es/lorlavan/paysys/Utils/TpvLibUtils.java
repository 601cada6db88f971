/*
 * Static string helpers: left zero-padding, rounding a float to at most two decimals, and writing
 * each byte as two characters from a sixteen-entry table.
 */
package es.lorlavan.paysys.Utils;

import java.text.DecimalFormat;

public class TpvLibUtils
{

    /**
     * Indexed by a 4-bit value from 0 to 15 in toHexadecimal, so it must keep exactly sixteen
     * entries in order.
     */
    public final static byte[] Hexhars = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44,
            0x45, 0x46};


    /**
     * Adds one zero per recursive call, so ("42", 5) gives "00042"; strings already that long come
     * back untruncated.
     */
    public static String completarCerosIzquierda(String popDato, int iLongitudFinal)
    {
        if (popDato.length() < iLongitudFinal)
        {
            popDato = "0" + popDato;
            return completarCerosIzquierda(popDato, iLongitudFinal);
        }
        else
        {
            return popDato;
        }
    }


    /**
     * "#.##" keeps up to two fraction digits and drops trailing zeros: 3.456f gives "3.46", 3.0f
     * gives "3".
     */
    public static String roundFloatTwoDecimals(float f)
    {
        DecimalFormat df = new DecimalFormat("#.##");
        return String.valueOf(df.format(f));
    }


    public static String toHexadecimal(byte[] bytes)
    {
        StringBuilder StrBuff = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking makes the byte unsigned: -1 becomes 255, and both j >> 4 (high nibble) and j
            // & 15 (low nibble) give 15.
            int j = bytes[i] & 255;
            StrBuff.append((char) Hexhars[j >> 4]);
            StrBuff.append((char) Hexhars[j & 15]);
        }
        return StrBuff.toString();
    }
}
