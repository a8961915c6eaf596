// A plain stand-in for the X5 browser engine SDK's value callback (the X5 renderer is not rebuilt):
// the file-chooser callback that takes the chosen files' addresses.
package app.web2;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface ValueCallback2 extends FilePathCallback, ValueCallback<Uri[]> {
}
