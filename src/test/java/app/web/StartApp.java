/*
 * Launches the app past the welcome screen and prints the tree of visible views, each with its
 * resource name, class and any text, then the address the web view last loaded. print walks
 * depth-first, indenting two spaces per level.
 */
package app.web;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the app past the agreement and prints the site screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void printSiteScreen() {
        MainActivity activity = LaunchTest.launchPastWelcome();
        print(activity.getWindow().getDecorView(), "");
        System.out.println("web view loaded: " + shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print as "-".
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
