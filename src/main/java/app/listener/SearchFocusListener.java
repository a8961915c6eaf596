package app.listener;

import android.view.View;

import app.util.ActivityHelper;
import app.web.MainActivity;

/** The search box hides the soft input when it loses the focus (its layout selects the text when it gains it). */
public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final MainActivity activity;

    public SearchFocusListener(MainActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            ActivityHelper.hideSoftInput(this.activity);
        }
    }
}
