/*
 * Keeps the user's stored choices in the shared values table and mirrors them to a private
 * SharedPreferences file. load replaces the table with the file's contents, and put changes one
 * key and then writes every entry of the table back.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.Map;

/** The user's stored choices (the agreement flag): loaded at start, saved when one changes. */
public abstract class PreferenceStore {

    public static final Hashtable values = new Hashtable();

    public static void load(Context context) {
        // Clearing first drops keys that are no longer in the file.
        values.clear();
        values.putAll(prefs(context).getAll());
    }

    public static void put(Context context, String key, String value) {
        values.put(key, value);
        SharedPreferences.Editor editor = prefs(context).edit();
        // Every entry is written with putString, so keys and values in the table are expected to
        // be Strings.
        for (Object entry : values.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            editor.putString((String) e.getKey(), (String) e.getValue());
        }
        // apply saves in the background; the in-memory table already holds the new value.
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE);
    }
}
