package com.zenvatix.siobase.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Tells whether the device has a working network connection. The check runs off the calling
 * thread and its answer comes back to the given Handler as a message whose what is 1 (connected)
 * or 0 (not connected, or no answer within the time allowed).
 */
public class pConnectionStatus {

    private static pConnectionStatus instance;

    private final Context context;

    private pConnectionStatus(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized pConnectionStatus getInstance(Context context) {
        if (instance == null) instance = new pConnectionStatus(context);
        return instance;
    }

    /** Whether the active network reports itself connected, right now. */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Checks the connection on a worker thread and sends 1 or 0 to handler; when the check takes
     * longer than timeoutMillis, 0 is sent (once).
     */
    public void isNetworkAvailable(final Handler handler, final int timeoutMillis) {
        final Object lock = new Object();
        final boolean[] answered = {false};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean online = false;
                try {
                    online = isOnline();
                } catch (Exception ignored) {
                }
                synchronized (lock) {
                    if (answered[0]) return;
                    answered[0] = true;
                }
                handler.sendEmptyMessage(online ? 1 : 0);
            }
        }, "pConnectionStatus");
        worker.setDaemon(true);
        worker.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (answered[0]) return;
                    answered[0] = true;
                }
                handler.sendEmptyMessage(0);
            }
        }, timeoutMillis);
    }
}
