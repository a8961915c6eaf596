package app.web.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import app.web.MainActivity;
import app.web.widget.FileChooserWebView;

/** The X5 web view of the layout. */
public class X5WebView extends FileChooserWebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the view to show the activity's pages: takes focus and touch, scroll bars over the page. */
    public void setWebViewPage(MainActivity activity) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);
    }
}
