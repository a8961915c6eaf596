package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import app.web.MainActivity;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {

    public final UpdateChecker checker;
    public final String value;
    public final int mode;

    public UpdateDialogListener(UpdateChecker checker, String value, int mode) {
        this.mode = mode;
        this.checker = checker;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog was shown on the checker's own looper: let that thread end.
        Looper.myLooper().quitSafely();
        switch (this.mode) {
            case 0:
                // Positive button: hand the download address to the activity.
                Activity mainAct = this.checker.activity;
                ((MainActivity) mainAct).handleUrlLoad(mainAct, this.value);
                return;
            default:
                // Negative button: quit when the update is mandatory.
                if (this.value.equals("true")) {
                    System.exit(0);
                }
        }
    }
}
