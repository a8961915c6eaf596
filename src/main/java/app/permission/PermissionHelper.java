/*
 * Checks a permission for the running process and passes permission requests on to CompatHelper.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import app.compat.CompatHelper;
import app.web.MainActivity;

public abstract class PermissionHelper {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkPermission(Context context, String permission) {
        // Uses this process's own pid and uid, so the answer is for the app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // The cast requires a MainActivity; any other activity throws ClassCastException.
        CompatHelper.requestPermissions((MainActivity) activity, permissions);
    }
}
