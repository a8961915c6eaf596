package app.text;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

public abstract class StringFormatter {

    /** Formats a log line; a bad or missing format gives the format followed by the arguments. */
    public static String format(String format, Object... args) {
        if (format != null) {
            try {
                return String.format(Locale.ROOT, format, args);
            } catch (IllegalFormatException e) {
                // fall through
            }
        }
        return format + " " + Arrays.toString(args);
    }
}
