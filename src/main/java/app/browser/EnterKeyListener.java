/*
 * Turns Enter in the search box into a page load.
 */
package app.browser;

import android.view.KeyEvent;
import android.view.View;

import app.util.ActivityHelper;
import app.web.MainActivity;

/** Enter in the search box loads what was typed. */
public final class EnterKeyListener implements View.OnKeyListener {

    public final MainActivity activity;

    public EnterKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled; Enter's key-up and all other keys go back to the view.
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        String text = this.activity.searchText.getText().toString().trim();
        // Empty input loads nothing, yet the keyboard still closes and the key is consumed.
        if (!text.isEmpty()) {
            this.activity.loadUrl(text.contains("://") ? text : "http://" + text);
        }
        ActivityHelper.hideSoftInput(this.activity);
        return true;
    }
}
