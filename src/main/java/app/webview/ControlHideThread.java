/*
 * Waits three seconds on its own thread, then hides the chrome client's full-screen button on the
 * UI thread if the client holds one.
 */
package app.webview;

import android.app.Activity;
import android.view.View;

/** Hides the full-screen rotate button a while after it was shown. */
public final class ControlHideThread extends Thread {

    public final BrowserChromeClient client;

    public ControlHideThread(BrowserChromeClient client, int flags) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the thread without hiding the button.
            return;
        }
        ((Activity) client.host.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the UI thread at hide time, not when the thread starts.
                if (client.customViewButton != null) {
                    client.customViewButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
