/*
 * One click listener serves several dialogs, told apart by the mode given at construction: storage
 * prompts (0 opens the all-files access setting, 2 asks for write access), plain closing buttons
 * (1 and 5), the file-source menu (3) and the exit question (4). In the file menu the item index
 * picks the camera or the document picker, whose results come back to the activity under request
 * codes 11 and 10000.
 */
package app.browser;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.permission.PermissionHelper;
import app.web.MainActivity;

/** The storage prompts' buttons, the file-source menu's items and the exit question's buttons. */
public final class ImageMenuListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int mode;

    public ImageMenuListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity a = this.activity;
        switch (this.mode) {
            case 0:
                // Android 11+: the all-files access setting for this app
                a.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + a.getPackageName())));
                return;
            case 1:
            case 5:
                dialog.dismiss();
                return;
            case 2:
                PermissionHelper.requestPermissions(a,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
                return;
            case 3:
                chooseFileSource(a, which);
                // Unlike cancel, dismiss does not fire the menu's cancel listener, so the page's
                // pending file request stays open for the activity's result.
                dialog.dismiss();
                return;
            case 4:
                a.finish();
                // After the activity is asked to finish, System.exit ends the process.
                System.exit(0);
                return;
        }
    }

    private static void chooseFileSource(MainActivity a, int which) {
        try {
            switch (which) {
                case 0: {
                    // the camera writes the photo into a new media store entry
                    a.cameraImageUri = a.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, a.cameraImageUri);
                    a.startActivityForResult(intent, 11);
                    return;
                }
                case 1: {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    // Several files may be picked at once; CATEGORY_OPENABLE lists only files that
                    // can be opened as streams.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    a.startActivityForResult(intent, 10000);
                    return;
                }
                default:
                    // Any other index answers the page with nothing.
                    a.cancelFileCallbacks();
            }
        } catch (RuntimeException e) {
            // no app for the request, or the system refused it: answer the page with nothing
            a.cancelFileCallbacks();
        }
    }
}
