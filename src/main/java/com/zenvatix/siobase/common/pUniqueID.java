package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Identifies this installation's device. The UUID is made from the device's ANDROID_ID; where
 * that is missing (or is the value some old devices share), a random UUID is made once and kept
 * in the program's preferences, so the same device always gives the same id.
 */
public class pUniqueID {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** ANDROID_ID that many devices of one buggy Android release share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static volatile UUID uuid;

    public pUniqueID(Context context) {
        if (uuid == null) {
            synchronized (pUniqueID.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            if (androidId != null && androidId.length() > 0 && !SHARED_ANDROID_ID.equals(androidId))
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            else
                                uuid = UUID.randomUUID();
                        } catch (UnsupportedEncodingException e) {
                            uuid = UUID.randomUUID();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    /**
     * The id that licences and servers know this device by: the two halves of the UUID as
     * positive numbers, written one after the other (the "Hardware KEY" the licence screens show).
     */
    public String getHardwareId() {
        return String.valueOf(Math.abs(uuid.getMostSignificantBits())) + String.valueOf(Math.abs(uuid.getLeastSignificantBits()));
    }
}
