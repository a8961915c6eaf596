/*
 * Settles a page script's alert or confirm by cancelling or confirming its JsResult. The choice
 * depends on the mode fixed at construction, not on which button was pressed.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** A button of the page's alert (0 cancel, 1 confirm) or confirm (2 cancel, 3 confirm) dialog. */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int mode;

    public DialogClickListener(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A mode outside 0 to 3 matches no case and leaves the result unsettled.
        switch (mode) {
            case 0:
            case 2:
                result.cancel();
                break;
            case 1:
            case 3:
                result.confirm();
                break;
        }
    }
}
