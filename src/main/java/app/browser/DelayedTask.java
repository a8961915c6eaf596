package app.browser;

import android.os.Handler;

import app.web.MainActivity;

/** Runs 2 s after the web view's set-up: brings the back and forward buttons up to date. */
public final class DelayedTask implements Runnable {

    public final MainActivity activity;
    public final Handler handler;
    public final int mode;

    public DelayedTask(MainActivity activity, Handler handler, int mode) {
        this.activity = activity;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.activity.updateNavButtons();
    }
}
