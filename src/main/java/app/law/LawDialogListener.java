/*
 * Handles a click on the licence dialog's button by running LawChecker.verify again with the
 * activity, url and app name given at construction.
 */
package app.law;

import android.app.Activity;
import android.content.DialogInterface;

import app.core.LawChecker;

/** The licence dialog's button: verify again. */
public final class LawDialogListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String url;
    public final String appName;

    public LawDialogListener(Activity activity, String url, String appName) {
        this.activity = activity;
        this.url = url;
        this.appName = appName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored, so every click runs the same verification.
        LawChecker.verify(this.activity, this.url, this.appName);
    }
}
