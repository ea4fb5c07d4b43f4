package hms;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts, looked up by key in the bundle {@code hms/messages.properties}. The parts
 * call the one lookup under several names ({@link #getString}, {@link #get}, {@link #msg}); a key
 * the bundle has no text for shows as the key itself. Numbered messages (the codes that
 * {@link ErrorProcessor} reports) are looked up under their number and formatted with their
 * arguments; a number with no text shows as the number followed by its arguments.
 */
public final class Messages {

    private static final String BUNDLE_NAME = "hms.messages";

    private static ResourceBundle bundle;
    private static boolean loaded;

    private Messages() {
    }

    /** The text for the key, or the key itself when the bundle has none. */
    public static String getString(String key) {
        String text = find(key);
        return text == null ? key : text;
    }

    /** The same lookup as {@link #getString}. */
    public static String get(String key) {
        return getString(key);
    }

    /** The same lookup as {@link #getString}. */
    public static String msg(String key) {
        return getString(key);
    }

    /** The text of a numbered message with its arguments filled in. */
    public static String format(int code, Object[] args) {
        return format(String.valueOf(code), args);
    }

    /**
     * The text for the key with the arguments put in its {0}, {1} ... places; when the bundle has
     * no text, the key followed by the arguments.
     */
    static String format(String key, Object[] args) {
        String text = find(key);
        if (text == null) {
            return appendArgs(key, args);
        }
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }

    /** The arguments, comma separated, after the key: "20101: Basin 1, 3". */
    static String appendArgs(String key, Object[] args) {
        if (args == null || args.length == 0) {
            return key;
        }
        return key + ": " + joinArgs(args);
    }

    /** The arguments, comma separated. */
    static String joinArgs(Object[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(args[i]);
            }
        }
        return sb.toString();
    }

    /** The bundle's text for the key, or null. */
    static synchronized String find(String key) {
        if (key == null) {
            return null;
        }
        if (!loaded) {
            loaded = true;
            try {
                bundle = ResourceBundle.getBundle(BUNDLE_NAME);
            } catch (MissingResourceException e) {
                bundle = null;
            }
        }
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        return bundle.getString(key);
    }
}
