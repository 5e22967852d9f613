package com.zenvaria.app.readingpen.booyue.util;

/**
 * The app's logger: writes through android.util.Log, taking a null tag or message (logged as
 * "null") where android.util.Log would throw.
 */
public final class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
