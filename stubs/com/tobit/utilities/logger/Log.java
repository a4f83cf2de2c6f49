/*
 * Stand-in for the maker's logging library (com.tobit.utilities.logger), which no registry
 * serves: the called members only, handing each line on to android.util.Log.
 */
package com.tobit.utilities.logger;

public final class Log {

	private Log() {
	}

	public static void v(String tag, String message) {
		android.util.Log.v(tag, message);
	}

	public static void v(String tag, String message, LogData data) {
		android.util.Log.v(tag, message + " " + data);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void w(String tag, String message, LogData data) {
		android.util.Log.w(tag, message + " " + data);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, LogData data) {
		android.util.Log.e(tag, message + " " + data);
	}

	public static void e(String tag, Exception exception, String message, LogData data) {
		android.util.Log.e(tag, message + " " + data, exception);
	}

	/** Lines go out as they are logged, so there is nothing left to write. */
	public static void flush() {
	}
}
