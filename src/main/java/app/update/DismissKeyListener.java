package app.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** The back key does not dismiss the update dialog. */
public final class DismissKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
