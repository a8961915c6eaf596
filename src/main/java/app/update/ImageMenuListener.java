/*
 * Acts on the choice made in the long-press image menu, using the link that the web view's hit
 * test found. onClick first takes the WebView.HitTestResult out of the stored object according to
 * mode, then reads its extra as the image URL and saves, opens or shares it. The dialog is
 * dismissed in every case, including when no URL was found.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.web.MainActivity;
import app.web2.HitTestWrapper;
import app.webview.DownloadTask;

/**
 * The long-press image menu: 0 save the image, 1 open it in the page, 2 open it in another app, 3 cancel.
 * Mode 1 takes a HitTestWrapper, mode 2 a WebView.HitTestResult.
 */
public final class ImageMenuListener implements DialogInterface.OnClickListener {

    public final WebViewLongClickListener listener;
    public final Object hitResult;
    public final int mode;

    public ImageMenuListener(WebViewLongClickListener listener, Object hitResult, int mode) {
        this.listener = listener;
        this.hitResult = hitResult;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebView.HitTestResult result;
        switch (this.mode) {
            case 1:
                // In mode 1 the platform result sits inside a HitTestWrapper; every other mode
                // casts the stored object directly.
                result = ((HitTestWrapper) this.hitResult).result;
                break;
            default:
                result = (WebView.HitTestResult) this.hitResult;
        }
        // A null result or a null extra skips all actions, so only the dismiss below runs.
        String url = result != null ? result.getExtra() : null;
        Activity activity = this.listener.activity;
        if (url != null) {
            switch (which) {
                case 0:
                    // Inline data: URLs are written out at once by DownloadTask on this thread.
                    // Other URLs go through UpdateConfirmListener.run on a new thread because
                    // handleUrlLoad does network I/O.
                    if (url.startsWith("data:")) {
                        new DownloadTask(activity, "", url, 1).run();
                    } else {
                        new Thread(new UpdateConfirmListener(activity, url)).start();
                    }
                    break;
                case 1:
                    ((MainActivity) activity).loadUrl(url);
                    break;
                case 2:
                    MainActivity.openChooserForUrl((MainActivity) activity, url);
                    break;
                // Index 3 (cancel) and any other index do nothing here.
                default:
                    break;
            }
        }
        dialog.dismiss();
    }
}
