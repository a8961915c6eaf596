package app.web;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.update.PreferenceStore;

public class App extends Application {

    public static Handler mainHandler;
    public static int mainThreadId;
    /** Set while a page's video is full screen. */
    public static boolean videoFullscreen;
    /** Set by the page bridge; full-screen video then stays portrait. */
    public static boolean portraitVideo;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId = Process.myTid();
        PreferenceStore.load(this);
    }
}
