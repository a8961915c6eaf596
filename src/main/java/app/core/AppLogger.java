/*
 * Thin static wrappers over android.util.Log; logError writes the full stack trace at error level
 * under the fixed tag AppLogger.
 */
package app.core;

import android.util.Log;

public abstract class AppLogger {

    public static void logError(Throwable error) {
        Log.e("AppLogger", Log.getStackTraceString(error));
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
