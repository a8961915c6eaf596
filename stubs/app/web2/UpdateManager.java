// A plain stand-in for the X5 browser engine SDK's core installer (the X5 renderer is not rebuilt):
// a "core" is an apk copied into the app's own core folder once it is verified.
package app.web2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.core.AppConfig;
import app.core.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateManager {

    public static final ReentrantLock checkLock = new ReentrantLock();
    public static final ReentrantLock installLock = new ReentrantLock();

    private static UpdateManager instance;
    private static File verifiedFile;

    /** Whether the source apk stays after an install. */
    public boolean keepSourceFile;
    private boolean running;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /** Whether another thread is installing a core. */
    public static boolean isBusy(Context context) {
        return installLock.isLocked() && !installLock.isHeldByCurrentThread();
    }

    /** Starts a run when none is going and the core folder is writable. */
    public synchronized boolean canUpdate(Context context) {
        if (running || !getCoreDir(context).canWrite()) {
            return false;
        }
        running = true;
        return true;
    }

    public synchronized void finishRun() {
        running = false;
    }

    /** Forgets the install status so the next run starts over. */
    public static void resetInstall(Context context) {
        FileHelper.get(context).setVersionStatus(0, -1);
        AppConfig.deleteFile(getInstallDir(context, 0), true, false);
    }

    /** Removes the install folder's files and the install record. */
    public static void cleanUpInstall(Context context) {
        AppConfig.deleteFile(getInstallDir(context, 0), true, false);
        FileHelper.get(context).file.delete();
    }

    /** The installed core's version; 0 when there is none. */
    public static int getVersionCode(Context context) {
        return apkVersion(context, new File(getCoreDir(context), "core.apk"));
    }

    /** Whether the file is an apk whose version can be read; remembers it for install. */
    public static boolean verify(Context context, File file) {
        if (apkVersion(context, file) <= 0) {
            return false;
        }
        synchronized (UpdateManager.class) {
            verifiedFile = file;
        }
        return true;
    }

    public static File getCoreDir(Context context) {
        return context.getDir("core_share", Context.MODE_PRIVATE);
    }

    public static File getInstallDir(Context context, int index) {
        File dir = new File(getCoreDir(context), "install" + index);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Copies the last verified apk into the core folder. */
    public boolean install(Context context) {
        File source;
        synchronized (UpdateManager.class) {
            source = verifiedFile;
        }
        if (source == null || !source.isFile()) {
            return false;
        }
        File temp = new File(getInstallDir(context, 0), "core.apk.tmp");
        File target = new File(getCoreDir(context), "core.apk");
        if (!copy(source, temp)) {
            return false;
        }
        target.delete();
        return temp.renameTo(target);
    }

    /** Keeps a copy of the source apk in the core folder. */
    public static void backupApk(String path, Context context) {
        if (path != null) {
            copy(new File(path), new File(getCoreDir(context), "backup.apk"));
        }
    }

    /** 220 when a core is in place after the run, 221 when not. */
    public static int getResultCode(Context context) {
        return getVersionCode(context) > 0 ? 220 : 221;
    }

    /** Installs the core another app context holds. */
    public static void installFromContext(UpdateManager manager, Context context, Context source, int version) {
        manager.installFile(context, new File(getCoreDir(source), "core.apk"), version);
    }

    /** Installs the apk the bundle names ("apk_path", "version_code"). */
    public void installFromBundle(Context context, Bundle bundle) {
        String path = bundle.getString("apk_path");
        installFile(context, path != null ? new File(path) : null, bundle.getInt("version_code", 0));
    }

    public static void setInstallComplete(Context context, boolean complete) {
        FileHelper.get(context).writeString("install_complete", String.valueOf(complete));
    }

    private void installFile(Context context, File file, int version) {
        boolean installed = false;
        if (file != null && verify(context, file) && canUpdate(context)) {
            installLock.lock();
            try {
                installed = install(context);
            } finally {
                installLock.unlock();
                finishRun();
            }
        }
        if (installed) {
            FileHelper.get(context).setVersionStatus(version, 2);
            setInstallComplete(context, true);
            AppState.instance.onResult(200);
        } else {
            Reporter.get(context).report(211, "core not installed: " + file);
            AppState.instance.onResult(211);
        }
    }

    private static int apkVersion(Context context, File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        return info != null ? info.versionCode : 0;
    }

    private static boolean copy(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            AppLogger.logError(e);
            return false;
        }
    }
}
