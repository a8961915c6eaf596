/*
 * Exercises the browser chrome client that the main activity installs on its system web view,
 * under Robolectric. It covers JavaScript alert and confirm dialogs, page permission requests,
 * full-screen custom video views and the storage permission prompt. Each test launches the
 * activity past its welcome step, drives the client's callbacks and clicks the latest shadow alert
 * dialog, idling the main looper so posted work runs. The full-screen settings in AppConfig and
 * App are static and shared between tests, so teardown puts them back after every test.
 */
package app.webview;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static app.web.LaunchTest.allFilesAccess;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import app.core.AppConfig;
import app.web.App;
import app.web.LaunchTest;
import app.web.MainActivity;

import java.util.concurrent.TimeUnit;

import kebm.evhv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageChromeTest {

    /**
     * Captured when the test instance is built, so restore can put the global flag back after a
     * test changes it.
     */
    private final boolean nativeFullscreen = AppConfig.nativeFullscreen;
    private MainActivity act;
    private BrowserChromeClient client;

    @Before
    public void launch() {
        act = LaunchTest.launchPastWelcome();
        // Read back from the web view's shadow, so the tests drive the exact client instance the
        // activity installed.
        client = (BrowserChromeClient) shadowOf(act.systemWebView).getWebChromeClient();
    }

    @After
    public void restore() {
        // These static flags outlive the test instance; left set, a later test would start in
        // native full screen, video full screen or portrait mode.
        AppConfig.nativeFullscreen = nativeFullscreen;
        App.videoFullscreen = false;
        App.portraitVideo = false;
    }

    /**
     * Clicks the given button on the most recent dialog, then idles the main looper so the click's
     * handlers have run before the caller checks any state.
     */
    private AlertDialog click(int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        idleMainLooper();
        return d;
    }

    private boolean fullscreen() {
        return (act.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0;
    }

    /**
     * Opens an alert or confirm through the client, checks that the dialog shows the page's
     * message, clicks the button and returns the outcome. A cancelled result counts as false;
     * otherwise it returns the value the receiver saw, written back through a one-element array.
     */
    private Boolean answer(boolean alert, int button) {
        Boolean[] got = new Boolean[1];
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                got[0] = r.getResult();
            }
        });
        assertTrue(alert ? client.onJsAlert(null, "", "hi", result)
                : client.onJsConfirm(null, "", "hi", result));
        assertEquals("hi", shadowOf(click(button)).getMessage().toString());
        return shadowOf(result).wasCancelled() ? Boolean.FALSE : got[0];
    }

    @Test
    public void alertAndConfirm() {
        // Covers both buttons on both dialog kinds: positive must give true, and negative must
        // give false even for a plain alert.
        assertTrue(answer(true, BUTTON_POSITIVE));
        assertFalse(answer(true, BUTTON_NEGATIVE));
        assertTrue(answer(false, BUTTON_POSITIVE));
        assertFalse(answer(false, BUTTON_NEGATIVE));
    }

    @Test
    public void pagePermission() throws Exception {
        // Records which thread the grant ran on.
        Thread[] on = new Thread[1];
        String[] asked = { PermissionRequest.RESOURCE_VIDEO_CAPTURE };
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) {
                assertArrayEquals(asked, resources);
                on[0] = Thread.currentThread();
            }
            public void deny() { fail(); }
        };
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                client.onPermissionRequest(request);
            }
        });
        // The request arrives off the main thread, as a page's would. After join the grant has
        // still not run, so the client must post it to the main looper rather than grant inline.
        page.start();
        page.join();
        assertNull(on[0]);
        idleMainLooper();
        // Only after idling is grant called, and on the main thread.
        assertSame(Looper.getMainLooper().getThread(), on[0]);
    }

    @Test
    public void fullScreenVideo() throws Exception {
        View video = new View(act);
        boolean[] back = new boolean[2];
        // Portrait video mode makes showing the view request portrait orientation.
        App.portraitVideo = true;
        client.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                back[0] = true;
            }
        });
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        // The video view hangs straight off the window's decor view while the web view is hidden.
        assertSame(act.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, act.systemWebView.getVisibility());
        assertTrue(fullscreen());
        // the delayed step after event 332341 restores it
        act.getWindow().clearFlags(FLAG_FULLSCREEN);
        idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(fullscreen());

        // Clicking the client's control button switches to landscape. Each hiding thread is joined
        // so that its posted work is queued before idling, after which the button is gone.
        View button = client.customViewButton;
        button.performClick();
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ControlHideThread) t.join();
        }
        idleMainLooper();
        assertEquals(View.GONE, button.getVisibility());

        // Hiding calls the page's callback and detaches both views, restoring the web view, the
        // window flags and the orientation.
        client.onHideCustomView();
        assertTrue(back[0]);
        assertNull(video.getParent());
        assertNull(button.getParent());
        assertEquals(View.VISIBLE, act.systemWebView.getVisibility());
        assertFalse(fullscreen());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        assertNotNull(client.getVideoLoadingProgressView());

        // hidden at once: stays off
        client.onShowCustomView(new View(act), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
            }
        });
        client.onHideCustomView();
        // The pending delayed step must not switch full screen back on once the view is already
        // hidden.
        idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(fullscreen());

        // With native full screen on, showing the view calls the hide callback at once (back[1])
        // yet still goes landscape and full screen. The back key then leaves full screen.
        AppConfig.nativeFullscreen = true;
        App.portraitVideo = false;
        client.onShowCustomView(new View(act), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                back[1] = true;
            }
        });
        assertTrue(back[1]);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        assertTrue(fullscreen());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(App.videoFullscreen);
        assertFalse(fullscreen());
        // the page leaves full screen itself
        client.onShowCustomView(new View(act), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
            }
        });
        client.onHideCustomView();
        // In native mode, leaving through onHideCustomView clears both the app flag and the window
        // flag and returns to portrait.
        assertFalse(App.videoFullscreen || fullscreen());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
    }

    @Test
    public void storagePrompt() {
        ShadowEnvironment.addExternalDir("sd"); // read by isExternalStorageManager
        // With all-files access refused, the check fails and shows a prompt whose positive button
        // starts the system settings screen for that permission.
        allFilesAccess(act, AppOpsManager.MODE_ERRORED);
        assertFalse(act.checkStoragePermission());
        assertEquals(act.getText(R.string.pgtt), shadowOf(click(BUTTON_POSITIVE)).getTitle());
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(act).getNextStartedActivity().getAction());
        // Checking again while access is still refused shows the prompt again, and its negative
        // button dismisses it.
        assertFalse(act.checkStoragePermission());
        AlertDialog prompt = click(BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());

        allFilesAccess(act, AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, the check passes without a new dialog, so the latest dialog is
        // still the dismissed prompt.
        assertTrue(act.checkStoragePermission());
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
