// A plain stand-in for the X5 browser engine SDK's storage check (the X5 renderer is not rebuilt).
package app.web2;

import android.content.Context;
import android.os.Environment;

public class UpdateXActivityManager {

    /** Whether shared storage is mounted and the app has its folder there. */
    public static boolean checkExternalStorage(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }
}
