package app.browser;

import android.webkit.DownloadListener;

import app.web.MainActivity;

/** A page's download goes to the activity's download handling, off the UI thread (it checks headers). */
public final class DownloadStartListener implements DownloadListener {

    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.handleUrlLoad(activity, url);
            }
        }).start();
    }
}
