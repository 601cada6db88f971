/*
 * Static readers for onboarding and session flags kept in the private "SIOCLOUD" preferences file,
 * which the activities also write. Each reader returns false while its key has never been written,
 * so a fresh install counts as not welcomed, not logged in and not configured.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonFunctions {
    public static boolean isWelcomed(Context _Context) {
        SharedPreferences sharedPref = _Context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("welcomeshowed", false);
    }
    public static boolean isLogged(Context _Context) {
        SharedPreferences sharedPref = _Context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("islogged", false);
    }
    public static boolean isCompanyCompleted(Context _Context) {
        SharedPreferences sharedPref = _Context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("iscompanycompleted", false);
    }
	public static boolean isStoreCompleted(Context _Context) {
        SharedPreferences sharedPref = _Context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isstorecompleted", false);
    }

    /**
     * Deletes only "islogged", so isLogged returns false afterwards while the welcome, company and
     * store flags keep their values; commit writes synchronously on the calling thread.
     */
    public static void removeCredentials(Context _Context) {
        SharedPreferences sharedPref = _Context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor ED = sharedPref.edit();
        ED.remove("islogged");
        ED.commit();
    }
}
