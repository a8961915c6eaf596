package app.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.web.App;
import app.web.MainActivity;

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
        if ("true".equals(str) || "false".equals(str)) {
            App.debugEnabled = "true".equals(str);
        }
    }

    @JavascriptInterface
    public void openImage(String url) {
        // images opened from the page are not handled
    }
}
