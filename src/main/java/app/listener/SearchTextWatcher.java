package app.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.web.MainActivity;

/** Keeps the search box to one line: line breaks typed or pasted into it are removed. */
public final class SearchTextWatcher implements TextWatcher {

    public SearchTextWatcher(MainActivity activity, int mode) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Deleting calls this watcher again: the bound is read on each pass.
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\r') {
                s.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }
}
