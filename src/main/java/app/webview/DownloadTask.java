/*
 * Saves a data URL or bare base64 text sent from page JavaScript as a file on storage.
 * WebAppInterface.down queues the task on the UI thread with type 0. The task first checks and, if
 * needed, requests storage permissions. It then settles on a file name and strips the data-URL
 * header. Next it writes the decoded bytes and, when the name ends with the temporary suffix,
 * renames the file to the type detected from its content. Success, a missing extension and
 * failures are each reported with a toast. The default branch and case 0 run the same steps.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import app.web.MainActivity;
import app.web.StringDecoder;

import java.io.File;
import java.util.Random;

import kebm.evhv.R;

import app.util.Toaster;

import app.web2.FileHelper;
import app.permission.PermissionHelper;
import app.util.ActivityHelper;
import ui.ViewUtils;

public final class DownloadTask implements Runnable {
    /**
     * Selects the switch branch in run; both branches behave identically.
     */
    public final int actionType;
    public final Context context;
    public final String fileName;
    public final String dataUrl;

    public DownloadTask(Context context, String fileName, String dataUrl, int type) {
        this.actionType = type;
        this.context = context;
        // Only the last path segment is kept, so "a/b/x.png" becomes "x.png". A null name stays
        // null and later fails at fName.equals, which ends in the generic error toast.
        this.fileName = fileName != null ? new File(fileName).getName() : null;
        this.dataUrl = dataUrl;
    }

    @Override
    public void run() {
        // Labels, paths and permission names are all decoded from StringDecoder each time run
        // executes.
        String alphabet = StringDecoder.decode("");
        String namePrefix = StringDecoder.decode("");
        String savePathPrefix = StringDecoder.decode("");
        String outOfMemoryMessage = StringDecoder.decode("");
        String saveDirPath = StringDecoder.decode("");
        String noExtensionMessage = StringDecoder.decode("");
        String extraPermission = StringDecoder.decode("");
        String errorMessage = StringDecoder.decode("");
        String checkedPermission = StringDecoder.decode("");
        String tempSuffix = StringDecoder.decode("");
        switch (this.actionType) {
            default:
                try {
                    // The permission request is asynchronous, so on the first run the check below
                    // can still fail and the save is skipped.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        int perm = PermissionHelper.checkPermission(context, checkedPermission);
                        if (perm != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{
                                    extraPermission,
                                    checkedPermission
                            });
                        }
                    }
                    // Without storage permission the task leaves the switch without any toast.
                    if (!((MainActivity) context).checkStoragePermission()) break;

                    String fName = fileName;
                    String data = dataUrl;
                    // Leaving this labelled block early, or falling out of it, leads to the
                    // no-extension toast.
                    resolved: {
                        if (fName.equals("")) {
                            // build a random name with the extension of the data URL's MIME type
                            String mimeType = data.substring(0, data.indexOf(";"))
                                    .substring(data.indexOf(":") + 1);
                            // For "data:image/png;base64,AAAA" the text before ';' is
                            // "data:image/png" and the cut after ':' gives "image/png", so the
                            // extension is "png". An unknown MIME type gives null.
                            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (ext == null) break resolved;

                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // The index runs from 0 to 35, so alphabet needs at least 36
                                // characters; otherwise the thrown exception reaches the generic
                                // error catch.
                                randomPart.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fName = namePrefix + randomPart + "." + ext;
                        }
                        // A name without a dot skips the write and ends in the no-extension toast.
                        if (fName.contains(".")) {
                            if (data.contains(",")) {
                                try {
                                    // "data:image/png;base64,AAAA" becomes "AAAA", while text with
                                    // no comma is written as it stands. Copying a very large
                                    // payload can throw OutOfMemoryError, which catch Exception
                                    // would not handle, so it has its own catch.
                                    data = data.substring(data.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    Toaster.showToast(context, outOfMemoryMessage);
                                    return;
                                }
                            }
                            File dir = new File(saveDirPath);
                            if (!dir.exists()) dir.mkdirs();
                            String fullPath = savePathPrefix + fName;
                            ActivityHelper.writeBase64ToFile(data, fullPath);
                            // The suffix is replaced by the extension detected from the written
                            // bytes; the path is updated even though the result of renameTo is not
                            // checked.
                            if (fullPath.endsWith(tempSuffix)) {
                                String newPath = fullPath.replace(tempSuffix,
                                        "." + FileHelper.detectExtension(new File(fullPath)));
                                new File(fullPath).renameTo(new File(newPath));
                                fullPath = newPath;
                            }
                            Toaster.showToast(context, String.format(context.getString(R.string.fxwy), fullPath));
                            ViewUtils.handleSavedFile(context, new File(fullPath));
                            // Success leaves the switch here and skips the no-extension toast
                            // below.
                            break;
                        }
                    }
                    Toaster.showToast(context, noExtensionMessage);
                } catch (Exception e) {
                    Toaster.showToast(context, errorMessage);
                }
                break;
            // Used by WebAppInterface.down; runs the same steps as the default branch.
            case 0:
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        int perm = PermissionHelper.checkPermission(context, checkedPermission);
                        if (perm != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{
                                    extraPermission,
                                    checkedPermission
                            });
                        }
                    }
                    if (!((MainActivity) context).checkStoragePermission()) break;

                    String fName = fileName;
                    String data = dataUrl;
                    resolved: {
                        if (fName.equals("")) {
                            // build a random name with the extension of the data URL's MIME type
                            String mimeType = data.substring(0, data.indexOf(";"))
                                    .substring(data.indexOf(":") + 1);
                            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (ext == null) break resolved;

                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fName = namePrefix + randomPart + "." + ext;
                        }
                        if (fName.contains(".")) {
                            if (data.contains(",")) {
                                try {
                                    data = data.substring(data.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    Toaster.showToast(context, outOfMemoryMessage);
                                    return;
                                }
                            }
                            File dir = new File(saveDirPath);
                            if (!dir.exists()) dir.mkdirs();
                            String fullPath = savePathPrefix + fName;
                            ActivityHelper.writeBase64ToFile(data, fullPath);
                            if (fullPath.endsWith(tempSuffix)) {
                                String newPath = fullPath.replace(tempSuffix,
                                        "." + FileHelper.detectExtension(new File(fullPath)));
                                new File(fullPath).renameTo(new File(newPath));
                                fullPath = newPath;
                            }
                            Toaster.showToast(context, String.format(context.getString(R.string.fxwy), fullPath));
                            ViewUtils.handleSavedFile(context, new File(fullPath));
                            break;
                        }
                    }
                    Toaster.showToast(context, noExtensionMessage);
                } catch (Exception e) {
                    Toaster.showToast(context, errorMessage);
                }
                break;
        }
    }
}
