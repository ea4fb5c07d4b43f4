/*
 * A small replacement of an outside library class (hec.data.Parameter), written from the
 * project's own calls; only the members the project uses.
 *
 * The code asks only for the text of the undefined parameter (code -1), which grid records carry
 * as their units when none were given.
 */
package hec.data;

public final class Parameter {

    /** The text of an undefined parameter. */
    public static final String UNDEFINED = "UNDEFINED";

    private Parameter() {
    }

    /** The text of a parameter code: any negative code is the undefined parameter. */
    public static String getParamString(int code) {
        if (code < 0) {
            return UNDEFINED;
        }
        return Integer.toString(code);
    }
}
