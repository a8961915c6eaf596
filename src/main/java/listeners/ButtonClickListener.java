/*
 * Handles clicks on the full-screen view's button, but only in mode 2. It reads the current
 * orientation, asks the activity for the opposite one, and relabels the button to match.
 */
package listeners;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import app.web.StringDecoder;
import app.webview.BrowserChromeClient;

/** Mode 2: the full-screen button turns the screen and relabels itself. */
public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final BrowserChromeClient client;

    public ButtonClickListener(int mode, BrowserChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(View v) {
        // Every mode other than 2 passes through the switch with no effect.
        switch (mode) {
            case 2:
                Activity activity = (Activity) client.host.context;
                // Any orientation other than landscape counts as portrait here, so the request
                // then turns the screen to landscape.
                boolean landscape = activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
                // A requested orientation stays fixed until it is requested again.
                activity.setRequestedOrientation(landscape
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The label changes only when the client currently holds a button.
                if (client.customViewButton != null) {
                    // the label the chrome client gives the new orientation
                    client.customViewButton.setText(landscape
                            ? StringDecoder.decode("")
                            : StringDecoder.decode(""));
                }
                break;
        }
    }
}
