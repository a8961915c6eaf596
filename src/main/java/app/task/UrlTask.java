package app.task;

import android.app.Activity;

import app.core.AppUtils;
import app.web.MainActivity;

/** The download step after handleUrlLoad's header check: shows the download panel, which starts the download. */
public final class UrlTask implements Runnable {

    public final MainActivity mainActivity;
    public final Activity activity;
    public final String url;
    public final int mode;

    public UrlTask(MainActivity mainActivity, Activity activity, String url, int mode) {
        this.mainActivity = mainActivity;
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public final void run() {
        AppUtils.setupBanner(this.mainActivity, this.url);
    }
}
