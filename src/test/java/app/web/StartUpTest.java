/*
 * Covers the first screens: the agreement, the welcome countdown with its law and privacy links,
 * the permission request and the analytics start. It reads visibility and clicks by view id
 * through shown and click, and restore resets the static config and the analytics flag that
 * permissionsAndAnalytics changes.
 */
package app.web;

import static android.view.View.*;
import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.widget.TextView;
import app.core.AppConfig;
import app.update.PreferenceStore;
import com.umeng.commonsdk.UMConfigure;
import kebm.evhv.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    MainActivity a;

    @After
    public void restore() {
        AppConfig.PERMISSION_TYPES = "true,true,true";
        AppConfig.UMS_APPKEY = "";
        UMConfigure.initialized = false;
    }

    int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void agreementThenWelcome() {
        a = LaunchTest.launch();
        // Disagreeing finishes the activity.
        click(R.id.tv_disagree);
        assertTrue(a.isFinishing());

        a = LaunchTest.launch();
        assertEquals(VISIBLE, shown(R.id.iv_Law));
        assertEquals(GONE, shown(R.id.counterDown));
        // Before agreeing, tapping the welcome image and waiting 4 s leaves the welcome screen up.
        click(R.id.iv_welcome);
        idleMainLooper(4, SECONDS);
        assertEquals(VISIBLE, shown(R.id.divWelcome));
        click(R.id.linkLaws);
        assertEquals(VISIBLE, shown(R.id.frmWebsite));
        // The laws and privacy links open in the welcome web view, and the close button hides its
        // frame.
        assertEquals(AppConfig.LAWS_URL, shadowOf(a.welcomeWebView).getLastLoadedUrl());
        click(R.id.linkPrivate);
        assertEquals(AppConfig.PRIVACY_URL, shadowOf(a.welcomeWebView).getLastLoadedUrl());
        click(R.id.btnCloseWeb);
        assertEquals(GONE, shown(R.id.frmWebsite));
        click(R.id.tv_agree);
        // 1.5 s after agreeing the counter reads 2; by 3.5 s the welcome is gone and the site
        // shows.
        idleMainLooper(1500, MILLISECONDS);
        assertEquals("2", ((TextView) a.findViewById(R.id.counterDown)).getText().toString());
        idleMainLooper(2, SECONDS);
        assertEquals(GONE, shown(R.id.divWelcome));
        assertEquals(VISIBLE, shown(R.id.divWebsite));

        // Reloading the store from saved preferences makes the next launch treat the agreement as
        // given: no law image, the counter shown, and a tap on it skips the welcome.
        PreferenceStore.values.clear();
        PreferenceStore.load(RuntimeEnvironment.getApplication());
        a = LaunchTest.launch();
        assertEquals(GONE, shown(R.id.iv_Law));
        assertEquals(VISIBLE, shown(R.id.counterDown));
        click(R.id.counterDown);
        assertEquals(GONE, shown(R.id.divWelcome));
    }

    @Test
    public void permissionsAndAnalytics() {
        a = LaunchTest.launch();
        assertNull(shadowOf(a).getLastRequestedPermission());
        click(R.id.tv_agree);
        // Agreeing asks for 4 permissions but does not yet start analytics.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        assertFalse(UMConfigure.initialized);
        // A new int[4] is all zeros, PackageManager.PERMISSION_GRANTED for each permission.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, new int[4]);
        assertTrue(a.permissionsGranted);

        // With two permission types and an analytics key, a launch asks for nothing and starts
        // analytics.
        AppConfig.PERMISSION_TYPES = "true,true";
        AppConfig.UMS_APPKEY = "key";
        assertNull(shadowOf(LaunchTest.launch()).getLastRequestedPermission());
        assertTrue(UMConfigure.initialized);
        AppConfig.PERMISSION_TYPES = "true,true,true";
        // With every asked permission already granted, no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        assertNull(shadowOf(LaunchTest.launch()).getLastRequestedPermission());
    }
}
