/*
 * Handles long presses on a web view. After the main activity's storage permission check, it reads
 * the hit-test result and, for an image or an image link, shows a four-item menu whose choice goes
 * to ImageMenuListener. onLongClick picks one of two overloads by mode, and each returns whether
 * the press was consumed.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.web.MainActivity;

import kebm.evhv.R;

import app.core.AppConfig;

import app.util.ActivityHelper;

import app.web2.ExtendedWebView;
import app.web2.HitTestWrapper;

/**
 * Shows a menu when an image or an image link in a web view is long-pressed.
 * Mode 0 handles an ExtendedWebView, any other mode a WebView.
 */
public final class WebViewLongClickListener implements View.OnLongClickListener {

    public final Activity activity;
    /**
     * Declared as ViewGroup; onLongClick casts it to the type its mode selects.
     */
    public final ViewGroup webView;
    public final int mode;

    public WebViewLongClickListener(MainActivity mainActivity, ViewGroup viewGroup, int m) {
        this.mode = m;
        this.activity = mainActivity;
        this.webView = viewGroup;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.mode) {
            case 0:
                // The stored view must match the mode, or this cast throws ClassCastException.
                return resultImage((ExtendedWebView) this.webView, this);
            default:
                return resultImage((WebView) this.webView, this);
        }
    }

    private boolean resultImage(WebView webView, WebViewLongClickListener listener) {
        // Without permission the press is not consumed, so the view's default long-press handling
        // still runs.
        if (!((MainActivity) listener.activity).checkStoragePermission()) return false;

        WebView.HitTestResult hitResult = webView.getHitTestResult();
        int type = hitResult.getType();
        // Only images and images inside links open the menu; any other hit leaves the press
        // unconsumed.
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) return false;

        if (!AppConfig.imageMenuEnabled) {
            // With the menu switched off, the image press is still consumed, just without a menu.
            return true;
        }

        ActivityHelper.prepareDialog(listener.activity);
        String firstItem = listener.activity.getString(R.string.image_menu_first);
        String secondItem = listener.activity.getString(R.string.image_menu_second);
        String thirdItem = listener.activity.getString(R.string.image_menu_third);
        String cancelItem = listener.activity.getString(R.string.cancel);
        String[] items = {firstItem, secondItem, thirdItem, cancelItem};

        AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity);
        // The first item starts checked; ImageMenuListener gets the raw hit result and mode 2.
        builder.setSingleChoiceItems(items, 0, new ImageMenuListener(listener, hitResult, 2));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setTitle(listener.activity.getString(R.string.image_menu_title));
        dialog.show();
        return true;
    }

    private boolean resultImage(ExtendedWebView webView, WebViewLongClickListener listener) {
        if (!((MainActivity) listener.activity).checkStoragePermission()) return false;

        HitTestWrapper hitResult = webView.getHitTestResult();
        WebView.HitTestResult result = hitResult.result;
        // The wrapper may hold no result; type 0 then fails the image test, and the method returns
        // false.
        int type = result != null ? result.getType() : 0;
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) return false;

        if (!AppConfig.imageMenuEnabled) {
            return true;
        }

        ActivityHelper.prepareDialog(listener.activity);
        String firstItem = listener.activity.getString(R.string.image_menu_first);
        String secondItem = listener.activity.getString(R.string.image_menu_second);
        String thirdItem = listener.activity.getString(R.string.image_menu_third);
        String cancelItem = listener.activity.getString(R.string.cancel);
        String[] items = {firstItem, secondItem, thirdItem, cancelItem};

        AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity);
        // Here ImageMenuListener gets the wrapper with mode 1, matching the ExtendedWebView
        // branch.
        builder.setSingleChoiceItems(items, 0, new ImageMenuListener(listener, hitResult, 1));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setTitle(listener.activity.getString(R.string.image_menu_title));
        dialog.show();
        return true;
    }
}
