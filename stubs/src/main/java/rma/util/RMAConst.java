/*
 * A small replacement of an outside library class (rma.util.RMAConst), written from the project's
 * own calls: the test for an undefined (missing) value.
 */
package rma.util;

public final class RMAConst {

    /** The undefined int: the least int. */
    public static final int UNDEF_INT = Integer.MIN_VALUE;

    private RMAConst() {
    }

    public static boolean isUndefinedValue(int value) {
        return value == UNDEF_INT;
    }
}
