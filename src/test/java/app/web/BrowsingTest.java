/*
 * Drives the browser screen of MainActivity past the agreement: navigation buttons, back key, pull
 * to refresh, page progress and title, the search box, link handling, launch intents, rotation and
 * teardown. site stores the activity and seeds the shadow web view's history with two entries so
 * back and forward have somewhere to go, and other registers a fake outside app "o.A" so an intent
 * resolves to it. Each test calls site first, since the helpers read a and w.
 */
package app.web;

import static android.content.Intent.*;
import static android.view.View.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.*;
import android.widget.EditText;
import app.core.AppConfig;
import app.update.Event;
import in.srain.cube.views.ptr.*;
import kebm.evhv.R;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    static final String P = "http://localhost/p";
    MainActivity a;
    WebView w;

    @After
    public void restore() {
        // ONLY_BACK_ENABLED is static and set in backKeyAndRefresh, so it is reset after every
        // test.
        AppConfig.ONLY_BACK_ENABLED = false;
    }

    void site(MainActivity m) {
        a = m;
        click(R.id.tv_agree);
        // Four seconds let the welcome countdown run out, as in LaunchTest.launchPastWelcome.
        idleMainLooper(4, SECONDS);
        w = a.systemWebView;
        // Two entries, P then P2, so the view starts with one step back available.
        shadowOf(w).pushEntryToHistory(P);
        shadowOf(w).pushEntryToHistory(P + 2);
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    void other(Intent i) {
        // Builds an activity entry that shares the app's application info, so the package manager
        // resolves i to the class o.A.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.name = "o.A";
        r.activityInfo.applicationInfo = a.getApplicationInfo();
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, r);
    }

    @Test
    public void navigationBar() {
        site(LaunchTest.launch());
        click(R.id.btnBack1);
        // After going back a forward step exists, shown at full opacity 255; after going forward
        // it drops to 120.
        assertEquals(255, a.forwardButton.getImageAlpha());
        click(R.id.btnForward1);
        assertEquals(120, a.forwardButton.getImageAlpha());
        click(R.id.btnHome1);
        // Home loads the activity's currentUrl.
        assertEquals(a.currentUrl, shadowOf(w).getLastLoadedUrl());
        // Makes the current page address resolvable before More is pressed, which then starts a
        // chooser.
        other(new Intent("", Uri.parse(w.getUrl())));
        click(R.id.btnMore);
        assertEquals(ACTION_CHOOSER, started().getAction());
        click(R.id.QR_code_icon);
        assertTrue(started().getAction().endsWith("SCAN"));
        click(R.id.btnExit1);
        assertEquals(a.getString(R.string.ehwi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAndRefresh() {
        site(LaunchTest.launch());
        a.onBackPressed();
        // Without ONLY_BACK_ENABLED, back goes one page back in the web view.
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        AppConfig.ONLY_BACK_ENABLED = true;
        // With the flag set, back asks in a dialog; its negative button keeps the app running.
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertFalse(d.isShowing() || a.isFinishing());

        PtrFrameLayout f = a.findViewById(R.id.fragment_rotate_header_with_text_view_frame1);
        // The handler is a private field of PtrFrameLayout, so it is read by reflection; it must
        // allow refresh over the web view and reload when refresh begins.
        PtrHandler h = ReflectionHelpers.getField(f, "mPtrHandler");
        assertTrue(h.checkCanDoRefresh(f, w, null));
        h.onRefreshBegin(f);
        assertEquals(1, shadowOf(w).getReloadInvocations());
    }

    @Test
    public void progressTitleSearch() {
        site(LaunchTest.launch());
        WebChromeClient c = shadowOf(w).getWebChromeClient();
        w.setVisibility(GONE);
        // Progress 70 makes a hidden web view visible and hides the bar.
        c.onProgressChanged(w, 70);
        assertEquals(GONE, a.progressBar.getVisibility());
        assertEquals(VISIBLE, w.getVisibility());
        // A page start shows the bar again; after one second it has moved to 95 and stops there,
        // and only progress 100 brings it to 100.
        shadowOf(w).getWebViewClient().onPageStarted(w, P, null);
        assertEquals(VISIBLE, a.progressBar.getVisibility());
        idleMainLooper(1, SECONDS);
        assertEquals(95, a.progressBar.getProgress());
        c.onProgressChanged(w, 100);
        idleMainLooper(1, SECONDS);
        assertEquals(100, a.progressBar.getProgress());
        // The page title goes into the search box.
        c.onReceivedTitle(w, "T");
        EditText t = a.searchText;
        assertEquals("T", t.getText().toString());
        // 11 is the length of localhost/q, which the second tap must leave selected.
        t.setText("localhost/q\n");
        int[] at = new int[2];
        t.getLocationInWindow(at);
        for (int i = 0; i < 4; i++) { // two taps as the screen sends them; the first enters touch mode
            if (i == 2) t.clearFocus();
            int action = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            long now = SystemClock.uptimeMillis();
            // Events go through the view root so focus and touch mode behave as on a real screen;
            // each lands 10 by 5 px inside the box.
            t.getViewRootImpl().dispatchInputEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 5, 0));
            idleMainLooper(i % 2 == 0 ? 50 : 1000, MILLISECONDS); // a short press, then no double tap
        }
        assertTrue(t.hasFocus());
        assertEquals(11, t.getSelectionEnd() - t.getSelectionStart());
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost/q", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void links() {
        site(LaunchTest.launch());
        WebViewClient vc = shadowOf(w).getWebViewClient();
        assertFalse(vc.shouldOverrideUrlLoading(w, P));
        assertTrue(vc.shouldOverrideUrlLoading(w, "o://x"));
        assertFalse(started().hasCategory(CATEGORY_BROWSABLE));
        other(new Intent(ACTION_VIEW, Uri.parse("o://x")).addCategory(CATEGORY_BROWSABLE));
        vc.shouldOverrideUrlLoading(w, "o://x");
        assertTrue(started().hasCategory(CATEGORY_BROWSABLE));
        other(new Intent("").addCategory(""));
        // With a resolver registered for this intent, More starts o.A by its component.
        click(R.id.btnMore);
        assertEquals("o.A", started().getComponent().getClassName());
    }

    @Test
    public void intentsLifecycle() {
        // The VIEW intent's address is the last one loaded after setup.
        var c = Robolectric.buildActivity(MainActivity.class, new Intent(ACTION_VIEW, Uri.parse(P))).setup();
        site(c.get());
        assertEquals(P, shadowOf(w).getLastLoadedUrl());
        c.newIntent(new Intent(ACTION_VIEW, Uri.parse(P + 2)));
        assertEquals(P + 2, shadowOf(w).getLastLoadedUrl());
        Configuration land = new Configuration();
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape sets FLAG_FULLSCREEN on the window.
        c.configurationChange(land);
        assertNotEquals(0, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);

        // A pending message 5 must be removed by destroy, along with the web view.
        a.messageHandler.sendEmptyMessage(5);
        c.destroy();
        assertTrue(shadowOf(w).wasDestroyCalled() && !a.messageHandler.hasMessages(5));
        Event open = new Event(33221);
        open.data = P + 3;
        // Posted after destroy, the event must reach no destroyed activity, so the last address
        // stays P2.
        EventBus.getDefault().post(open); // answered by no destroyed activity
        assertEquals(P + 2, shadowOf(w).getLastLoadedUrl());
    }
}
