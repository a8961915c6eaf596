/*
 * Robolectric tests that call the app's public helpers and handlers and check what they change.
 * appUtilsAndCompatHelper covers the package check, searching, logging, the settings map, toasts,
 * permission requests and text direction. engineHandlers sends messages to WebViewHandler, builds
 * real apks with aapt for the install path, and reads the results back through Reporter, AppState
 * and FileHelper. Several steps reset static fields first, because state kept in statics carries
 * over between calls.
 */
package app.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.*;
import android.text.*;
import app.compat.CompatHelper;
import app.web.*;
import app.web2.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void appUtilsAndCompatHelper() {
        // Clearing appContext makes the first check do the full work. Setting isValidPackage
        // afterwards shows that the second call answers from that stored flag.
        AppUtils.appContext = null;
        assertTrue(AppUtils.checkPackageName(ctx));
        AppUtils.isValidPackage = false;
        assertFalse(AppUtils.checkPackageName(ctx)); // cached
        assertEquals(~3, AppUtils.binarySearchInt(3, 9, new int[] {1, 3, 5, 9}));
        assertEquals(1, AppUtils.binarySearchLong(new long[] {1, 3}, 2, 3));
        AppUtils.logDebug(this, "d");
        AppUtils.log(5, this, new Exception(), "%s", "w");
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PublicCallsTest")) logged.add(l.msg);
        // Only the level-5 call appears under this test's tag, formatted from "%s" and "w"; the
        // logDebug call leaves nothing there.
        assertEquals("[w]", logged.toString());
        // Resetting the map lets the assertion below see only these three calls.
        AppUtils.settingsMap = null;
        AppUtils.storeSetting("a", "[attachment; filename=\"x.apk\"]");
        AppUtils.storeSetting("a", "y");
        AppUtils.storeSetting("b", "b=");
        // Per this assertion, a value with a quoted filename is stored as just the file name, a
        // later value for the same key does not replace it, and "b=" leaves no entry.
        assertEquals("{a=x.apk}", "" + AppUtils.settingsMap);
        AppUtils.showToast(ctx, "t");
        assertEquals("t", ShadowToast.getTextOfLatestToast());
        MainActivity a = LaunchTest.launch();
        // Unlike the plain context above, an activity context shows the toast through the
        // activity's UI thread.
        AppUtils.showToast(a, "u");
        assertEquals("u", ShadowToast.getTextOfLatestToast());
        CompatHelper.requestPermissions(a, new String[] {"android.permission.READ_PHONE_STATE"});
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        // The request code 100 is the one CompatHelper passes to the activity.
        assertEquals("[android.permission.READ_PHONE_STATE] 100", List.of(asked.requestedPermissions) + " " + asked.requestCode);
        StaticLayout.Builder text = StaticLayout.Builder.obtain("a", 0, 1, new TextPaint(), 100);
        CompatHelper.setTextDirection(text, TextDirectionHeuristics.RTL);
        // assertSame checks that the very heuristic object reached the built layout.
        assertSame(TextDirectionHeuristics.RTL, text.build().getTextDirectionHeuristic());
    }

    /**
     * An empty version matches nothing in replaceAll, so the manifest gets no versionCode. Any
     * other string becomes the attribute, for example "5" gives android:versionCode="5".
     */
    String apk(String version) throws Exception { // aapt builds an apk with this version code
        File dir = tmp.newFolder(), out = new File(dir, "core.apk");
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android"
                + ".com/apk/res/android\" package=\"t.c\"" + version.replaceAll(".+", " android:versionCode=\"$0\"") + "/>");
        // waitFor blocks until aapt finishes, so the apk exists before its path is returned.
        new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).start().waitFor();
        return out.getPath();
    }

    /**
     * Sends args as the message's obj and idles the main looper so that the handler has run. It
     * returns the code of the newest Reporter entry, or 0 when there are none.
     */
    int send(Handler h, int what, Object... args) {
        h.obtainMessage(what, args).sendToTarget();
        ShadowLooper.idleMainLooper();
        List<ReportItem> r = Reporter.get(ctx).reports;
        return r.isEmpty() ? 0 : r.get(r.size() - 1).code;
    }

    @Test
    public void engineHandlers() throws Exception {
        WebViewHandler h = new WebViewHandler(UpdateManager.getInstance(), Looper.getMainLooper(), 1);
        String path = apk("5");
        // A version-5 apk reports 220; the stored version becomes 5 and the apk file is deleted.
        assertEquals(220, send(h, 1, ctx, path, 5));
        assertTrue(UpdateManager.getVersionCode(ctx) == 5 && !new File(path).exists());
        // An apk without a versionCode reports 203, and one with versionCode -1 reports 207.
        assertEquals(203, send(h, 1, ctx, apk(""), 6));
        assertEquals(207, send(h, 1, ctx, apk("-1"), 7));
        Message m = h.obtainMessage(1, new Object[] {ctx, apk("8"), 8});
        // While the test thread holds installLock, the handler runs directly on another thread and
        // finds the lock taken, so AppState records -502.
        UpdateManager.installLock.lock();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                h.handleMessage(m);
            }
        });
        t.start();
        t.join();
        UpdateManager.installLock.unlock();
        assertEquals(-502, AppState.instance.lastResult); // busy

        send(h, 2, ctx, ctx, 9); // 2 and 3 hand the core (another context's, a bundle's) to the engine
        send(h, 3, ctx, new Bundle());
        FileHelper files = FileHelper.get(ctx);
        send(h, 4, ctx, new File(apk("11")), 11);
        // Message 4 with a version-11 apk marks install_complete and stores version 11 in the
        // core's properties file.
        assertEquals("true", files.loadProperties().getProperty("install_complete"));
        assertEquals(11, files.readInt("version"));

        Reporter reporter = new Reporter(ctx);
        // In mode 0 the handler serves the Reporter instead of the UpdateManager.
        WebViewHandler r = new WebViewHandler(reporter, Looper.getMainLooper(), 0);
        r.obtainMessage(600, 42, 0, new ReportItem(1, "x")).sendToTarget();
        ShadowLooper.idleMainLooper();
        // The stored report takes its code from arg1 (42), not from the item's own 1.
        assertEquals(42, reporter.reports.get(0).code);
        send(r, 601);
        // Message 601 writes the reports to reports.log in the app's reports folder and empties
        // the list.
        assertTrue(reporter.reports.isEmpty() && new File(ctx.getDir("reports", 0), "reports.log").length() > 0);
    }
}
