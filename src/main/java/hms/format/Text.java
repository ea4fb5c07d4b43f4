package hms.format;

import hms.util.NumberText;

/** Value text for the editor fields, as the groundwater tab names it (see {@link NumberText#format}). */
public final class Text {

    private Text() {
    }

    /** The value text in the plain form the fields show. */
    public static String format(String text) {
        return NumberText.format(text);
    }
}
