/*
 * Wraps a built AlertDialog so that callers show it and later dismiss it through one object.
 */
package app.dialog;

import android.app.AlertDialog;

public final class AppDialog {

    public final AlertDialog dialog;

    public AppDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final void show() {
        this.dialog.show();
    }

    public final void close() {
        this.dialog.dismiss();
    }
}
