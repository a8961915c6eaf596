package app.web.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.web2.ExtendedWebView;

/** The X5 branch's web view type, recognised by MainActivity with instanceof. */
public class FileChooserWebView extends ExtendedWebView {

    public FileChooserWebView(Context context) {
        super(context);
    }

    public FileChooserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
