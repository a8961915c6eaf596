/*
 * Exercises the update notice, the update checker and the licence check against a local HTTP
 * server whose address replaces AppConfig.CHECK_UPDATE_URL for each test. The server counts every
 * request in hits and answers the path /u with the current body and anything else with "no", so
 * tests switch answers by reassigning body between checks. Dialogs raised on other threads are
 * found by polling with next or shown, and tearDown puts back the static config each test changes.
 */
package app.update;

import static app.web.LaunchTest.await;
import static app.web.LaunchTest.launchPastWelcome;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import android.view.KeyEvent;
import app.core.AppConfig;
import app.web.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import kebm.evhv.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The static URLs as they were before any test, put back in tearDown so one test's redirects
     * do not reach the next.
     */
    final String u0 = AppConfig.CHECK_UPDATE_URL, l0 = AppConfig.LAW_URL;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile; it is
     * what /u returns until a test sets it.
     */
    volatile String body = "";
    /**
     * Incremented on the server thread for every request whatever its path, so licence and update
     * requests count alike.
     */
    volatile int hits;
    HttpServer server;
    String u;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when building u.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                hits++;
                // Only the exact path /u gets body; for example, LAW_URL set to u + "law" asks for
                // /ulaw and gets "no".
                byte[] b = (x.getRequestURI().getPath().equals("/u") ? body : "no").getBytes();
                // Sending the byte length in the header gives a fixed-length response that the
                // client reads to its end.
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
            }
        });
        server.start();
        // u keeps the address for tests that build their own UpdateChecker or download address.
        AppConfig.CHECK_UPDATE_URL = u = "http://127.0.0.1:" + server.getAddress().getPort() + "/u";
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConfig.CHECK_UPDATE_URL = u0;
        AppConfig.LAW_URL = l0;
        // Both flags are cleared so a later test launches without the update notice or the check.
        AppConfig.SHOW_UPDATE_DIALOG = AppConfig.CHECK_UPDATE = false;
    }

    /**
     * Waits through await, up to about 5 s, until Robolectric's latest alert dialog is a different
     * object from old, then returns it; passing null waits for the first dialog.
     */
    static AlertDialog next(Object old) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ShadowAlertDialog.getLatestAlertDialog() != old;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog shown(String end) throws Exception { // by its message: the licence refusal shows as well
        // Polls 200 times with a 25 ms sleep and a main-looper idle between passes, about 5 s in
        // all, then fails with the wanted ending as its message.
        for (int i = 0; i < 200; i++, Thread.sleep(25), ShadowLooper.idleMainLooper()) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                android.widget.Button last = ((AlertDialog) d).getButton(-1); // the last view to attach, on the dialog's thread
                boolean on = last != null && last.isAttachedToWindow();
                // The "" + prefix turns a null message into the text "null" instead of throwing.
                if (on && ("" + shadowOf((AlertDialog) d).getMessage()).endsWith(end)) return (AlertDialog) d;
            }
        }
        throw new AssertionError(end);
    }

    @Test
    public void updateNotice() throws Exception {
        AppConfig.SHOW_UPDATE_DIALOG = true;
        MainActivity a = launchPastWelcome();
        // -1 is AlertDialog.BUTTON_POSITIVE; accepting the notice must load AppConfig.UPDATE_URL
        // in the web view and show the tr3_ toast.
        shown(AppConfig.UPDATE_MESSAGE).getButton(-1).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ("" + shadowOf(a.systemWebView).getLastLoadedUrl()).contains(AppConfig.UPDATE_URL);
            }
        });
        assertEquals(a.getString(R.string.tr3_), ShadowToast.getTextOfLatestToast());
        // A second launch shows the notice again, this time refused with BUTTON_NEGATIVE (-2).
        MainActivity b = launchPastWelcome();
        AlertDialog d = shown(AppConfig.UPDATE_MESSAGE);
        d.getButton(-2).performClick(); // not forced: closes, the app goes on
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing() || b.isFinishing());
    }

    /**
     * Runs one check on a daemon thread and waits up to 5 s; it returns true only if the checker
     * is still running then, so assertFalse(check(...)) means it finished, and the daemon flag
     * keeps a stuck checker from holding the JVM open.
     */
    boolean check(MainActivity a, boolean force) throws Exception {
        Thread t = new Thread(new UpdateChecker(a, u, force));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        return t.isAlive();
    }

    /**
     * Builds an update answer with a byte-order mark in front, a trailing space inside MustUpdate
     * and the memo "Fixes", which shown matches on; the download address is u + ".apk" on the same
     * server.
     */
    String doc(String version) {
        return "\ufeff<U><VersionCode>" + version + "</VersionCode><MustUpdate>FALSE </MustUpdate>"
                + "<VersionMemo>Fixes</VersionMemo><DownloadUrl>" + u + ".apk</DownloadUrl></U>";
    }

    static void tap(final android.widget.Button b) { // on the dialog's own thread, as a screen does
        // Posting to the button's own handler runs the click on the looper that owns the dialog
        // rather than on the test thread.
        b.getHandler().post(new Runnable() {
            @Override
            public void run() {
                b.performClick();
            }
        });
    }

    @Test
    public void updateCheck() throws Exception {
        AppConfig.CHECK_UPDATE = true;
        body = doc("2");
        MainActivity a = launchPastWelcome();
        AlertDialog d = shown("Fixes");
        // The back key must not close the update dialog.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        // Taken before the tap so that thread can still be joined once the dialog is gone.
        Looper looper = d.getButton(-2).getHandler().getLooper();
        tap(d.getButton(-2)); // not mandatory: closes, the app goes on
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !d.isShowing() && !a.isFinishing();
            }
        });
        looper.getThread().join(5000);
        assertFalse(looper.getThread().isAlive()); // the checker's thread ends with its dialog
        // A forced check on the same day asks again and shows the dialog despite the earlier one.
        new Thread(new UpdateChecker(a, u, true)).start();
        AlertDialog e = shown("Fixes");
        tap(e.getButton(-1));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ("" + shadowOf(a.systemWebView).getLastLoadedUrl()).contains(u + ".apk");
            }
        });
        // An unforced check on the same day makes no request, which the hit count below relies on.
        assertFalse(check(a, false)); // once a day
        body = doc("1"); // the installed version
        // A forced check that finds the installed version still ends within 5 s.
        assertFalse(check(a, true));
        // An answer with none of the expected elements must not leave the checker running either.
        body = "<U/>";
        assertFalse(check(a, true));
        // Four requests: the launch check, the forced check, version 1 and the empty answer; the
        // unforced check adds none.
        assertEquals(4, hits);
        android.content.SharedPreferences flag = a.getSharedPreferences("CheckVersionFlag", 0);
        // Clearing the flag makes the next unforced check due again, and stopping the server makes
        // it get no answer.
        flag.edit().clear().commit();
        server.stop(0);
        assertFalse(check(a, false));
        assertFalse(flag.contains("hasChecked")); // no answer: the day's check is still to come
    }

    @Test
    public void licenceCheck() throws Exception {
        // The path /ulaw gets "no" from the server, and the app shows its refusal.
        AppConfig.LAW_URL = u + "law";
        MainActivity a = launchPastWelcome();
        AlertDialog d = next(null);
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(a.getString(R.string.law_refused_message), shadowOf(d).getMessage().toString());
        assertEquals(a.getString(R.string.law_verify_again), d.getButton(-2).getText().toString());
        d.getButton(-2).performClick(); // verifies again
        d = next(d);
        // One request at launch and one for the retry.
        assertEquals(2, hits);

        android.content.SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("app.web.MainActivity", 0);
        // A long-past expiry in MainActivity's preferences makes the next launch show a
        // non-cancelable dialog.
        p.edit().putString("", "1 Jan 2000 00:00:00 GMT").commit();
        launchPastWelcome();
        AlertDialog e = next(d); // expired, and no verification
        assertFalse(shadowOf(e).isCancelable());
        // Waiting 300 ms and idling proves no further dialog follows the expired one.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertSame(e, ShadowAlertDialog.getLatestAlertDialog());
        // With an expiry far ahead the launch shows a long toast and still verifies, getting
        // another refusal.
        p.edit().putString("", "1 Jan 2999 00:00:00 GMT").commit();
        launchPastWelcome();
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        next(e); // verified, refused
    }
}
