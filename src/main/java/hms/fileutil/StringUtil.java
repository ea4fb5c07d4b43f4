package hms.fileutil;

import hms.util.NumberText;

/** Value text for the editor fields. */
public final class StringUtil {

    private StringUtil() {
    }

    /** The value text in the plain form the fields show ({@link NumberText#format}). */
    public static String normalize(String text) {
        return NumberText.format(text);
    }
}
