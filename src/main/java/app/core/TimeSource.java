/*
 * Gives the wall-clock time in milliseconds since the Unix epoch, read from
 * System.currentTimeMillis.
 */
package app.core;

/** The clock. */
public abstract class TimeSource {

    public static long current() {
        return System.currentTimeMillis();
    }
}
