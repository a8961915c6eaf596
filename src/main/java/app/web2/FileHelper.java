package app.web2;

import android.content.Context;

import app.core.AppLogger;
import app.web.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The web-engine core's install record: counters, the core's version and its install status,
 * kept in a properties file in the app's own folder and written back on each change.
 * Also tells a saved file's type from its first bytes.
 */
public final class FileHelper {

    private static FileHelper instance;

    public final Context context;
    public final File file;

    public FileHelper(Context context) {
        this.context = context.getApplicationContext();
        this.file = new File(this.context.getDir("core_info", Context.MODE_PRIVATE), "core.properties");
    }

    /** One helper per application context. */
    public static synchronized FileHelper get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileHelper(context);
        }
        return instance;
    }

    /** A counter: 0 when absent or not a number. */
    public int readCount(String key) {
        return readValue(key, 0);
    }

    /** A stored int (such as the install status): -1 when absent or not a number. */
    public int readInt(String key) {
        return readValue(key, -1);
    }

    public void writeInt(int value, String key) {
        writeString(key, String.valueOf(value));
    }

    public synchronized void writeString(String key, String value) {
        Properties properties = loadProperties();
        if (properties == null) {
            properties = new Properties();
        }
        properties.setProperty(key, value);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            AppLogger.logError(e);
        }
    }

    /** The stored values, or null when the file is missing or unreadable. */
    public synchronized Properties loadProperties() {
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
            return properties;
        } catch (IOException e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /** Records the core's version and its install status (the status the handler reads back). */
    public void setVersionStatus(int versionCode, int status) {
        writeInt(versionCode, "version");
        writeInt(status, StringDecoder.decode(""));
    }

    /** The file type from its first bytes; "bin" when unknown or unreadable. */
    public static String detectExtension(File file) {
        byte[] head = new byte[12];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while (read < head.length && (n = in.read(head, read, head.length - read)) > 0) {
                read += n;
            }
        } catch (IOException e) {
            return "bin";
        }
        if (startsWith(head, read, 0x89, 'P', 'N', 'G')) {
            return "png";
        }
        if (startsWith(head, read, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        }
        if (startsWith(head, read, 'G', 'I', 'F', '8')) {
            return "gif";
        }
        if (startsWith(head, read, 'R', 'I', 'F', 'F') && read >= 12
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (startsWith(head, read, 'B', 'M')) {
            return "bmp";
        }
        if (startsWith(head, read, '%', 'P', 'D', 'F')) {
            return "pdf";
        }
        if (startsWith(head, read, 'P', 'K', 0x03, 0x04)) {
            return "zip";
        }
        return "bin";
    }

    private int readValue(String key, int absent) {
        Properties properties = loadProperties();
        String value = properties != null ? properties.getProperty(key) : null;
        if (value == null) {
            return absent;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    private static boolean startsWith(byte[] head, int length, int... magic) {
        if (length < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if ((head[i] & 0xFF) != magic[i]) {
                return false;
            }
        }
        return true;
    }
}
