/*
 * Stand-in for the kobjects Base64 helper (shipped with ksoap2, served by no registry): standard
 * Base64 text for bytes and back, through java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        if (data == null) return "";
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        if (text == null) return new byte[0];
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
