package app.browser;

import android.view.View;

/** The web view's first long-press listener, before the image menu's replaces it: the view's own handling goes on. */
public final class LongClickListener implements View.OnLongClickListener {

    public LongClickListener(int mode) {
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
