// A plain stand-in for the X5 browser engine SDK's engine entry class (the X5 renderer is not rebuilt):
// it records that the engine was started.
package app.web2;

import android.content.Context;

public class WebEngine {

    public static WebEngine instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new WebEngine();
        }
    }

    public static synchronized WebEngine getInstance() {
        return instance;
    }

    public static synchronized void onWebViewCreated() {
    }
}
