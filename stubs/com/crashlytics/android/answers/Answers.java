/*
 * Stand-in for the Answers analytics service, which no package registry serves. The service is not
 * rebuilt: each event goes to the Android log only.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
