package app.browser;

import android.view.View;

import app.web.MainActivity;

/** Taps on the welcome image (0) and the countdown (1): skip to the site once agreed. */
public final class HideOnClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final boolean agreed;

    public HideOnClickListener(MainActivity activity, boolean agreed, int mode) {
        this.activity = activity;
        this.agreed = agreed;
    }

    @Override
    public final void onClick(View v) {
        // the running countdown sees the welcome screen gone and does not show the site again
        if (this.agreed && this.activity.welcomeLayout.getVisibility() == View.VISIBLE) {
            this.activity.showWebsite();
        }
    }
}
