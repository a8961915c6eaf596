/*
 * Shared launch and wait helpers for the other test classes, plus one test of the web view setup
 * after the welcome. launch and launchPastWelcome build MainActivity as the home screen would and
 * idle the main looper so startup work posted to it runs, and await with loaded polls for work
 * finished on other threads. The waits here, 100 ms, 4 s and 5 s, are what the callers' assertions
 * depend on.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.browser.BrowserViewClient;
import app.browser.DownloadStartListener;
import app.core.AppConfig;
import app.webview.BrowserChromeClient;
import app.webview.WebAppInterface;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kebm.evhv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts MainActivity from the launcher intent, as the home screen does. */
    public static MainActivity launch() {
        // The launcher intent for the app's own package, so the activity sees the same action and
        // category as from the home screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 100 ms of simulated main-looper time runs the work posted during setup.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Launches, agrees and lets the welcome countdown run out, as a user does. */
    public static MainActivity launchPastWelcome() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tv_agree).performClick();
        // Four seconds of looper time run past the welcome countdown; StartUpTest finds it gone by
        // 3.5 s.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    /** Gives or takes all-files access, as the user does in the settings. */
    public static void allFilesAccess(Activity activity, int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for the app's own uid and package; mode is an
        // AppOpsManager MODE_ constant such as MODE_ALLOWED.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    /** Runs the main looper until done holds (work on other threads), for up to 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 200 rounds of a 25 ms sleep and a looper idle give other threads real time and let the
        // main thread run what they post.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop so a timeout fails as an assertion instead of returning
        // quietly.
        assertTrue(done.call());
    }

    /** For await: the web view has loaded url last. */
    public static Callable<Boolean> loaded(final WebView web, final String url) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Comparing from url means a null last address gives false instead of throwing.
                return url.equals(shadowOf(web).getLastLoadedUrl());
            }
        };
    }

    @Test
    public void launchPastTheWelcomeSetsUpTheSystemWebViewAndLoadsTheHomePage() {
        MainActivity activity = launchPastWelcome();
        // After the welcome the system web view is the current one.
        assertSame(activity.systemWebView, activity.currentWebView);
        assertEquals(R.id.webview21, activity.systemWebView.getId());
        assertTrue(activity.systemWebView.getSettings().getJavaScriptEnabled());
        ShadowWebView web = shadowOf(activity.systemWebView);
        assertTrue(web.getWebViewClient() instanceof BrowserViewClient);
        assertTrue(web.getWebChromeClient() instanceof BrowserChromeClient);
        assertTrue(web.getDownloadListener() instanceof DownloadStartListener);
        assertNotNull(web.getJavascriptInterface("android"));
        assertTrue(web.getJavascriptInterface("android") instanceof WebAppInterface);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.divWebsite).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.divWelcome).getVisibility());
        String loaded = web.getLastLoadedUrl();
        // The home page is loaded with a query string that includes the package name.
        assertTrue(loaded, loaded.startsWith(AppConfig.HOME_URL + "?"));
        assertTrue(loaded, loaded.contains(activity.getPackageName()));
    }
}
