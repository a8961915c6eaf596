/*
 * Handles clicks on many of the activity's buttons, with the mode passed to the constructor
 * picking the action. Navigation modes act on the X5 view or the system view, depending on whether
 * currentWebView is a FileChooserWebView, and then refresh the back and forward buttons. Modes 1
 * and 2 drive the single running download through LoadPageListener's static cancel and pause. Mode
 * 10 accepts the agreement and starts the welcome countdown.
 */
package app.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.actions.LoadPageListener;
import app.core.AppConfig;
import app.update.PreferenceStore;
import app.web.MainActivity;
import app.web.StringDecoder;
import app.web.widget.FileChooserWebView;

import kebm.evhv.R;

/** The activity's buttons: law frame, download panel, navigation bar, QR icon, agreement. */
public final class NavClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int mode;

    public NavClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        MainActivity a = this.activity;
        // Read on each click rather than stored, so it follows the activity's current view.
        boolean x5 = a.currentWebView instanceof FileChooserWebView;
        switch (this.mode) {
            case 0:
                // close the law / privacy page
                a.websiteFrame.setVisibility(View.GONE);
                return;
            case 1:
                // Cancel also clears pause, so a paused download stops and deletes its partial
                // file instead of sleeping on.
                LoadPageListener.cancel();
                a.downloadPanel.setVisibility(View.GONE);
                return;
            case 2:
                LoadPageListener.pause();
                return;
            case 3:
                if (x5) {
                    if (a.xWebView.canGoBack()) {
                        a.xWebView.webView.goBack();
                    }
                } else if (a.systemWebView.canGoBack()) {
                    a.systemWebView.goBack();
                }
                // Called after both branches, so the buttons match the history even when there was
                // nothing to go back to.
                a.updateNavButtons();
                return;
            case 4:
                if (x5) {
                    if (a.xWebView.webView.canGoForward()) {
                        a.xWebView.webView.goForward();
                    }
                } else if (a.systemWebView.canGoForward()) {
                    a.systemWebView.goForward();
                }
                a.updateNavButtons();
                return;
            case 5: {
                // the current page in another app
                String url = x5 ? a.xWebView.webView.getUrl() : a.systemWebView.getUrl();
                // A view that has loaded nothing returns null, so the activity's currentUrl is
                // shared instead.
                MainActivity.openChooserForUrl(a, url != null ? url : a.currentUrl);
                return;
            }
            case 6:
                // Loads the stored currentUrl again rather than reloading the view's own page.
                a.loadUrl(a.currentUrl);
                return;
            case 7:
                a.handleBackExit();
                return;
            case 8:
                // a scan request to an installed scanner app
                try {
                    a.startActivity(new Intent("com.google.zxing.client.android.SCAN"));
                } catch (ActivityNotFoundException e) {
                    // No installed app answers the scan action, so a short toast says so instead.
                    Toast.makeText(a, a.getString(R.string.no_scanner), Toast.LENGTH_SHORT).show();
                }
                return;
            case 9:
                // disagree: leave
                a.finish();
                return;
            case 10:
                // agree: remember it, then permissions and the countdown
                PreferenceStore.put(a, StringDecoder.decode(""), "true");
                a.lawLayout.setVisibility(View.GONE);
                a.findViewById(R.id.iv_welcome).setOnClickListener(new HideOnClickListener(a, true, 0));
                a.countDownLabel.setOnClickListener(new HideOnClickListener(a, true, 1));
                a.requestStartupPermissions();
                a.countDownLabel.setVisibility(AppConfig.SHOW_COUNTDOWN ? View.VISIBLE : View.GONE);
                // Three seconds with a tick each second: the label counts about 3, 2, 1, then
                // onFinish shows the site unless a tap already did.
                new CountDownTask(a, 3000L, 1000L, 0).start();
                return;
            case 11:
            case 12:
                // the terms or the privacy page
                a.websiteFrame.setVisibility(View.VISIBLE);
                // Both pages open in the welcome web view, inside the frame that mode 0 hides
                // again.
                a.welcomeWebView.loadUrl(this.mode == 11 ? AppConfig.LAWS_URL : AppConfig.PRIVACY_URL);
                return;
        }
    }
}
