/*
 * A Runnable whose mode picks one of two jobs: 11 grants every resource the page's
 * PermissionRequest asked for, and 14 shows text as a long toast in context.
 */
package app.actions;

import android.content.Context;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.webview.BrowserChromeClient;

/** Mode 14: shows the text as a long toast. Mode 11: grants the page's permission request. */
public final class PermissionGrantTask implements Runnable {

    public final Context context;
    public final String text;
    public final PermissionRequest request;
    public final int mode;

    public PermissionGrantTask(Context context, String text, int mode) {
        this.context = context;
        this.text = text;
        this.request = null;
        this.mode = mode;
    }

    public PermissionGrantTask(BrowserChromeClient client, int mode, PermissionRequest request) {
        this.context = null;
        this.text = null;
        this.request = request;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Each constructor fills only the fields its mode needs; any other mode does nothing.
        switch (mode) {
            case 11:
                request.grant(request.getResources());
                break;
            case 14:
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
