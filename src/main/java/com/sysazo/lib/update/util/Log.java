package com.sysazo.lib.update.util;

/**
 * The library's logger: writes through android.util.Log, taking a null tag or message.
 */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
