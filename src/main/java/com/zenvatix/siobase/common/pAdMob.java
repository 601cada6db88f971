/*
 * Derives an uppercase hex device identifier by hashing the platform's ANDROID_ID with MD5,
 * reading it through the shared psCommon.context.
 */
package com.zenvatix.siobase.common;

import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class pAdMob {

    public static String getDeviceId() {
        String android_id = Settings.Secure.getString(psCommon.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String device_id = md5(android_id).toUpperCase();

        return device_id;
    }

    /**
     * If MD5 is unavailable the exception is swallowed and an empty string is returned. The text
     * is turned into bytes with the platform default charset.
     */
    private static final String md5(String passwd) {
        String hash = "";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(passwd.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF reads the byte as unsigned, and the padding keeps two digits
                // per byte. Example: byte 0x0A gives "a", which becomes "0a", so 16 digest bytes
                // always give 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            hash = hexString.toString();

        } catch (NoSuchAlgorithmException nsae) {
        }

        return hash;
    }

}
