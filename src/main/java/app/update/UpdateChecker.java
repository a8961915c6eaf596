/*
 * Fetches an XML version document, records the check date and compares its VersionCode with the
 * installed version code. On a difference it shows a non-cancelable dialog on a looper it creates
 * for the current thread. The date stored in the CheckVersionFlag preferences limits unforced
 * checks, and UpdateDialogListener quits the looper when a button is pressed.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kebm.evhv.R;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Checks, at most once a day unless forced, an XML document at the given URL
 * and shows an update dialog when its version code differs from the installed one.
 */
public final class UpdateChecker implements Runnable {

    public final boolean forceCheck;
    public final Activity activity;
    public final String updateUrl;

    public UpdateChecker(Activity activity, String url, boolean force) {
        this.forceCheck = force;
        this.activity = activity;
        this.updateUrl = url;
    }

    @Override
    public final void run() {
        // Both dates are formatted with the default locale's date format, so equal strings mean a
        // read already succeeded today.
        if (!this.forceCheck &&
                this.activity.getSharedPreferences("CheckVersionFlag", Context.MODE_PRIVATE)
                        .getString("hasChecked", "")
                        .equals(DateFormat.getDateInstance().format(new Date(System.currentTimeMillis())))) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String response = "";

        try {
            InputStream inStream = new URL(this.updateUrl).openConnection().getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int count = inStream.read(buffer);
                if (count == -1) break;
                baos.write(buffer, 0, count);
            }
            inStream.close();

            // Bytes are turned into text with the platform default charset.
            response = baos.toString();
            // Drop a leading byte order mark.
            if (response.startsWith("\ufeff")) {
                response = response.substring(1);
            }
            // An answer was read: no more unforced checks today.
            String today = DateFormat.getDateInstance().format(new Date(System.currentTimeMillis()));
            // Written only after a full read. On a network error the flag stays unchanged and
            // response stays empty, so nothing further happens.
            this.activity.getSharedPreferences("CheckVersionFlag", Context.MODE_PRIVATE).edit()
                    .putString("hasChecked", today).apply();
        } catch (Exception e) {
        }

        if (response.contains("VersionCode")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                // The document comes from the network: refuse document type declarations where supported.
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(response));
                Document doc = docBuilder.parse(is);
                // A missing tag makes item(0) return null, so the call throws and is caught below
                // with a stack trace and no dialog.
                String versionCode = doc.getElementsByTagName("VersionCode").item(0).getTextContent().trim();
                // Lowercased and trimmed so that values such as "TRUE " match the "true" test in
                // UpdateDialogListener.
                String mustUpdate = doc.getElementsByTagName("MustUpdate").item(0).getTextContent().toLowerCase().trim();
                String updateMemo = doc.getElementsByTagName("VersionMemo").item(0).getTextContent().trim();
                String downloadUrl = doc.getElementsByTagName("DownloadUrl").item(0).getTextContent().trim();

                // Stays 0 if the package lookup fails; in that case any remote code other than "0"
                // shows the dialog.
                long currentVersion = 0;
                try {
                    currentVersion = this.activity.getApplicationContext().getPackageManager()
                            .getPackageInfo(this.activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                }

                // A plain text inequality: an installed 12 against a remote "13" or "11" both show
                // the dialog, and only "12" skips it.
                if (!String.valueOf(currentVersion).equals(versionCode)) {
                    // Gives this thread a looper for the dialog. prepare throws if the thread
                    // already has one, so run must not execute on the main thread.
                    Looper.prepare();
                    AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
                    dialog.setTitle("\u65b0\u7248\u672c\u68c0\u6d4b");
                    dialog.setMessage("\u53d1\u73b0\u65b0\u7248\u672c\uff0c\u672c\u6b21\u66f4\u65b0\u7684\u4e3b\u8981\u5185\u5bb9\u4e3a\uff1a" + updateMemo);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.activity.getString(R.string.update_confirm),
                            new UpdateDialogListener(this, downloadUrl, 0));
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.activity.getString(R.string.cancel),
                            new UpdateDialogListener(this, mustUpdate, 1));
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DismissKeyListener());
                    dialog.show();
                    // Blocks here until a dialog button quits this looper.
                    Looper.loop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
