package com.bellarex.pwm;

import android.util.Log;

/**
 * pwm Class
 *
 * This class handles the pwm functionalities.
 */
public class pwm {
    static {
        try {
            System.loadLibrary("jnipwm");
        } catch (UnsatisfiedLinkError ule) {
            // A missing library is only logged, and buzzerStart then throws UnsatisfiedLinkError
            // when called.
            Log.e("ZZZ", "ERROR:" + ule.toString());
        }
    }

    /**
     * @brief BUZZER control.
     * @param duration
     *            buzzer time on duration.
     */
    public native void buzzerStart(int duration);
};
