// A plain stand-in for the X5 browser engine SDK's hit-test result class (the X5 renderer is not rebuilt):
// it carries the system web view's result.
package app.web2;

import android.webkit.WebView;

public class HitTestWrapper {

    public final WebView.HitTestResult result;

    public HitTestWrapper(WebView.HitTestResult result) {
        this.result = result;
    }
}
