/*
 * Converts density-independent pixels to pixels, and asks the media scanner to index a saved file.
 */
package ui;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public abstract class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.75 gives 44 px; Math.round picks the nearest whole
        // pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Makes a saved file known to the media store. */
    public static void handleSavedFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
