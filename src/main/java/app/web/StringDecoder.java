package app.web;

/** The code's string hider: it decodes nothing and hands back what it is given. */
public abstract class StringDecoder {

    public static String decode(String s) {
        return s;
    }
}
