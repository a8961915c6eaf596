package app.listener;

import app.web.MainActivity;

/** Posted on the web view: loads the string in it. */
public final class ViewTask implements Runnable {

    public final MainActivity activity;
    public final String url;

    public ViewTask(MainActivity activity, int mode, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        this.activity.loadUrl(this.url);
    }
}
