package app.listener;

import android.view.MotionEvent;
import android.view.View;

import app.web.MainActivity;

/** A touch on the edit field gives it the focus; the event goes on to the view. */
public final class EditTouchListener implements View.OnTouchListener {

    public EditTouchListener(int mode, MainActivity activity) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.requestFocus();
        }
        return false;
    }
}
