/*
 * Public static fields hold the app's settings, and the class adds helpers for the web-engine
 * handler: a device ABI check, recursive deletion, and a lock-file trio meant to be used in order:
 * open, try-lock, release. The lock helpers log failures through AppLogger and swallow them, so
 * open and try-lock return null instead of throwing.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/** The app's settings, and the file helpers the web-engine handler uses. */
public abstract class AppConfig {

    /** The site; a comma-separated list picks one at random. */
    public static String HOME_URL = "http://127.0.0.1:8080/";
    /** The agreement's terms and privacy pages. */
    public static String LAWS_URL = "http://127.0.0.1:8080/terms.html";
    public static String PRIVACY_URL = "http://127.0.0.1:8080/privacy.html";
    /**
     * A color string in #RRGGBB form.
     */
    public static String STATUS_BAR_COLOR = "#FFFFFF";
    /** Start-up permissions, "storage,phone,location". */
    public static String PERMISSION_TYPES = "true,true,true";
    /** Empty: analytics off. */
    public static String UMS_APPKEY = "";
    public static String UPDATE_MESSAGE = "A new version is available.";
    public static String UPDATE_URL = "http://127.0.0.1:8080/update.apk";
    public static String CHECK_UPDATE_URL = "http://127.0.0.1:8080/update.xml";
    public static String LAW_URL = "http://127.0.0.1:8080/law";
    public static String APP_NAME = "kebm.evhv";

    public static boolean SHOW_WELCOME = true;
    public static boolean SHOW_LAW_DIALOG = true;
    public static boolean SHOW_COUNTDOWN = true;
    public static boolean SHOW_SEARCH_BAR = true;
    public static boolean SHOW_BOTTOM_BAR = true;
    public static boolean PULL_TO_REFRESH = true;
    public static boolean DOWNLOAD_ENABLED = true;
    public static boolean AUTO_REQUEST_PERMISSIONS = true;
    public static boolean BACK_NAVIGATION = true;
    public static boolean ONLY_BACK_ENABLED = false;
    public static boolean PORTRAIT_MODE = true;
    public static boolean FULL_SCREEN = false;
    public static boolean ALLOW_SCREENSHOT = true;
    public static boolean SHOW_UPDATE_DIALOG = false;
    public static boolean UPDATE_FORCE = false;
    public static boolean CHECK_UPDATE = false;
    public static boolean SIGNATURE_VERIFICATION = false;
    public static boolean ONLINE_LAW_VERIFY = true;

    public static boolean nativeFullscreen = false;
    public static boolean showCustomButton = true;
    public static boolean imageMenuEnabled = true;
    public static boolean longClickDisabled = false;

    /** Whether this device can take a web-engine core: an ABI the engine is built for. */
    public static boolean isSupported(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            // These prefixes match armeabi-v7a, arm64-v8a, x86 and x86_64; an empty ABI list gives
            // false.
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /** Deletes a file or a folder's contents; the folder itself too unless keepRoot. */
    public static void deleteFile(File file, boolean keepRoot, boolean keepSubFolders) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; the children are then skipped, and deleting
            // a folder that is not empty fails quietly.
            if (children != null) {
                for (File child : children) {
                    // Each child gets keepSubFolders as its keepRoot, so with true every subfolder
                    // is emptied but kept, and with false it is removed whole.
                    deleteFile(child, keepSubFolders, keepSubFolders);
                }
            }
            // Example: deleteFile(dir, true, false) removes everything under dir and leaves dir; a
            // plain file is deleted whatever keepRoot says.
            if (keepRoot) {
                return;
            }
        }
        file.delete();
    }

    public static FileOutputStream openLockFile(Context context, String name) {
        try {
            // getDir creates the private lock folder when needed; an empty name falls back to
            // core.lock, and opening the stream truncates any earlier content.
            File file = new File(context.getDir("lock", Context.MODE_PRIVATE), name.equals("") ? "core.lock" : name);
            return new FileOutputStream(file);
        } catch (IOException e) {
            AppLogger.logError(e);
            return null;
        }
    }

    public static FileLock tryLockFile(FileOutputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            // tryLock returns null when another process holds the lock and throws when this
            // process already holds it; both cases come back as null.
            return stream.getChannel().tryLock();
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    public static void releaseLock(FileLock lock, FileOutputStream stream) {
        try {
            // The lock is released before the stream is closed; nulls are skipped, so a failed
            // open or lock can be passed straight in.
            if (lock != null) {
                lock.release();
            }
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            AppLogger.logError(e);
        }
    }
}
