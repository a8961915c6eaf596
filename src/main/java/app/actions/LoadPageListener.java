/*
 * Downloads one URL into the app's external Download folder on a worker thread that a click
 * starts, copying in 8 KB chunks and posting progress text to the activity's download label
 * through runOnUiThread. Three static volatile flags are shared by every instance: running blocks
 * a second click until the current run ends, and pause() and cancel() set paused and cancelled,
 * which the copy loop checks between chunks. On cancel or error any partial file is deleted; on
 * success a toast names the path and the file goes to ViewUtils.handleSavedFile.
 */
package app.actions;

import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.URLUtil;

import app.util.Toaster;
import app.web.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kebm.evhv.R;

import ui.ViewUtils;

/**
 * The download panel's add button: downloads url into the app's Download folder on a background
 * thread, with its progress in mSingleDownloadInfoLabel. One download runs at a time;
 * pause() and cancel() act on it.
 */
public final class LoadPageListener implements View.OnClickListener, Runnable {

    /**
     * Set by onClick and cleared only in run's finally, so a failed run also frees the button.
     */
    private static volatile boolean running;
    private static volatile boolean paused;
    private static volatile boolean cancelled;

    public final MainActivity activity;
    public final String url;

    public LoadPageListener(MainActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
    }

    /** Holds the running download, or lets it go on. */
    public static void pause() {
        // A toggle, so a second call resumes; the loop checks it after each read, so a chunk
        // already read waits in the buffer until then.
        paused = !paused;
    }

    /** Stops the running download and deletes its partial file. */
    public static void cancel() {
        cancelled = true;
        // Clearing paused wakes a loop sleeping in its pause wait, which then sees cancelled and
        // breaks.
        paused = false;
    }

    @Override
    public final void onClick(View v) {
        if (running) {
            return;
        }
        running = true;
        paused = false;
        cancelled = false;
        // The flags are reset before the thread starts, so a cancel left over from the last
        // download does not stop this one.
        new Thread(this).start();
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        File file = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // An error status such as 404 becomes an IOException, so the catch block shows a
            // message built from "HTTP 404", and no file has been made yet.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            File dir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // The name is guessed from the URL, the Content-Disposition header and the content
            // type; a file of the same name is overwritten.
            file = new File(dir, URLUtil.guessFileName(this.url,
                    connection.getHeaderField("Content-Disposition"), connection.getContentType()));
            // -1 when the server sends no length; showProgress then shows bytes instead of a
            // percentage.
            long total = connection.getContentLengthLong();
            long done = 0;
            long shownAt = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    while (paused && !cancelled) {
                        Thread.sleep(100);
                    }
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    long now = SystemClock.uptimeMillis();
                    // Progress goes out at most once per 200 ms of uptime; shownAt starts at 0, so
                    // the first chunk is shown.
                    if (now - shownAt >= 200) {
                        shownAt = now;
                        showProgress(file, total, done);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A cancelled run ends without a message; the label keeps its last progress text.
            if (cancelled) {
                file.delete();
                return;
            }
            // One last update, since the throttle may have skipped the final chunks.
            showProgress(file, total, done);
            final File saved = file;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toaster.showToast(activity,
                            String.format(activity.getString(R.string.fxwy), saved.getPath()));
                    ViewUtils.handleSavedFile(activity, saved);
                }
            });
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            final String message = this.activity.getString(R.string.download_failed, e.getMessage());
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.mSingleDownloadInfoLabel.setText(message);
                    Toaster.showToast(activity, message);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            running = false;
        }
    }

    /** The percentage when the size is known, else the bytes so far. */
    private void showProgress(File file, long total, long done) {
        // Example: total 2,000,000 and done 500,000 give 500,000 * 100 / 2,000,000 = 25%, rounded
        // down; multiplying first, in long, keeps the precision.
        final String text = file.getName() + "  " + (total > 0 ? done * 100 / total + "%"
                : Formatter.formatShortFileSize(this.activity, done));
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mSingleDownloadInfoLabel.setText(text);
            }
        });
    }
}
