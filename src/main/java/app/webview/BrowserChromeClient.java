/*
 * Connects WebView page events to the shared BrowserHost state and its views. JavaScript alert and
 * confirm calls appear in a TipsDialog. Load progress hides the progress bar and reveals the
 * browser view, and each page title goes into the activity's search text. For fullscreen video,
 * onShowCustomView locks the orientation, attaches the video view to the window's decor view and
 * stores its callback in the host. onHideCustomView later reverses those steps, so it relies on
 * the state that onShowCustomView set up.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.web.App;
import app.web.MainActivity;
import app.web.StringDecoder;
import app.browser.TipsDialog;
import app.core.AppConfig;
import app.update.Event;
import org.greenrobot.eventbus.EventBus;
import ui.ViewUtils;
import app.actions.PermissionGrantTask;
import listeners.ButtonClickListener;

import kebm.evhv.R;

public final class BrowserChromeClient extends WebChromeClient {

    /**
     * Overlay button made by onShowCustomView when AppConfig.showCustomButton is set;
     * onHideCustomView removes it from the decor view and sets it back to null.
     */
    public Button customViewButton;
    /**
     * Shared with WebAppInterface and other classes; its context is cast to Activity throughout,
     * so it must be an Activity.
     */
    public final BrowserHost host;

    public BrowserChromeClient(BrowserHost host) {
        this.host = host;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated on the first call only and then kept in host.loadingView,
        // so later calls return the same instance.
        BrowserHost h = host;
        if (h.loadingView == null) {
            h.loadingView = LayoutInflater.from(h.context).inflate(R.layout.rg34, null);
        }
        return h.loadingView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        // Defers to the platform default, which does not open a new window.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onHideCustomView() {
        BrowserHost h = host;
        // In native fullscreen mode onShowCustomView never attached a view, so only the
        // orientation and fullscreen reset below runs.
        if (!AppConfig.nativeFullscreen) {
            // Returns early on a hide with no shown view, for example a second hide after the
            // first one has cleared customView.
            if (h.customView == null) {
                return;
            }
            h.customView.setVisibility(View.GONE);
            ViewGroup decorView = (ViewGroup) ((Activity) h.context).getWindow().getDecorView();
            decorView.removeView(h.customView);
            // Clearing the field before the callback makes any repeated hide return at the guard
            // above.
            h.customView = null;
            h.customViewCallback.onCustomViewHidden();
            h.browserView.setVisibility(View.VISIBLE);
        }
        // The orientation goes back to the configured app orientation, whatever orientation the
        // video used.
        App.videoFullscreen = false;
        ((Activity) h.context).setRequestedOrientation(AppConfig.PORTRAIT_MODE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (h.context instanceof MainActivity) {
            ((MainActivity) h.context).setFullscreen(false);
        }
        if (customViewButton != null) {
            ((ViewGroup) ((Activity) h.context)
                    .getWindow().getDecorView()).removeView(customViewButton);
            customViewButton = null;
        }
    }

    /**
     * Flag passed to ControlHideThread when the overlay button is shown.
     */
    public static final int FLAG_NONE = 0;

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        BrowserHost h = host;
        final Context ctx = h.context;
        try {
            TipsDialog dialog = new TipsDialog(ctx);
            dialog.title = ctx.getString(R.string.ymn7);
            dialog.message = message;
            dialog.sureText = ctx.getString(R.string.gj9l);
            // Returning true obliges this client to resolve result, so each button's listener does
            // that, with codes 1 and 0 here and 3 and 2 in onJsConfirm.
            dialog.sureListener = new DialogClickListener(result, 1);
            dialog.cancelText = ctx.getString(R.string.b6wa);
            dialog.cancelListener = new DialogClickListener(result, 0);
            dialog.show();
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the result is cancelled so the page's alert
            // call is not left waiting.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        BrowserHost h = host;
        TipsDialog dialog = new TipsDialog(h.context);
        dialog.title = h.context.getString(R.string.aop8);
        dialog.message = message;
        dialog.sureText = h.context.getString(R.string.gj9l);
        dialog.sureListener = new DialogClickListener(result, 3);
        dialog.cancelText = h.context.getString(R.string.b6wa);
        dialog.cancelListener = new DialogClickListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        BrowserHost h = host;
        ((Activity) h.context).runOnUiThread(new PermissionGrantTask(this, 11, request));
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        BrowserHost h = host;
        // If the stored progress is already 95 or more, for example 97, and the new value is 45,
        // updateProgress(97, 100, 100) runs. The bar hides from 40 onwards and the page view is
        // shown from 60 onwards.
        if (h.progress >= 95 && newProgress >= 40) {
            h.updateProgress(h.progress, 100, 100);
        }
        if (newProgress >= 40 && h.progressBar.getVisibility() == View.VISIBLE) {
            h.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && h.browserView.getVisibility() != View.VISIBLE) {
            h.browserView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserHost h = host;
        // activity may be null; in that case the title is not shown anywhere.
        if (h.activity != null) {
            h.activity.setSearchText(title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Event 332341 is posted before any fullscreen state changes.
        Event event = new Event(332341);
        EventBus.getDefault().post(event);
        App.videoFullscreen = true;
        BrowserHost h = host;
        Activity activity = ((Activity) h.context);
        // App.portraitVideo is set from page JavaScript through WebAppInterface.getSource.
        if (App.portraitVideo) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (h.context instanceof MainActivity) {
            ((MainActivity) h.context).setFullscreen(true);
        }
        if (AppConfig.nativeFullscreen) {
            // In native fullscreen the WebView is told at once that the custom view is gone, and
            // the view is never attached.
            callback.onCustomViewHidden();
        } else {
            h.browserView.setVisibility(View.GONE);
            // A second video view is refused while one is shown; this path also skips the overlay
            // button and leaves browserView hidden.
            if (h.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // addView throws if the child already has a parent, so the view is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            h.customView = view;
            ViewGroup decorView = (ViewGroup) ((Activity) h.context).getWindow().getDecorView();
            decorView.addView(h.customView, params);
            // Stored so that onHideCustomView can notify the WebView.
            h.customViewCallback = callback;
        }

        if (AppConfig.showCustomButton) {
            customViewButton = new Button(h.context);
            // The button is 105 by 35 dp, with a 35 dp top margin and the right-alignment rule.
            int width = ViewUtils.dpToPx(h.context, 105);
            int height = ViewUtils.dpToPx(h.context, 35);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    new ViewGroup.MarginLayoutParams(width, height));
            p.setMargins(0, ViewUtils.dpToPx(h.context, 35), 0, 0);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            customViewButton.setText(StringDecoder.decode(""));
            customViewButton.setLayoutParams(p);
            ViewGroup decor = (ViewGroup) ((Activity) h.context).getWindow().getDecorView();
            decor.addView(customViewButton);
            customViewButton.setOnClickListener(new ButtonClickListener(2, this));
            // The label is chosen from the orientation current at this moment.
            int orientation = ((Activity) h.context).getResources().getConfiguration().orientation;
            customViewButton.setText(orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? StringDecoder.decode("")
                    : StringDecoder.decode(""));
            customViewButton.setVisibility(View.VISIBLE);
            customViewButton.bringToFront();
            new ControlHideThread(this, FLAG_NONE).start();
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        Context ctx = host.context;
        ((MainActivity) ctx).fileUploadCallback = filePathCallback;
        ((MainActivity) ctx).showMenuDialog();
        return true;
    }
}
