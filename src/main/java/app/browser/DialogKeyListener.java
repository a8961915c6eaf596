package app.browser;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.web.MainActivity;

/** The file-source menu's back key and a tap outside it: close it and answer the page's file request with nothing. */
public final class DialogKeyListener implements DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

    public final MainActivity activity;

    public DialogKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            this.activity.cancelFileCallbacks();
        }
        return true;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelFileCallbacks();
    }
}
