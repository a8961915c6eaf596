package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ActivityHelper {

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Readies the activity for a menu dialog: the keyboard goes away. */
    public static void prepareDialog(Activity activity) {
        hideSoftInput(activity);
    }

    /** Decodes base64 data into the file at path; bad data throws IllegalArgumentException. */
    public static void writeBase64ToFile(String data, String path) throws IOException {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
