package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.*;
import android.view.KeyEvent;
import app.core.AppConfig;
import app.law.LawDialogListener;
import app.web.LaunchTest;
import app.web.MainActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import kebm.evhv.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    final String u0 = AppConfig.CHECK_UPDATE_URL, l0 = AppConfig.LAW_URL;
    volatile String body = "";
    volatile int hits;
    HttpServer server;
    String u;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits++;
            byte[] b = (x.getRequestURI().getPath().equals("/u") ? body : "no").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        AppConfig.CHECK_UPDATE_URL = u = "http://127.0.0.1:" + server.getAddress().getPort() + "/u";
        AppConfig.LAW_URL = u + "law";
        AppConfig.ONLINE_LAW_VERIFY = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConfig.CHECK_UPDATE_URL = u0;
        AppConfig.LAW_URL = l0;
        AppConfig.ONLINE_LAW_VERIFY = true;
        AppConfig.SHOW_UPDATE_DIALOG = AppConfig.UPDATE_FORCE = AppConfig.CHECK_UPDATE = false;
    }

    static MainActivity launch() {
        return LaunchTest.launchPastWelcome();
    }

    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog next(Object old) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Object cancel(AlertDialog d) { // System.exit must not run in a test
        return ((Message) ReflectionHelpers.getField(ReflectionHelpers.getField(d, "mAlert"), "mButtonNegativeMessage")).obj;
    }

    @Test
    public void updateNotice() throws Exception {
        AppConfig.SHOW_UPDATE_DIALOG = true;
        MainActivity a = launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppConfig.UPDATE_MESSAGE, shadowOf(d).getMessage());
        d.getButton(-1).performClick();
        await(() -> ("" + shadowOf(a.systemWebView).getLastLoadedUrl()).contains(AppConfig.UPDATE_URL));
        assertEquals(a.getString(R.string.tr3_), ShadowToast.getTextOfLatestToast());
        AppConfig.UPDATE_FORCE = true;
        launch();
        assertTrue(((UpdateCancelListener) cancel(next(d))).force);
    }

    boolean check(MainActivity a, boolean force) throws Exception {
        Thread t = new Thread(new UpdateChecker(a, u, force));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        return t.isAlive();
    }

    String doc(String version) {
        return "\ufeff<U><VersionCode>" + version + "</VersionCode><MustUpdate>TRUE </MustUpdate>"
                + "<VersionMemo>Fixes</VersionMemo><DownloadUrl>" + u + ".apk</DownloadUrl></U>";
    }

    @Test
    public void updateCheck() throws Exception {
        AppConfig.CHECK_UPDATE = true;
        body = doc("2");
        MainActivity a = launch();
        AlertDialog d = next(null);
        assertTrue(shadowOf(d).getMessage().toString().endsWith("Fixes"));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        assertEquals("true", ((UpdateDialogListener) cancel(d)).value);
        Looper looper = d.getButton(-1).getHandler().getLooper();
        d.getButton(-1).performClick();
        await(() -> ("" + shadowOf(a.systemWebView).getLastLoadedUrl()).contains(u + ".apk"));
        looper.quitSafely();
        assertFalse(check(a, false)); // once a day
        body = doc("1"); // the installed version
        assertFalse(check(a, true));
        body = "<U/>";
        assertFalse(check(a, true));
        assertEquals(3, hits);
        server.stop(0);
        assertFalse(check(a, true));
    }

    @Test
    public void licenceCheck() throws Exception {
        AppConfig.ONLINE_LAW_VERIFY = true;
        launch();
        AlertDialog d = next(null);
        assertTrue(!shadowOf(d).isCancelable() && cancel(d) instanceof LawDialogListener);
        d.getButton(-2).performClick();
        d = next(d);
        assertEquals(2, hits);

        android.content.SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("app.web.MainActivity", 0);
        p.edit().putString("", "1 Jan 2000 00:00:00 GMT").commit();
        launch();
        AlertDialog e = next(d); // expired, and no verification
        assertFalse(shadowOf(e).isCancelable());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertSame(e, ShadowAlertDialog.getLatestAlertDialog());
        p.edit().putString("", "1 Jan 2999 00:00:00 GMT").commit();
        launch();
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        next(e); // verified, refused
    }
}
