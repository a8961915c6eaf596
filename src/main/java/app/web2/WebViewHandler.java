/*
 * Handler that sends each message to one of three jobs, chosen by the mode fixed at construction.
 * Mode 0 passes report items and flush requests to a Reporter target. Mode 1 runs update steps for
 * an UpdateManager target. Any other mode, including the 2 set by the MainActivity constructor,
 * builds and configures the activity's web view. The update run reads counters and state through
 * FileHelper, records negative progress codes in SettingsHolder, and holds UpdateManager's two
 * ReentrantLocks in a fixed order. It reports outcome codes through Reporter and AppState. Every
 * throwable from dispatch is rethrown unchanged, checked ones included, without a throws clause.
 */
package app.web2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import app.browser.BrowserViewClient;
import app.browser.DelayedTask;
import app.browser.DownloadStartListener;
import app.browser.LongClickListener;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.TimeSource;
import app.update.WebViewLongClickListener;
import app.util.Toaster;
import app.web.MainActivity;
import app.web.StringDecoder;
import app.web.widget.FileChooserWebView;
import app.web.view.BrowserView;
import app.web.view.X5WebView;
import app.webview.BrowserHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import kebm.evhv.R;

/**
 * Each instance is bound to one target object whose expected type depends on mode. A target of the
 * wrong type only fails, with ClassCastException, when the first message that casts it arrives.
 */
public final class WebViewHandler extends Handler
{
    /**
     * Picks the branch in handleMessage: 0 for reporting, 1 for update work, and any other value
     * for web view setup. It is final, so an instance never changes role.
     */
    public final int mode;
    /**
     * Cast on each message to Reporter, UpdateManager or MainActivity according to mode. No type
     * check is made before the cast.
     */
    public final Object target;

