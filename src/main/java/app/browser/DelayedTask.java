package app.browser;

import android.os.Handler;

import app.web.MainActivity;

/** Runs 2 s after the web view's set-up: brings the back and forward buttons up to date. */
public final class DelayedTask implements Runnable {

    public final MainActivity activity;

    public DelayedTask(MainActivity activity, Handler handler, int mode) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateNavButtons();
    }
}
