package app.web.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import app.web.MainActivity;

/** The system web view of the layout. */
public class BrowserView extends WebView {

    public BrowserView(Context context) {
        super(context);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the view to show the activity's pages: takes focus and touch, scroll bars over the page. */
    public void setWebViewPage(MainActivity activity) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setBackgroundColor(Color.WHITE);
    }
}
