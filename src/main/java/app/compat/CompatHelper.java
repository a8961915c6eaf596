/*
 * Static wrappers around two platform calls: setting a layout builder's text direction and
 * requesting runtime permissions from the main activity.
 */
package app.compat;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import app.web.MainActivity;

public abstract class CompatHelper {
    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }

    public static void requestPermissions(MainActivity mainActivity, String[] permissions) {
        // Results reach the activity's permission callback with request code 100.
        mainActivity.requestPermissions(permissions, 100);
    }
}
