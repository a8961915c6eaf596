// A plain stand-in for the X5 browser engine SDK's web settings class (the X5 renderer is not rebuilt):
// it wraps the system WebSettings and does nothing once disposed.
package app.web2;

import android.webkit.WebSettings;

public class WebSettingsWrapper {

    public boolean disposed;
    public WebSettings webSettings;

    public WebSettingsWrapper(WebSettings webSettings) {
        this.disposed = false;
        this.webSettings = webSettings;
    }

    public void applyZoom() {
        if (usable()) {
            webSettings.setDisplayZoomControls(false);
        }
    }

    public void applyCompat() {
        if (usable()) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void applyRendering() {
        if (usable()) {
            webSettings.setLoadsImagesAutomatically(true);
        }
    }

    public void applyStorage() {
        if (usable()) {
            webSettings.setDatabaseEnabled(true);
        }
    }

    public void setDatabaseDir(String path) {
        if (usable()) {
            webSettings.setDatabasePath(path);
        }
    }

    private boolean usable() {
        return !disposed && webSettings != null;
    }
}
