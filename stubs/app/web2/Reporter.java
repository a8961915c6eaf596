// A plain stand-in for the X5 browser engine SDK's statistics reporter (the X5 renderer is not rebuilt):
// it keeps reports in a list; flush appends them to a log file in the app's own folder and clears the list.
package app.web2;

import android.content.Context;
import android.util.Log;

import app.core.AppLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Reporter {

    private static Reporter instance;

    public final Context context;
    public final List<ReportItem> reports = new ArrayList<>();

    public Reporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Reporter get(Context context) {
        if (instance == null) {
            instance = new Reporter(context);
        }
        return instance;
    }

    /** Queues an item under the given code. */
    public static void dispatch(Reporter reporter, int code, ReportItem item) {
        synchronized (reporter.reports) {
            reporter.reports.add(code == item.code ? item : new ReportItem(code, item.details));
        }
    }

    public void report(int code, String details) {
        dispatch(this, code, new ReportItem(code, details));
    }

    public void reportError(int code, Throwable error) {
        report(code, Log.getStackTraceString(error));
    }

    /** Appends the queued reports to the log file and clears them. */
    public void flush() {
        synchronized (reports) {
            if (reports.isEmpty()) {
                return;
            }
            File file = new File(context.getDir("reports", Context.MODE_PRIVATE), "reports.log");
            try (Writer writer = new FileWriter(file, true)) {
                for (ReportItem item : reports) {
                    writer.write(item.time + "\t" + item.code + "\t" + item.details + "\n");
                }
                reports.clear();
            } catch (IOException e) {
                AppLogger.logError(e);
            }
        }
    }
}
