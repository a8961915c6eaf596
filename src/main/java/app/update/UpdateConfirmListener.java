/*
 * Serves both as a dialog click listener and as a Runnable. A click starts a new thread that runs
 * this object, and run hands the stored url to the activity's handleUrlLoad.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;

import app.web.MainActivity;

/** Fetches url through MainActivity.handleUrlLoad on a new thread (it does network I/O). */
public final class UpdateConfirmListener implements DialogInterface.OnClickListener, Runnable {

    public final Activity activity;
    public final String url;

    public UpdateConfirmListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Starting a thread keeps handleUrlLoad off the UI thread that delivers the click.
        new Thread(this).start();
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity).handleUrlLoad(this.activity, this.url);
    }
}
