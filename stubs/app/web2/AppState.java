// A plain stand-in for the X5 browser engine SDK's engine state (the X5 renderer is not rebuilt):
// it remembers the last install result and answers the handler's core queries from the app's own folders.
package app.web2;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

public class AppState {

    public static final AppState instance = new AppState();

    /** The last result an install run ended with; 0 before any. */
    public int lastResult;

    public synchronized void onResult(int code) {
        this.lastResult = code;
    }

    /**
     * Without a bundle: whether a core is installed. With one: prepares the folders the bundle names
     * and answers whether they are usable, or the error met.
     */
    public static Object getValueOfProperty(Context context, String key, Bundle bundle) {
        if (bundle == null) {
            return UpdateManager.getVersionCode(context) > 0;
        }
        try {
            boolean usable = true;
            for (String name : bundle.keySet()) {
                Object value = bundle.get(name);
                if (value instanceof String) {
                    File dir = new File((String) value);
                    usable &= (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
                }
            }
            return usable;
        } catch (Throwable e) {
            return e;
        }
    }

    /** The app's own data folder. */
    public static File getDataDir(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }
}