    /**
     * Messages run on the thread that owns the given looper. The caller picks that thread, so the
     * same class can serve update work and UI work.
     */
    public WebViewHandler(Object target, Looper looper, int mode)
    {
        super(looper);
        this.mode = mode;
        this.target = target;
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's looper, so this must be
     * built on a thread with a prepared looper. Mode 2 sends every message to setUpWebView, where
     * the target is cast to MainActivity.
     */
    public WebViewHandler(MainActivity activity)
    {
        super();
        this.mode = 2;
        this.target = activity;
    }

    /**
     * The cast to T is erased at run time, so the original throwable propagates as it is, checked
     * or not. The RuntimeException return type only lets callers write throw rethrow(e) so the
     * compiler treats the branch as ending. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable theThrowable) throws T
    {
        throw (T) theThrowable;
    }

    /**
     * Only what == 1 does work. For what == 0 nothing happens at all, not even the base handler
     * call. Any other value goes straight to super.handleMessage.
     */
    private void setUpWebView(Message message)
    {
        int what = message.what;
        if (what != 0)
        {
            if (what == 1)
            {
                MainActivity activity = (MainActivity) this.target;
                // The concrete class of the web view currently held by the activity picks the
                // branch. A FileChooserWebView selects the X5WebView path and anything else the
                // BrowserView path. Both paths then replace currentWebView with a view looked up
                // by id.
                boolean useX5 = activity.currentWebView instanceof FileChooserWebView;
                // Both directory names are resolved once here. Both branches then pass them to
                // getDir for the database and geolocation paths.
                String geolocationDir = StringDecoder.decode("");
                String databaseDir = StringDecoder.decode("");
                if (useX5)
                {
                    // PULL_TO_REFRESH picks which layout id is used. The view found there is
                    // stored as both currentWebView and xWebView, so the cast fails if that id
                    // holds a view of another type.
                    activity.xWebView = (X5WebView) (activity.currentWebView = activity.findViewById(AppConfig.PULL_TO_REFRESH ? R.id.webview2 : R.id.webview1));
                    // Fills the parent in both directions. The params object is new for each setup
                    // and is not shared with the other branch.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    activity.currentWebView.setLayoutParams(params);
                    // Long-click handling is installed only when it is not disabled in AppConfig.
                    // The DelayedTask is posted 2000 ms later on a Handler tied to this thread's
                    // looper. It gets the activity, that handler and the flag 0, where the
                    // BrowserView branch passes 1.
                    if (!AppConfig.longClickDisabled)
                    {
                        activity.currentWebView.setOnLongClickListener(new LongClickListener(0));
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedTask(activity, handler, 0), 2000L);
                    }
                    // This runs before activity.progressBar is read two calls later. Whatever it
                    // prepares is therefore in place when BrowserHost receives the field.
                    activity.setupProgressBar();
                    activity.xWebView.setWebViewPage(activity);
                    activity.xWebView.setDownloadListener(new DownloadStartListener(activity));
                    // The BrowserHost is not stored anywhere here. Only what its constructor does
                    // with the activity, view, progress bar and activity.activity has any effect.
                    new BrowserHost(activity, activity.xWebView, activity.progressBar, activity.activity);
                    activity.xWebView.setOnLongClickListener(new WebViewLongClickListener(activity, activity.xWebView, 0));
                    // The view client gets the flag 0 and the activity. The BrowserView branch
                    // builds it with the same arguments.
                    activity.xWebView.setWebViewClient(new BrowserViewClient(0, activity));
                    // Each option below is written straight to the wrapped WebSettings, one
                    // guarded block per option. The wrapper's own applyZoom, applyCompat,
                    // applyRendering, setDatabaseDir and applyStorage calls run without that
                    // guard, interleaved at fixed points. Keep new options inside a guard like the
                    // existing ones so a disposed wrapper stays untouched.
                    WebSettingsWrapper settings = activity.xWebView.getSettings();
                    // every setting is skipped once the wrapper is disposed or has no backing settings
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setAllowFileAccess(true);
                        }
                    }
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            // The layout algorithm comes from a string turned into an enum
                            // constant. valueOf throws IllegalArgumentException if the string
                            // names no LayoutAlgorithm constant. Nothing catches that here, so the
                            // rest of setup would stop and the error would leave handleMessage
                            // through rethrow.
                            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(androidx.activity.f_2.k(3)));
                        }
                    }
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            // Zoom support and built-in controls are both turned off. The
                            // wrapper's applyZoom then runs right after them and again after
                            // geolocation is set.
                            webSettings.setSupportZoom(false);
                        }
                    }
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setBuiltInZoomControls(false);
                        }
                    }
                    // Called between the zoom flags and the viewport flags. It runs whatever zoom
                    // handling the wrapper adds on top of the two direct writes above.
                    settings.applyZoom();
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setUseWideViewPort(true);
                        }
                    }
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setSupportMultipleWindows(false);
                        }
                    }
                    // The wrapper's compatibility step runs after multiple windows are turned off
                    // and before DOM storage is turned on.
                    settings.applyCompat();
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setDomStorageEnabled(true);
                        }
                    }
                    // Only the JavaScript switch is wrapped in try/catch. A throwable from it is
                    // printed and setup goes on with geolocation and the remaining settings, so
                    // the page can load without JavaScript.
                    try
                    {
                        if (!settings.disposed)
                        {
                            WebSettings webSettings = settings.webSettings;
                            if (webSettings != null)
                            {
                                webSettings.setJavaScriptEnabled(true);
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setGeolocationEnabled(true);
                        }
                    }
                    // The second applyZoom call comes after JavaScript and geolocation are set. It
                    // is followed again by the wide viewport and overview mode flags.
                    settings.applyZoom();
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setUseWideViewPort(true);
                        }
                    }
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setLoadWithOverviewMode(true);
                        }
                    }
                    // Rendering options from the wrapper are applied before any storage paths are
                    // set.
                    settings.applyRendering();
                    // The wrapper receives one database directory through setDatabaseDir. The raw
                    // settings receive a second path, built from databaseDir, through the
                    // reflective call below.
                    settings.setDatabaseDir(activity.getDir(StringDecoder.decode(""), Context.MODE_PRIVATE).getPath());
                    // getDir with MODE_PRIVATE creates the app-private directory if it is missing
                    // and returns it. The path therefore exists before it is handed to the
                    // settings.
                    String databasePath = activity.getDir(databaseDir, Context.MODE_PRIVATE).getPath();
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            // the database path is set through reflection
                            Class[] types = {String.class};
                            Object[] values = {databasePath};
                            // invokeMethod is given the target WebSettings, the one-String
                            // parameter signature and the path. The method name is looked up at
                            // run time, not bound at compile time.
                            Toaster.invokeMethod(webSettings, StringDecoder.decode(""), types, values);
                        }
                    }
                    // The geolocation database also lives in an app-private directory from getDir.
                    // The BrowserView branch builds this path the same way.
                    String geolocationPath = activity.getDir(geolocationDir, Context.MODE_PRIVATE).getPath();
                    if (!settings.disposed)
                    {
                        WebSettings webSettings = settings.webSettings;
                        if (webSettings != null)
                        {
                            webSettings.setGeolocationDatabasePath(geolocationPath);
                        }
                    }
                    // Storage setup from the wrapper is the last settings step. It runs after both
                    // database paths are in place.
                    settings.applyStorage();
                    // When the welcome screen is off, the site is shown at once. This happens only
                    // after every setting above, so the first load already uses them.
                    if (!AppConfig.SHOW_WELCOME)
                    {
                        activity.showWebsite();
                    }
                    // WebEngine is set up with the activity only after the view is configured.
                    // getX5WebViewExtension is called only on a non-null xWebView, and its result
                    // is discarded.
                    WebEngine.init(activity);
                    ExtendedWebView extensionView = activity.xWebView;
                    if (extensionView != null)
                    {
                        extensionView.getX5WebViewExtension();
                    }
                    // getInstance is called only for its effect, before onWebViewCreated. The
                    // BrowserView branch instead checks WebEngine.instance under the class lock.
                    WebEngine.getInstance();
                    WebEngine.onWebViewCreated();
                }
                else
                {
                    // PULL_TO_REFRESH again picks the id. The found view becomes both
                    // currentWebView and systemWebView, and the cast fails if the id holds a view
                    // of another type.
                    activity.systemWebView = (BrowserView) (activity.currentWebView = activity.findViewById(AppConfig.PULL_TO_REFRESH ? R.id.webview21 : R.id.webview11));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    activity.systemWebView.setLayoutParams(params);
                    if (!AppConfig.longClickDisabled)
                    {
                        // Same long-click setup as the X5WebView branch, with flag 1 given to both
                        // the listener and the delayed task. The delay is also 2000 ms.
                        activity.systemWebView.setOnLongClickListener(new LongClickListener(1));
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedTask(activity, handler, 1), 2000L);
                    }
                    activity.setupProgressBar();
                    activity.systemWebView.setWebViewPage(activity);
                    activity.systemWebView.setDownloadListener(new DownloadStartListener(activity));
                    new BrowserHost(activity, activity.systemWebView, activity.progressBar, activity.activity);
                    activity.systemWebView.setOnLongClickListener(new WebViewLongClickListener(activity, activity.systemWebView, 1));
                    activity.systemWebView.setWebViewClient(new BrowserViewClient(0, activity));
                    // Plain WebSettings are written directly with no disposal checks.
                    // NARROW_COLUMNS is fixed here, while the X5WebView branch derives its
                    // algorithm at run time. Zoom display controls are turned off twice.
                    WebSettings settings = activity.systemWebView.getSettings();
                    settings.setAllowFileAccess(true);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setSupportMultipleWindows(false);
                    settings.setDomStorageEnabled(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setGeolocationEnabled(true);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    // Both paths point into app-private directories made by getDir with
                    // MODE_PRIVATE, from the names resolved at the top of the method.
                    settings.setDatabasePath(activity.getDir(databaseDir, Context.MODE_PRIVATE).getPath());
                    settings.setGeolocationDatabasePath(activity.getDir(geolocationDir, Context.MODE_PRIVATE).getPath());
                    // Plugins load only on demand. The X5WebView branch sets no plugin state.
                    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    if (!AppConfig.SHOW_WELCOME)
                    {
                        activity.showWebsite();
                    }
                    WebEngine.init(activity);
                    // This branch never assigns xWebView. It is non-null here only if it was set
                    // before this message, for example by an earlier X5WebView setup.
                    ExtendedWebView x5View = activity.xWebView;
                    if (x5View != null)
                    {
                        x5View.getX5WebViewExtension();
                    }
                    // The check holds WebEngine.class as its monitor, the same lock any
                    // synchronized static method of WebEngine takes. With no instance, setup stops
                    // with IllegalStateException before onWebViewCreated. That error then leaves
                    // handleMessage through rethrow.
                    synchronized (WebEngine.class)
                    {
                        if (WebEngine.instance == null)
                        {
                            throw new IllegalStateException(StringDecoder.decode(""));
                        }
                    }
                    WebEngine.onWebViewCreated();
                }
            }
            // Reached for every non-zero what: after setup when what == 1, and directly for any
            // other value.
            super.handleMessage(message);
        }
    }

    /**
     * The whole dispatch sits in one try, so any throwable escapes through rethrow unchanged.
     * Nothing is swallowed at this level; only the inner catches below handle errors.
     */
    @Override
    public final void handleMessage(Message message)
    {
        try
        {
            switch (this.mode)
            {
                // Reporting mode. Only two message codes mean anything here and every other what
                // is ignored.
                case 0:
                {
                    int what = message.what;
                    Object target = this.target;
                    // Code 600 carries a ReportItem in obj and a number in arg1, both handed to
                    // Reporter.dispatch with the target. If obj is not a ReportItem, including
                    // null, the message is dropped silently. Code 601 asks the target to flush.
                    if (what == 600)
                    {
                        Object obj = message.obj;
                        if (obj instanceof ReportItem)
                        {
                            // Exceptions from dispatch are printed and swallowed, so one bad
                            // report does not reach the looper. Errors still propagate through the
                            // outer rethrow.
                            try
                            {
                                ReportItem item = (ReportItem) obj;
                                Reporter.dispatch((Reporter) target, message.arg1, item);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else if (what == 601)
                    {
                        ((Reporter) target).flush();
                    }
                    return;
                }
                // Update mode. Message codes 1 to 4 select the update step; other codes are
                // ignored.
                case 1:
                {
                    switch (message.what)
                    {
                        // Full update run. obj must be an Object[] of {Context, String apkPath,
                        // Integer version}, and apkPath may be null. A wrong element type fails
                        // with ClassCastException, and a null version fails with
                        // NullPointerException on unboxing.
                        case 1:
                        {
                            AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                            Object[] args = (Object[]) message.obj;
                            UpdateManager manager = (UpdateManager) this.target;
                            Context context = (Context) args[0];
                            String apkPath = (String) args[1];
                            int version = (Integer) args[2];
                            // These labels are resolved once and used later as prefixes for log
                            // lines inside the locked section.
                            String errorPrefix = StringDecoder.decode("");
                            String commitErrorPrefix = StringDecoder.decode("");
                            String pathPrefix = StringDecoder.decode("");
                            String installedPrefix = StringDecoder.decode("");
                            String stateLabel = StringDecoder.decode("");
                            String coreVersionLabel = StringDecoder.decode("");
                            String statusLabel = StringDecoder.decode("");
                            String newVersionLabel = StringDecoder.decode("");
                            String secondCountLabel = StringDecoder.decode("");
                            String firstCountLabel = StringDecoder.decode("");
                            // SettingsHolder.record is called with a distinct negative code at
                            // each milestone of the run. Examples: -501 on entry, -507 after
                            // taking the check lock, -549 before install and -516 after a
                            // successful install.
                            SettingsHolder.get(context).record(-501);
                            int status;
                            // If an update is already busy, the run records -502 and skips
                            // everything else. It then reports -502 through AppState.onResult at
                            // the end.
                            if (UpdateManager.isBusy(context))
                            {
                                AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                status = -502;
                                SettingsHolder.get(context).record(status);
                            }
                            else
                            {
                                // Before any decision, the path, version, process name, process id
                                // and thread name are logged.
                                AppLogger.info(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(apkPath).toString());
                                AppLogger.info(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(version).toString());
                                AppLogger.info(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(context.getApplicationInfo().processName).toString());
                                AppLogger.info(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(android.os.Process.myPid()).toString());
                                AppLogger.info(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(Thread.currentThread().getName()).toString());
                                // The stored int is the version written by the preference commit
                                // after a successful install. The default is -1. A match means
                                // this version was already handled and leads to -503. Example:
                                // stored 5 and incoming 5 stops with -503; incoming 6 goes on.
                                if (context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getInt(StringDecoder.decode(""), -1) != version)
                                {
                                    // On an unsupported environment the run records -504, reports
                                    // 210 with the current time and the holder's timestamp, and
                                    // logs the same text. It then calls onResult(210) and returns
                                    // before any lock is taken.
                                    if (!AppConfig.isSupported(context))
                                    {
                                        long now = TimeSource.current();
                                        long timestamp = SettingsHolder.get(context).getTimestamp();
                                        SettingsHolder.get(context).record(-504);
                                        String details = new StringBuilder(StringDecoder.decode(""))
                                                .append(now)
                                                .append(StringDecoder.decode(""))
                                                .append(timestamp).toString();
                                        Reporter.get(context).report(210, details);
                                        AppLogger.info(StringDecoder.decode(""), details);
                                        AppState.instance.onResult(210);
                                        return;
                                    }
                                    // When canUpdate is false, this block is skipped and the run
                                    // records -505. It then reports -505 through the final
                                    // onResult.
                                    if (manager.canUpdate(context))
                                    {
                                        ReentrantLock checkLock = UpdateManager.checkLock;
                                        // tryLock does not wait. If another thread holds
                                        // checkLock, the run records -519, calls finishRun and
                                        // returns without reaching the final onResult.
                                        boolean locked = checkLock.tryLock();
                                        AppLogger.info(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(locked).toString());
                                        SettingsHolder holder = SettingsHolder.get(context);
                                        if (locked)
                                        {
                                            holder.record(-507);
                                            // installLock is taken with a blocking lock() only
                                            // after checkLock is held. Any other code that takes
                                            // both locks must use the same order to avoid
                                            // deadlock.
                                            ReentrantLock installLock = UpdateManager.installLock;
                                            installLock.lock();
                                            // Every exit from this try, normal or thrown, releases
                                            // installLock and then checkLock and calls finishRun.
                                            // The thrown path does this inside the catch and then
                                            // rethrows the throwable.
                                            try
                                            {
                                                // leaving this block releases both locks and finishes the run
                                                update:
                                                {
                                                    // Two stored counts are compared with the incoming
                                                    // version. If either is positive and smaller, the
                                                    // install state is reset. Example: firstCount 0,
                                                    // secondCount 40 and version 41 lead to a reset;
                                                    // version 40 does not. A count of 0 or less never
                                                    // causes a reset.
                                                    int firstCount = FileHelper.get(context).readCount(StringDecoder.decode(""));
                                                    int secondCount = FileHelper.get(context).readCount(StringDecoder.decode(""));
                                                    AppLogger.info(StringDecoder.decode(""), new StringBuilder(firstCountLabel).append(firstCount).toString());
                                                    AppLogger.info(StringDecoder.decode(""), new StringBuilder(secondCountLabel).append(secondCount).toString());
                                                    AppLogger.info(StringDecoder.decode(""), new StringBuilder(newVersionLabel).append(version).toString());
                                                    if (secondCount > 0 && version > secondCount || firstCount > 0 && version > firstCount)
                                                    {
                                                        UpdateManager.resetInstall(context);
                                                    }
                                                    // The stored state and the installed core version
                                                    // choose the path. State 0 or 1 resumes with attempt
                                                    // counting. State 3, with a known core version (>=
                                                    // 0) and either a larger incoming version or version
                                                    // 88888888, resets and restarts at -1 without
                                                    // counting. Any other state goes on without
                                                    // counting.
                                                    int state = FileHelper.get(context).readInt(StringDecoder.decode(""));
                                                    int coreVersion = UpdateManager.getVersionCode(context);
                                                    AppLogger.info(StringDecoder.decode(""), new StringBuilder(statusLabel).append(state).toString());
                                                    AppLogger.info(StringDecoder.decode(""), new StringBuilder(coreVersionLabel).append(coreVersion).toString());
                                                    boolean countAttempts;
                                                    if (state >= 0 && state < 2)
                                                    {
                                                        AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                        countAttempts = true;
                                                    }
                                                    else if (state == 3 && coreVersion >= 0
                                                            && (version > coreVersion || version == 88888888))
                                                    {
                                                        UpdateManager.resetInstall(context);
                                                        AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                        countAttempts = false;
                                                        state = -1;
                                                    }
                                                    else
                                                    {
                                                        countAttempts = false;
                                                    }
                                                    SettingsHolder.get(context).record(-508);
                                                    AppLogger.info(StringDecoder.decode(""), new StringBuilder(stateLabel).append(state).toString());
                                                    int versionCode;
                                                    // A state below 1, including the reset value -1,
                                                    // runs the preparation phase: find the APK path,
                                                    // read its version code, verify it and ask for
                                                    // acceptance. The phase ends by storing status 1 for
                                                    // that version code.
                                                    if (state < 1)
                                                    {
                                                        AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                        SettingsHolder.get(context).record(-509);
                                                        // Preparation attempts are capped. More than 10
                                                        // stored attempts reports 201, cleans up, records
                                                        // -510 and ends the run. Otherwise the count is
                                                        // raised by one before any work, so a run that dies
                                                        // partway still counts as an attempt.
                                                        if (countAttempts)
                                                        {
                                                            int attempts = FileHelper.get(context).readCount(StringDecoder.decode(""));
                                                            if (attempts > 10)
                                                            {
                                                                Reporter.get(context).report(201, StringDecoder.decode(""));
                                                                UpdateManager.cleanUpInstall(context);
                                                                SettingsHolder.get(context).record(-510);
                                                                break update;
                                                            }
                                                            FileHelper.get(context).writeInt(attempts + 1, StringDecoder.decode(""));
                                                        }
                                                        File dataDir = null;
                                                        String path;
                                                        // With no apkPath, the path comes from stored
                                                        // properties. Missing properties or a missing key
                                                        // both give a null path, which reports 202, records
                                                        // -511 and ends the run.
                                                        if (apkPath == null)
                                                        {
                                                            Properties properties = FileHelper.get(context).loadProperties();
                                                            if (properties != null)
                                                            {
                                                                String key = StringDecoder.decode("");
                                                                if (properties.getProperty(key) != null)
                                                                {
                                                                    path = properties.getProperty(key);
                                                                }
                                                                else
                                                                {
                                                                    path = null;
                                                                }
                                                            }
                                                            else
                                                            {
                                                                path = null;
                                                            }
                                                            if (path == null)
                                                            {
                                                                Reporter.get(context).report(202, StringDecoder.decode(""));
                                                                SettingsHolder.get(context).record(-511);
                                                                break update;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            path = apkPath;
                                                        }
                                                        AppLogger.info(StringDecoder.decode(""), pathPrefix.concat(path));
                                                        // Reading the archive with flags 0 gives its
                                                        // versionCode. If the archive cannot be parsed the
                                                        // result is null, which is treated as version code
                                                        // 0. That reports 203 and ends the run.
                                                        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
                                                        if (packageArchiveInfo != null)
                                                        {
                                                            versionCode = packageArchiveInfo.versionCode;
                                                        }
                                                        else
                                                        {
                                                            versionCode = 0;
                                                        }
                                                        if (versionCode == 0)
                                                        {
                                                            SettingsHolder.get(context).record(-512);
                                                            Reporter.get(context).report(203, StringDecoder.decode(""));
                                                            break update;
                                                        }
                                                        // The chosen path, and status 0 for this version
                                                        // code, are saved before verification starts. A
                                                        // failure from here on still leaves them stored.
                                                        FileHelper.get(context).writeString(StringDecoder.decode(""), path);
                                                        FileHelper.get(context).setVersionStatus(versionCode, 0);
                                                        SettingsHolder.get(context).record(-548);
                                                        // A file that fails verification reports 207 and
                                                        // ends the run. The locks are still released and
                                                        // finishRun still runs on the way out.
                                                        if (!UpdateManager.verify(context, new File(path)))
                                                        {
                                                            Reporter.get(context).report(207, StringDecoder.decode(""));
                                                            break update;
                                                        }
                                                        // A second cap applies to verification passes. More
                                                        // than 5 reports 223, records -553 and cleans up. It
                                                        // also tries to delete two files in the core
                                                        // directory and sets two boolean flags in
                                                        // SettingsHolder, saved at once. At 5 or fewer the
                                                        // count is raised by one.
                                                        if (countAttempts)
                                                        {
                                                            int verifyAttempts = FileHelper.get(context).readInt(StringDecoder.decode(""));
                                                            if (verifyAttempts > 5)
                                                            {
                                                                Reporter.get(context).report(223, StringDecoder.decode(""));
                                                                SettingsHolder.get(context).record(-553);
                                                                UpdateManager.cleanUpInstall(context);
                                                                // Deleting the two files from the core directory
                                                                // runs in its own try, so an exception there does
                                                                // not stop the flags from being set and saved below.
                                                                try
                                                                {
                                                                    UpdateManager.getInstance();
                                                                    File coreDir = UpdateManager.getCoreDir(context);
                                                                    new File(coreDir, StringDecoder.decode("")).delete();
                                                                    new File(coreDir, StringDecoder.decode("")).delete();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                    // removing the files is best effort
                                                                }
                                                                // Both flags go into the shared values map first. A
                                                                // single save call then persists them together.
                                                                SettingsHolder.get(context).values.put(StringDecoder.decode(""), Boolean.TRUE);
                                                                SettingsHolder.get(context).values.put(StringDecoder.decode(""), Boolean.TRUE);
                                                                SettingsHolder.get(context).save();
                                                                break update;
                                                            }
                                                            FileHelper.get(context).writeInt(verifyAttempts + 1, StringDecoder.decode(""));
                                                        }
                                                        AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                        SettingsHolder current;
                                                        // The shared current holder is read under the
                                                        // SettingsHolder class monitor, so this sees the
                                                        // reference last published under that lock.
                                                        synchronized (SettingsHolder.class)
                                                        {
                                                            current = SettingsHolder.current;
                                                        }
                                                        // The saved int, default 0, is passed on in the
                                                        // acceptance bundle below.
                                                        int savedValue = current.prefs.getInt(StringDecoder.decode(""), 0);
                                                        // The acceptance check runs only when an installed
                                                        // core version is non-zero and a property lookup
                                                        // returns Boolean true. In every other case, a
                                                        // non-Boolean or null answer included, the run goes
                                                        // straight to storing status 1.
                                                        if (UpdateManager.getVersionCode(context) != 0)
                                                        {
                                                            Object value = AppState.getValueOfProperty(context, StringDecoder.decode(""), null);
                                                            boolean supported;
                                                            if (value != null && value instanceof Boolean)
                                                            {
                                                                supported = (Boolean) value;
                                                            }
                                                            else
                                                            {
                                                                supported = false;
                                                            }
                                                            if (supported)
                                                            {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt(StringDecoder.decode(""), savedValue);
                                                                String dirKey;
                                                                String absolutePath;
                                                                // The directory sent in the bundle depends on the
                                                                // external storage check. It is either a
                                                                // subdirectory of AppState's data directory, created
                                                                // if missing, or the install directory for index 0.
                                                                // The key under which it is stored changes with the
                                                                // choice.
                                                                if (UpdateXActivityManager.checkExternalStorage(context))
                                                                {
                                                                    dirKey = StringDecoder.decode("");
                                                                    File baseDir = AppState.getDataDir(context);
                                                                    File subDir = new File(baseDir, StringDecoder.decode(""));
                                                                    if (subDir.isDirectory() || subDir.mkdir())
                                                                    {
                                                                        dataDir = subDir;
                                                                    }
                                                                    absolutePath = dataDir.getAbsolutePath();
                                                                }
                                                                else
                                                                {
                                                                    dirKey = StringDecoder.decode("");
                                                                    absolutePath = UpdateManager.getInstallDir(context, 0).getAbsolutePath();
                                                                }
                                                                bundle.putString(dirKey, absolutePath);
                                                                // The lookup's answer decides acceptance. Boolean
                                                                // true or any Bundle accepts. Boolean false or null
                                                                // reports 222 and rejects. A Throwable is logged
                                                                // with its stack trace, reported through reportError
                                                                // with 222, and rejects. Any other object rejects
                                                                // without a report.
                                                                Object result = AppState.getValueOfProperty(context, StringDecoder.decode(""), bundle);
                                                                boolean accepted;
                                                                if (result != null)
                                                                {
                                                                    if (result instanceof Boolean)
                                                                    {
                                                                        if (!(Boolean) result)
                                                                        {
                                                                            AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                                            Reporter.get(context).report(222, StringDecoder.decode(""));
                                                                            accepted = false;
                                                                        }
                                                                        else
                                                                        {
                                                                            AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                                            accepted = true;
                                                                        }
                                                                    }
                                                                    else if (!(result instanceof Bundle))
                                                                    {
                                                                        if (result instanceof Throwable)
                                                                        {
                                                                            AppLogger.info(StringDecoder.decode(""), new StringBuilder(errorPrefix)
                                                                                    .append(Log.getStackTraceString((Throwable) result))
                                                                                    .toString());
                                                                            Reporter.get(context).reportError(222, (Throwable) result);
                                                                        }
                                                                        accepted = false;
                                                                    }
                                                                    else
                                                                    {
                                                                        accepted = true;
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                                    Reporter.get(context).report(222, StringDecoder.decode(""));
                                                                    accepted = false;
                                                                }
                                                                // A rejected answer ends the run before status 1 is
                                                                // stored. The version stays at status 0 from the
                                                                // earlier write.
                                                                if (!accepted)
                                                                {
                                                                    break update;
                                                                }
                                                            }
                                                        }
                                                        AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                        // Status 1 marks the version as prepared. The
                                                        // install phase below then stores status 2 for the
                                                        // same versionCode.
                                                        FileHelper.get(context).setVersionStatus(versionCode, 1);
                                                    }
                                                    else
                                                    {
                                                        // A state of 1 or more skips preparation.
                                                        // versionCode stays 0 here, and that 0 is what gets
                                                        // stored with status 2 after install.
                                                        versionCode = 0;
                                                    }
                                                    // State below 2 installs. When counting is on, a
                                                    // stored attempt count above 10 reports 208, records
                                                    // -514, cleans up and ends the run. Otherwise it is
                                                    // raised by one first. Example: a count of 10
                                                    // becomes 11 and installs; a count of 11 stops.
                                                    if (state < 2)
                                                    {
                                                        if (countAttempts)
                                                        {
                                                            int attempts = FileHelper.get(context).readCount(StringDecoder.decode(""));
                                                            if (attempts <= 10)
                                                            {
                                                                FileHelper.get(context).writeInt(attempts + 1, StringDecoder.decode(""));
                                                            }
                                                            else
                                                            {
                                                                Reporter.get(context).report(208, StringDecoder.decode(""));
                                                                SettingsHolder.get(context).record(-514);
                                                                UpdateManager.cleanUpInstall(context);
                                                                break update;
                                                            }
                                                        }
                                                        SettingsHolder.get(context).record(-549);
                                                        // A false return from install records -515 and ends
                                                        // the run without storing status 2.
                                                        if (!manager.install(context))
                                                        {
                                                            SettingsHolder.get(context).record(-515);
                                                            break update;
                                                        }
                                                        FileHelper.get(context).setVersionStatus(versionCode, 2);
                                                        AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                                        AppLogger.info(StringDecoder.decode(""), new StringBuilder(installedPrefix).append(version).toString());
                                                        SettingsHolder.get(context).record(-516);
                                                        // These multi-process preferences get two ints reset
                                                        // to 0 and the installed version. The version is the
                                                        // value the check near the top compares against, so
                                                        // a repeat message for this version stops with -503.
                                                        SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS);
                                                        try
                                                        {
                                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                                            editor.putInt(StringDecoder.decode(""), 0);
                                                            editor.putInt(StringDecoder.decode(""), 0);
                                                            editor.putInt(StringDecoder.decode(""), version);
                                                            // commit writes synchronously and waits. A throwable
                                                            // here is logged and recorded as -518, but the
                                                            // install is still reported as done.
                                                            editor.commit();
                                                            SettingsHolder.get(context).record(-517);
                                                        }
                                                        catch (Throwable e)
                                                        {
                                                            AppLogger.warn(StringDecoder.decode(""), new StringBuilder(commitErrorPrefix)
                                                                    .append(Log.getStackTraceString(e))
                                                                    .toString());
                                                            SettingsHolder.get(context).record(-518);
                                                        }
                                                        // Only for version 88888888 is the source APK backed
                                                        // up through UpdateManager.backupApk.
                                                        if (version == 88888888)
                                                        {
                                                            UpdateManager.backupApk(apkPath, context);
                                                        }
                                                        Reporter reporter;
                                                        int code;
                                                        String note;
                                                        // Both branches report UpdateManager.getResultCode
                                                        // with a note. The source APK is deleted only when
                                                        // keepSourceFile is false and a path was given.
                                                        if (manager.keepSourceFile)
                                                        {
                                                            reporter = Reporter.get(context);
                                                            code = UpdateManager.getResultCode(context);
                                                            note = StringDecoder.decode("");
                                                        }
                                                        else
                                                        {
                                                            if (apkPath != null)
                                                            {
                                                                AppConfig.deleteFile(new File(apkPath), false, false);
                                                            }
                                                            reporter = Reporter.get(context);
                                                            code = UpdateManager.getResultCode(context);
                                                            note = StringDecoder.decode("");
                                                        }
                                                        reporter.report(code, note);
                                                    }
                                                    else if (state == 2)
                                                    {
                                                        if (apkPath != null)
                                                        {
                                                            AppConfig.deleteFile(new File(apkPath), false, false);
                                                        }
                                                        AppState.instance.onResult(200);
                                                    }
                                                }
                                            }
                                            catch (Throwable e)
                                            {
                                                try
                                                {
                                                    UpdateManager.installLock.unlock();
                                                    UpdateManager.checkLock.unlock();
                                                }
                                                catch (Exception e1)
                                                {
                                                    e1.printStackTrace();
                                                }
                                                try
                                                {
                                                    manager.finishRun();
                                                }
                                                catch (Exception e1)
                                                {
                                                    e1.printStackTrace();
                                                }
                                                throw e;
                                            }
                                            // The normal-exit release uses the same order as the
                                            // catch path: installLock, then checkLock, then
                                            // finishRun.
                                            try
                                            {
                                                installLock.unlock();
                                                checkLock.unlock();
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                            try
                                            {
                                                manager.finishRun();
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                        // Reached only when tryLock failed. Nothing was locked, so
                                        // only finishRun is needed before returning.
                                        holder.record(-519);
                                        manager.finishRun();
                                        return;
                                    }
                                    // canUpdate was false. The code is recorded, a line is logged,
                                    // and the final onResult reports -505.
                                    status = -505;
                                    SettingsHolder.get(context).record(status);
                                    AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                                }
                                else
                                {
                                    // The incoming version equals the stored one. A warning with
                                    // the version is logged and -503 is recorded.
                                    AppLogger.warn(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode(""))
                                            .append(version)
                                            .append(StringDecoder.decode(""))
                                            .toString());
                                    status = -503;
                                    SettingsHolder.get(context).record(status);
                                }
                            }
                            // The final outcome for paths that did not return early: -502 when
                            // busy, -503 when the version was already handled, or -505 when an
                            // update was not allowed.
                            AppState.instance.onResult(status);
                            break;
                        }
                        // obj is {Context, Context, Integer}. The work is handed to the static
                        // installFromContext together with this handler's UpdateManager target.
                        case 2:
                        {
                            AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                            Object[] args = (Object[]) message.obj;
                            UpdateManager.installFromContext((UpdateManager) this.target, (Context) args[0], (Context) args[1], (Integer) args[2]);
                            break;
                        }
                        // obj is {Context, Bundle}. The target UpdateManager installs from the
                        // bundle on this handler's thread.
                        case 3:
                        {
                            AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                            Object[] args = (Object[]) message.obj;
                            ((UpdateManager) this.target).installFromBundle((Context) args[0], (Bundle) args[1]);
                            break;
                        }
                        // obj is {Context, File, Integer version}. The file is verified while a
                        // file lock is held. If it passes, the install is marked complete and
                        // status 2 is stored for the given version.
                        case 4:
                        {
                            AppLogger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                            Object[] args = (Object[]) message.obj;
                            Context context = (Context) args[0];
                            File file = (File) args[1];
                            int version = (Integer) args[2];
                            FileOutputStream stream = AppConfig.openLockFile(context, StringDecoder.decode(""));
                            // A null lock means the lock was not obtained. The branch below then
                            // only logs and skips verification.
                            FileLock lock = AppConfig.tryLockFile(stream);
                            String tag = StringDecoder.decode("");
                            if (lock != null)
                            {
                                AppLogger.info(tag, StringDecoder.decode(""));
                                boolean verified = UpdateManager.verify(context, file);
                                AppLogger.info(tag, new StringBuilder(StringDecoder.decode("")).append(verified).toString());
                                if (verified)
                                {
                                    UpdateManager.getInstance();
                                    AppLogger.info(tag, StringDecoder.decode(""));
                                    UpdateManager.setInstallComplete(context, true);
                                    FileHelper.get(context).setVersionStatus(version, 2);
                                }
                            }
                            else
                            {
                                AppLogger.info(tag, StringDecoder.decode(""));
                            }
                            // releaseLock is called on both outcomes, with the stream opened
                            // above, including when the lock is null.
                            AppConfig.releaseLock(lock, stream);
                            // Unlike codes 1 to 3, this code also passes the message to the base
                            // handler.
                            super.handleMessage(message);
                            break;
                        }
                        // Unknown update codes are ignored.
                        default:
                            break;
                    }
                    return;
                }
                // Any mode other than 0 or 1 is treated as web view setup.
                default:
                    setUpWebView(message);
                    return;
            }
        }
        catch (Throwable undeclared)
        {
            // rethrow never returns. The throw keyword here only satisfies the compiler, while the
            // original throwable is what actually propagates.
            throw rethrow(undeclared);
        }
    }
}
