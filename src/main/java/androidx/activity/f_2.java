package androidx.activity;

/** A string hider like StringDecoder: it decodes nothing. */
public abstract class f_2 {

    public static String k(int index) {
        return "";
    }
}
