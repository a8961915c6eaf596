// A plain stand-in for the X5 browser engine SDK's settings store (the X5 renderer is not rebuilt):
// the install steps in the app's own preferences, and a map of flags saved beside them.
package app.web2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.Map;

public class SettingsHolder {

    public static SettingsHolder current;

    public final SharedPreferences prefs;
    public final Map<String, Object> values = new Hashtable<>();
    private final SharedPreferences flags;

    public SettingsHolder(Context context) {
        this.prefs = context.getSharedPreferences("core_settings", Context.MODE_PRIVATE);
        this.flags = context.getSharedPreferences("core_flags", Context.MODE_PRIVATE);
        this.values.putAll(this.flags.getAll());
    }

    public static synchronized SettingsHolder get(Context context) {
        if (current == null) {
            current = new SettingsHolder(context);
        }
        return current;
    }

    /** Records the install step reached, and when. */
    public void record(int step) {
        prefs.edit().putInt("step", step).putLong("time", System.currentTimeMillis()).commit();
    }

    /** When the last step was recorded; 0 before any. */
    public long getTimestamp() {
        return prefs.getLong("time", 0L);
    }

    /** Writes the flags map back. */
    public synchronized void save() {
        SharedPreferences.Editor editor = flags.edit().clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.commit();
    }
}
