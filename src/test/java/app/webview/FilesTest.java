/*
 * Tests the file features reached from the web view: the upload chooser, downloads through the
 * listener and UrlTask, the page's JavaScript bridge and the long-press image menu. Each test
 * starts from a launched activity with an external storage dir added, and restore turns the static
 * DOWNLOAD_ENABLED and imageMenuEnabled flags back on. Work on other threads is waited for with
 * LaunchTest.await, mostly by watching the latest toast or the web view's last address.
 */
package app.webview;

import static app.web.LaunchTest.allFilesAccess;
import static app.web.LaunchTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import app.core.AppConfig;
import app.task.UrlTask;
import app.web.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import kebm.evhv.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    MainActivity a;
    WebView web;

    @Before
    public void start() throws Exception {
        // Adds an external storage directory so getExternalFilesDir has somewhere to point.
        ShadowEnvironment.addExternalDir("sdcard");
        a = LaunchTest.launchPastWelcome();
        web = a.systemWebView;
    }

    @After
    public void restore() {
        AppConfig.DOWNLOAD_ENABLED = AppConfig.imageMenuEnabled = true;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void upload() throws Exception {
        List<Uri[]> got = new ArrayList<>();
        Uri one = Uri.parse("content://1"), two = Uri.parse("content://2");
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("", one));
        clip.getClipData().addItem(new ClipData.Item(two));
        // Result data per started activity: none for the camera, a single URI, a two-item clip,
        // and none for the cancelled one.
        Intent[] answers = {null, new Intent().setData(one), clip, null};
        int[] items = {0, 1, 1, 1, 2}; // camera; files: one, a clip, cancelled; cancel; then the back key, a tap outside
        // Seven rounds: five menu choices, then the back key, then a touch outside; the list of
        // values below shows each round delivers one value to the callback.
        for (int i = 0; i < 7; i++) {
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    got.add(value);
                }
            }, null);
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            if (i < 5) shadowOf(menu).clickOnItem(items[i]);
            else if (i == 5) for (int act = 0; act < 2; act++) menu.dispatchKeyEvent(new KeyEvent(act, KeyEvent.KEYCODE_BACK));
            else menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            ShadowLooper.idleMainLooper();
            assertFalse(menu.isShowing());
            // Only the first four rounds start an activity; rounds 0 to 2 get RESULT_OK and round
            // 3 RESULT_CANCELED.
            if (i < 4) {
                ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
                // The camera must be told to write to cameraImageUri.
                if (i == 0) assertEquals(a.cameraImageUri, r.intent.getParcelableExtra("output"));
                shadowOf(a).receiveResult(r.intent, i < 3 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answers[i]);
            }
        }
        // The camera round yields cameraImageUri though its result carried no data; each way of
        // cancelling yields null.
        assertArrayEquals(new Object[] {new Uri[] {a.cameraImageUri}, new Uri[] {one}, new Uri[] {one, two},
                null, null, null, null}, got.toArray());
        // a content address the camera app may write to; no CAMERA permission that would make the camera refuse
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Uri.parse(a.cameraImageUri.toString().replaceAll("/\\d+$", "")));
        String[] asked = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
    }

    String label() {
        return a.mSingleDownloadInfoLabel.getText().toString();
    }

    @Test
    public void downloads() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Declares 20000 bytes but sends 10000 first; for /s.bin it then spins until hold
                // is released, so that download stays at half.
                ex.sendResponseHeaders(200, 20000);
                OutputStream out = ex.getResponseBody();
                out.write(new byte[10000]);
                out.flush();
                while (ex.getRequestURI().getPath().equals("/s.bin") && hold.getCount() > 0) Thread.yield();
                out.write(new byte[10000]);
                ex.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.zip";
        try {
            DownloadListener dl = shadowOf(web).getDownloadListener();
            AppConfig.DOWNLOAD_ENABLED = false;
            // With downloads off, the listener only shows the z_p0 toast.
            dl.onDownloadStart(url, null, null, null, 0);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return a.getString(R.string.z_p0).equals(toast());
                }
            });
            AppConfig.DOWNLOAD_ENABLED = true;
            dl.onDownloadStart(url, null, null, null, 0);
            // The web view is expected to load the address twice over, followed by the tr3_ toast.
            await(LaunchTest.loaded(web, url + url));
            assertEquals(a.getString(R.string.tr3_), toast());
            // past the header check, as handleUrlLoad posts it
            File dir = a.getExternalFilesDir("Download"), part = new File(dir, "s.bin");
            App.mainHandler.post(new UrlTask(a, a, url.replace("f.zip", "s.bin"), 4));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Two spaces then a two-digit percent from 10 to 99; the held transfer sits at
                    // 50.
                    return label().matches("s.bin  [1-9]\\d%");
                }
            });
            assertEquals(View.VISIBLE, a.downloadPanel.getVisibility());
            // After pausing, releasing the server's hold and waiting 400 ms must leave the label
            // unchanged.
            a.pauseButton.performClick();
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            String shown = label();
            hold.countDown();
            Thread.sleep(400);
            ShadowLooper.idleMainLooper();
            assertEquals(shown, label());
            // Cancel hides the panel at once, and the partial file is removed shortly after.
            a.cancelButton.performClick();
            assertEquals(View.GONE, a.downloadPanel.getVisibility());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return !part.exists();
                }
            });
            // A short pause so the cancelled task is done before the next download starts.
            Thread.sleep(200);

            // f.zip is not held, so it completes; the toast names the saved path and the file has
            // all 20000 bytes.
            App.mainHandler.post(new UrlTask(a, a, url, 4));
            File saved = new File(dir, "f.zip");
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return a.getString(R.string.fxwy, saved.getPath()).equals(toast());
                }
            });
            assertEquals(20000, saved.length());
        } finally {
            // Released here as well in case the test failed before, so the handler thread stops
            // spinning before the server stops.
            hold.countDown();
            server.stop(0);
        }
    }

    @Test
    public void pageBridge() throws Exception {
        WebAppInterface js = (WebAppInterface) shadowOf(web).getJavascriptInterface("android");
        // Saving to a relative folder is tried with all-files access granted.
        allFilesAccess(a, AppOpsManager.MODE_ALLOWED);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        String data = "data:image/png;base64,iVBORw==";
        // The saved file must hold the four bytes in png and be handed to the media scanner.
        js.down(data, "dir/pic.png");
        // The path is the toast text after the fxwy prefix; it is relative, so it resolves against
        // the working folder.
        String path = toast().substring(a.getString(R.string.fxwy, "").length()); // in the working folder
        File saved = new File(path).getAbsoluteFile();
        try {
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        } finally {
            saved.delete();
        }
        ShadowToast.reset();
        // Data that does not decode gives no toast and writes no file.
        js.down("data:image/png;base64,A", "bad.png");
        assertEquals("", toast());
        assertFalse(new File("bad.png").exists());

        js.openImage("http://127.0.0.1/cat.png");
        assertEquals("http://127.0.0.1/cat.png", shadowOf(web).getLastLoadedUrl());
        // getSource sets App.portraitVideo: "true" sets it, "yes" does not clear it, "false"
        // clears it.
        js.getSource("true");
        js.getSource("yes");
        assertTrue(App.portraitVideo);
        js.getSource("false");
        assertFalse(App.portraitVideo);
    }

    AlertDialog press(int type, String url, boolean handled) {
        // Fakes what lies under the finger, runs the web view's long-click listener and checks
        // whether it consumed the press.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        assertEquals(handled, shadowOf(web).getOnLongClickListener().onLongClick(web));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void imageMenu() throws Exception {
        String img = "http://127.0.0.1/i";
        // Without all-files access an image press (type 5) shows a pgtt dialog and is not
        // consumed.
        allFilesAccess(a, AppOpsManager.MODE_DEFAULT);
        assertEquals(a.getString(R.string.pgtt), shadowOf(press(5, img, false)).getTitle());
        allFilesAccess(a, AppOpsManager.MODE_ALLOWED);
        // Items 3 down to 0, each on a fresh menu; item 0 uses type 8, an image inside a link, and
        // the others type 5, a plain image, and every choice closes the menu.
        for (int item = 3; item >= 0; item--) {
            AlertDialog menu = press(item > 0 ? 5 : 8, img, true);
            shadowOf(menu).clickOnItem(item);
            assertFalse(menu.isShowing());
        }
        // One choice loads the image itself, and another later loads img twice over.
        assertEquals(img, shadowOf(web).getLastLoadedUrl());
        await(LaunchTest.loaded(web, img + img));
        // A data address saved through item 0 gives no toast.
        shadowOf(press(5, "data:image/png;base64,iVBO", true)).clickOnItem(0); // DownloadTask default
        assertEquals("", toast());

        // A plain link press (type 7) is not consumed; with the menu disabled an image press is
        // consumed but shows no new dialog.
        AlertDialog last = press(7, img, false);
        AppConfig.imageMenuEnabled = false;
        assertSame(last, press(5, img, true));
    }
}
