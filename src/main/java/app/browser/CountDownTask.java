package app.browser;

import android.os.CountDownTimer;
import android.view.View;

import app.web.App;
import app.web.MainActivity;

/** Mode 0: the welcome countdown, then the site. Mode 1: after a page's video went full screen. */
public final class CountDownTask extends CountDownTimer {

    public final MainActivity activity;
    public final int mode;

    public CountDownTask(MainActivity activity, long total, long step, int mode) {
        super(total, step);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.mode) {
            case 0:
                // remaining whole seconds
                this.activity.countDownLabel.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (this.mode) {
            case 0:
                // not again when a tap already skipped to the site
                if (this.activity.welcomeLayout.getVisibility() == View.VISIBLE) {
                    this.activity.showWebsite();
                }
                return;
            case 1:
                // re-apply the full-screen state once the rotation has settled
                this.activity.setFullscreen(App.videoFullscreen);
                return;
        }
    }
}
