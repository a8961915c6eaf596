package app.task;

import android.app.Activity;

import app.core.AppUtils;
import app.web.MainActivity;

/** The download step after handleUrlLoad's header check: shows the download panel, which starts the download. */
public final class UrlTask implements Runnable {

    public final MainActivity mainActivity;
    public final String url;

    public UrlTask(MainActivity mainActivity, Activity activity, String url, int mode) {
        this.mainActivity = mainActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        AppUtils.showDownloadPanel(this.mainActivity, this.url);
    }
}
