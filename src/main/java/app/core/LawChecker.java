package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import app.law.LawDialogListener;
import app.web.StringDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kebm.evhv.R;

/**
 * The online licence / expiry check.
 * Request: GET url?device=<deviceId>&app=<appName>.
 * Grant: HTTP 200 whose body's first line is "ok" and second line the expiry date, yyyy-MM-dd
 * (the licence ends at the start of that day, device time), which must lie ahead.
 * Anything else is a refusal: the app stays closed behind a dialog that can only verify again.
 */
public abstract class LawChecker {

    /** SHA-256 of the device's ANDROID_ID and the package name, in hex. */
    public static String deviceId(Context context) {
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void verify(final Activity activity, final String url, final String appName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String deviceId = deviceId(activity);
                final Date expiry = ask(url, deviceId, appName);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (expiry != null) {
                            store(activity, deviceId, expiry);
                        } else if (!activity.isFinishing()) {
                            refuse(activity, url, appName);
                        }
                    }
                });
            }
        }).start();
    }

    /** The expiry the server grants, or null for a refusal, an error or no answer. */
    private static Date ask(String url, String deviceId, String appName) {
        HttpURLConnection connection = null;
        try {
            String query = "device=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&app=" + URLEncoder.encode(appName, "UTF-8");
            connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String answer = reader.readLine();
            String date = reader.readLine();
            reader.close();
            if (answer == null || !answer.trim().equals("ok") || date == null) {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            Date expiry = format.parse(date.trim());
            return expiry.after(new Date()) ? expiry : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Stores what MainActivity.onCreate reads: the verified flag, the device id, the expiry last. */
    private static void store(Activity activity, String deviceId, Date expiry) {
        // Text that new Date(String) reads back exactly.
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putString(StringDecoder.decode(""), "true")
                .putString(StringDecoder.decode(""), deviceId)
                .putString(StringDecoder.decode(""), format.format(expiry))
                .apply();
    }

    private static void refuse(Activity activity, String url, String appName) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setMessage(activity.getString(R.string.law_refused_message));
        dialog.setTitle(activity.getString(R.string.law_refused_title));
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.law_verify_again),
                new LawDialogListener(activity, url, appName));
        dialog.show();
    }
}
