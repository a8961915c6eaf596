package app.update;

import android.content.DialogInterface;

/** The update notice's cancel button: quits when the update is forced. */
public final class UpdateCancelListener implements DialogInterface.OnClickListener {

    public final boolean force;

    public UpdateCancelListener(boolean force) {
        this.force = force;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.force) {
            System.exit(0);
        }
        dialog.dismiss();
    }
}
