package com.lanritec.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Static helpers for connectivity checks, stream reading and building URL query strings. The class
 * cannot be instantiated.
 */
public final class iM3NetHelper {

    private iM3NetHelper() {
    }

    /**
     * Utility method to check Network Connectivity
     *
     * @param context the context
     * @return true if there is some connection active, false otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. isConnected also
        // rules out a network that is still connecting.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Helper method to check whether the airplane mode is on on the device
     *
     * @param context the context
     * @return true if airplane mode is on, false if airplane mode is off
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressWarnings({"WeakerAccess", "deprecation", "unused"})
    public static boolean isAirplaneModeOn(Context context) {
        final String AIRPLANE_MODE_ON = "airplane_mode_on";
        // A missing setting reads as 0 and counts as off. Any nonzero value counts as on.
        return Settings.System.getInt(context.getContentResolver(), AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Method to convert InputStream to String
     *
     * @param is the input stream to convert to {@link String}
     * @return the {@link String} representation of the input stream
     */
    public static String convertInStreamToString(InputStream is) throws IOException {
        // Decodes with the platform default charset. Every line gets "\n" appended, so "a\r\nb"
        // becomes "a\nb\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            // Closes the caller's stream after reading, so the caller cannot reuse it.
            reader.close();
            is.close();
        }
        return sb.toString();
    }

    /**
     * Method to convert InputStream to byte array
     *
     * @param is the inputStream to convert to byte array
     * @return the byte array contained in the inputStream
     */
    public static byte[] convertInStreamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Copies in 8 KB chunks. An empty stream yields a zero-length array, and the stream is
            // closed on every exit, including failures.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            return baos.toByteArray();
        } finally {
            is.close();
            baos.close();
        }
    }

    /**
     * Adds the pair even when value is null or empty.
     */
    public static void addRequiredParam(List<NameValuePair> params, String key, String value) {
        params.add(new NameValuePair(key, value));
    }

    public static void addOptionalParam(List<NameValuePair> params, String key, String value) {
        // Skips null and empty values so that optional fields are left out entirely.
        if (!TextUtils.isEmpty(value)) {
            params.add(new NameValuePair(key, value));
        }
    }

    public static String convertToQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        for (NameValuePair nvp : params) {
            // The separator is written only once something precedes it, so the result never starts
            // with '&'.
            if (nvp.getName() != null && nvp.getValue() != null) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                // Values are form-encoded as UTF-8 and names are appended as given, so ("a","x y")
                // and ("b","&") give "a=x+y&b=%26". An empty list gives "".
                encodedParams.append(nvp.getName()).append('=').append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
            }
        }
        return encodedParams.toString();
    }
}
