/*
 * Static helpers and shared state. It covers a cached package-name check, binary searches over
 * partly filled sorted int and long arrays, logging filtered by priority, a settings map where the
 * first write wins, toasts, and wiring for the main activity's download panel. The package check
 * keeps its answer in appContext and isValidPackage, so later calls with the same application
 * context skip the lookup. storeSetting creates settingsMap on its first call.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.web.MainActivity;
import app.web.StringDecoder;

import app.actions.LoadPageListener;
import app.actions.PermissionGrantTask;

import app.browser.NavClickListener;

import app.text.StringFormatter;

import java.util.HashMap;

public abstract class AppUtils {

    public static Context appContext;
    public static boolean isValidPackage = false;
    public static int logLevel;
    public static boolean initialized;
    public static final Object[] emptyObjectArray = new Object[0];
    public static final String[] keysA = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")
    };
    public static final String[] keysB = {
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")
    };
    public static final int[] emptyIntArray = new int[0];
    /**
     * Raw map from setting key to the value text stored by storeSetting; null until the first
     * store.
     */
    public static HashMap settingsMap;

    /**
     * Returns false when the application's package name is one of the listed names.
     * The result is cached for the same application context.
     */
    public static boolean checkPackageName(Context context) {
        try {
            // On a cache hit the same application context gets the previous answer without reading
            // the package name again.
            if (appContext != null && appContext.equals(context.getApplicationContext())) {
                return isValidPackage;
            }
            appContext = context.getApplicationContext();
            String packageName = appContext.getPackageName();
            String[] listedNames = {
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
            };
            // Checks all five decoded names; a match records false and returns it.
            for (int i = 0; i < 5; i++) {
                if (packageName.equals(listedNames[i])) {
                    isValidPackage = false;
                    return false;
                }
            }
        } catch (Throwable error) {
            AppLogger.logError(error);
        }
        // Reached when no listed name matches, and also when the lookup throws, so an error leaves
        // the check at true.
        isValidPackage = true;
        return true;
    }

    /** Searches the first {@code size} sorted entries; returns the index, or ~insertionPoint if absent. */
    public static int binarySearchInt(int size, int value, int[] array) {
        // Only indices below size are searched, so size may be smaller than array.length. Example:
        // array {2,5,9}, size 3, value 6. Mid 1 gives 5<6, so low becomes 2. Mid 2 gives 9>6, so
        // high becomes 1. The loop then ends and returns ~2, which is -3.
        int high = size - 1;
        int low = 0;
        while (true) {
            if (low <= high) {
                int mid = (low + high) >>> 1;
                int midValue = array[mid];
                if (midValue < value) {
                    low = mid + 1;
                } else if (midValue <= value) {
                    return mid;
                } else {
                    high = mid - 1;
                }
            } else {
                // ~low is negative for every low >= 0, so callers recover the insertion point with
                // ~result.
                return ~low;
            }
        }
    }

    /** Searches the first {@code size} sorted entries; returns the index, or ~insertionPoint if absent. */
    public static int binarySearchLong(long[] array, int size, long value) {
        // Same algorithm as binarySearchInt for long values; the index arithmetic stays int.
        int high = size - 1;
        int low = 0;
        while (true) {
            if (low <= high) {
                int mid = (low + high) >>> 1;
                long midValue = array[mid];
                if (midValue < value) {
                    low = mid + 1;
                } else if (midValue <= value) {
                    return mid;
                } else {
                    high = mid - 1;
                }
            } else {
                return ~low;
            }
        }
    }

    public static void logDebug(Object source, String format, Object... args) {
        // Priority 3 is below the threshold in log, so this call never writes anything.
        log(3, source, null, format, args);
    }

    public static void log(int priority, Object source, Throwable error, String format, Object... args) {
        // Only warnings and above are written.
        if (priority >= 5) {
            // A Class passed as source supplies its own simple name; any other object supplies the
            // name of its runtime class.
            String simpleName = source instanceof Class ? ((Class) source).getSimpleName() : source.getClass().getSimpleName();
            Log.println(priority, StringDecoder.decode("").concat(simpleName), StringFormatter.format(format, args));
            if (error != null) {
                error.printStackTrace();
            }
        }
    }

    public static void logWarn(Object source, String format, Object... args) {
        log(5, source, null, format, args);
    }

    public static void storeSetting(String key, String value) {
        if (settingsMap == null) {
            settingsMap = new HashMap();
        }
        // First store wins: a key already present keeps its value, and later calls for it are
        // ignored.
        if (settingsMap.containsKey(key)) {
            return;
        }
        String strValue = value;
        if (value != null && value.contains("=")) {
            // Only the piece after the first "=" is kept, with quotes and closing brackets
            // removed; for example, name="abc"] gives abc. A value such as x= splits into one part
            // and is not stored.
            String[] parts = value.split("=");
            if (parts == null || parts.length < 2) {
                return;
            }
            strValue = parts[1]
                    .replace("\"", "")
                    .replace("]", "");
        }
        settingsMap.put(key, strValue);
    }

    public static void showToast(Context context, String s) {
        // From an Activity the task is posted to its UI thread; other contexts show a long toast
        // directly on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new PermissionGrantTask(context, s, 14));
        } else {
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
    }

    public static void showDownloadPanel(final Context context, String hyperlinkUrl) {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.downloadPanel.setVisibility(View.VISIBLE);
        mainActivity.downloadAddButton.setOnClickListener(new LoadPageListener(mainActivity, hyperlinkUrl, 2));
        // The listener is installed first, so this synthetic click immediately runs
        // LoadPageListener with the link.
        mainActivity.downloadAddButton.performClick();
        mainActivity.cancelButton.setOnClickListener(new NavClickListener(mainActivity, 1));
        mainActivity.pauseButton.setOnClickListener(new NavClickListener(mainActivity, 2));
    }
}
