/*
 * Lets the pull-to-refresh layout reload a web view when the page is pulled down.
 */
package app.browser;

import android.view.View;

import app.web.MainActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Pull to refresh: reloads the page (0 the X5 view, 1 the system view). */
public final class RefreshHandler implements PtrHandler {

    public final MainActivity activity;
    public final PtrClassicFrameLayout frame;
    public final int mode;

    public RefreshHandler(MainActivity activity, PtrClassicFrameLayout frame, int mode) {
        this.activity = activity;
        this.frame = frame;
        this.mode = mode;
    }

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // only at the top of the page
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        switch (this.mode) {
            case 0:
                this.activity.xWebView.webView.reload();
                break;
            default:
                this.activity.systemWebView.reload();
        }
        // Called right after the reload is requested, not when the page finishes, so the pull
        // header retracts at once.
        this.frame.refreshComplete();
    }
}
