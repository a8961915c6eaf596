package app.listener;

import android.view.View;

import app.util.ActivityHelper;
import app.web.MainActivity;

/** The search box selects its text when it gains the focus and hides the soft input when it loses it. */
public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final MainActivity activity;

    public SearchFocusListener(MainActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.searchText.selectAll();
        } else {
            ActivityHelper.hideSoftInput(this.activity);
        }
    }
}
