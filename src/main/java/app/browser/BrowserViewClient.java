/*
 * Decides which navigations the web view loads itself and which go to another app, and keeps the
 * activity's progress bar and navigation buttons in step with page loads.
 */
package app.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.MainActivity;
import app.webview.BrowserChromeClient;

/** Web pages load in the view; other apps' schemes open those apps. */
public final class BrowserViewClient extends WebViewClient {

    public final MainActivity activity;

    public BrowserViewClient(int mode, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the view load the page itself; a scheme that is neither web nor
        // custom also reaches the false at the end.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (MainActivity.isCustomScheme(this.activity, url)) {
            MainActivity.openIntentUrl(this.activity, url);
            return true;
        }
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The newer callback passes a request object; both paths share the string version's rules.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // each page shows the bar again and starts its rise; the chrome client ends and hides it
        this.activity.progressBar.setVisibility(View.VISIBLE);
        ((BrowserChromeClient) view.getWebChromeClient()).host.updateProgress(0, 95, 1000);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after each finished load, so the back and forward buttons match the new history.
        this.activity.updateNavButtons();
    }
}
