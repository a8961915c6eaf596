/*
 * Gathers what a page's chrome client and page bridge share: the context, the activity, the web
 * view, its progress bar, and the full-screen view with its callback. The constructor builds one
 * BrowserChromeClient and one WebAppInterface around this host and attaches both to the view,
 * which may be a platform WebView or an ExtendedWebView. updateProgress animates the bar and keeps
 * the progress field equal to the value shown.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.web.MainActivity;
import app.web2.ExtendedWebView;

/** Holds a web view with its progress bar and full-screen state, and joins its chrome client and page bridge. */
public final class BrowserHost {

    public final Context context;
    public final MainActivity activity;
    public final ViewGroup browserView;
    public final ProgressBar progressBar;
    /**
     * The last value that updateProgress put on the bar.
     */
    public int progress;
    public View loadingView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public BrowserHost(Context context, ViewGroup view, ProgressBar progressBar, MainActivity activity) {
        this.context = context;
        this.browserView = view;
        this.progressBar = progressBar;
        this.activity = activity;
        BrowserChromeClient client = new BrowserChromeClient(this);
        // The bridge is exposed to page scripts under the name "android".
        WebAppInterface bridge = new WebAppInterface(this);
        // A view of neither type gets no client and no bridge.
        if (view instanceof WebView) {
            ((WebView) view).setWebChromeClient(client);
            ((WebView) view).addJavascriptInterface(bridge, "android");
        } else if (view instanceof ExtendedWebView) {
            ((ExtendedWebView) view).setWebChromeClient(client);
            ((ExtendedWebView) view).addJavascriptInterface(bridge, "android");
        }
    }

    /** Moves the progress bar from one value to another over the given milliseconds. */
    public void updateProgress(int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // For example, updateProgress(20, 80, 300) sweeps the bar from 20 to 80 over 300 ms.
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An ofInt animator yields a boxed Integer, which is unboxed into the field and
                // then shown on the bar.
                progress = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        // Setting the start value before start() puts the bar at from at once, before the first
        // animation frame.
        progress = from;
        progressBar.setProgress(from);
        animator.start();
    }
}
