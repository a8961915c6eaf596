// A plain stand-in for the X5 browser engine SDK's web view class (the X5 renderer is not rebuilt):
// a FrameLayout over a system android.webkit.WebView, passing each call to it.
package app.web2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class ExtendedWebView extends FrameLayout {

    /** False: no X5 core is loaded, the system web view does the work. */
    public boolean useX5;
    public final WebView webView;
    private final WebSettingsWrapper settings;

    public ExtendedWebView(Context context) {
        this(context, null);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.useX5 = false;
        this.webView = new WebView(context);
        addView(this.webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.settings = new WebSettingsWrapper(this.webView.getSettings());
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void destroy() {
        settings.disposed = true;
        removeView(webView);
        webView.destroy();
    }

    public WebSettingsWrapper getSettings() {
        return settings;
    }

    public HitTestWrapper getHitTestResult() {
        return new HitTestWrapper(webView.getHitTestResult());
    }

    /** The X5 core's extension object: null, as no X5 core is loaded. */
    public Object getX5WebViewExtension() {
        return useX5 ? webView : null;
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }
}
