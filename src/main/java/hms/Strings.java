package hms;

/** The project explorer's texts by key; the same lookup as {@link Messages#getString}. */
public final class Strings {

    private Strings() {
    }

    public static String getString(String key) {
        return Messages.getString(key);
    }
}
