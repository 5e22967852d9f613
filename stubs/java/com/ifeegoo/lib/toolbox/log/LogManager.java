/*
 * Stand-in for the ifeegoo toolbox's LogManager (a logging library that no registry serves):
 * the calls the bluetooth library makes, written to android.util.Log.
 */
package com.ifeegoo.lib.toolbox.log;

import android.util.Log;

import java.util.Arrays;

public final class LogManager {
    private static final String TAG = "LogManager";

    private LogManager() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Logs msg followed by each argument; byte arrays are written as their values. */
    public static void debug(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (args != null) {
            for (Object arg : args) {
                sb.append(' ').append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : String.valueOf(arg));
            }
        }
        Log.d(TAG, sb.toString());
    }
}
