/*
 * Exposes three methods to page JavaScript. down saves a base64 payload through DownloadTask on
 * the UI thread. getSource sets App.portraitVideo, which decides the orientation
 * BrowserChromeClient locks for fullscreen video. openImage forwards a URL as Event 33221 on
 * EventBus.
 */
package app.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.web.App;
import app.web.MainActivity;
import app.update.Event;
import org.greenrobot.eventbus.EventBus;

public final class WebAppInterface {
    public final BrowserHost host;

    public WebAppInterface(BrowserHost host) {
        this.host = host;
    }

    @JavascriptInterface
    public void down(String base64Data, String fileName) {
        Context ctx = this.host.context;
        ((MainActivity) ctx).runOnUiThread(
                new DownloadTask(ctx, fileName, base64Data, 0)
        );
    }

    @JavascriptInterface
    public void getSource(String str) {
        // Any value other than exactly "true" or "false" leaves the flag unchanged.
        if ("true".equals(str) || "false".equals(str)) {
            App.portraitVideo = "true".equals(str);
        }
    }

    @JavascriptInterface
    public void openImage(String url) {
        Event event = new Event(33221);
        event.data = url;
        EventBus.getDefault().post(event);
    }
}
