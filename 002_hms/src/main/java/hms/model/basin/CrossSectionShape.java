/*
 * Fixed set of cross-section shapes, each carrying a display label that toString returns in place
 * of the constant name.
 */
package hms.model.basin;

/**
 * Shape of the cross section
 */

public enum CrossSectionShape {
    CIRCULAR("Circular"),
    DEEP("Deep"),
    EIGHT_POINT("Eight Point"),
    RECTANGLE("Rectangle"),
    TRAPEZOID("Trapezoid"),
    TRIANGLE("Triangle"),
    UNSPECIFIED_SHAPE("Unspecified");

    private String _internalName;

    CrossSectionShape(String name) {
        _internalName = name;
    }

    @Override
    public String toString() {
        return _internalName;
    }
}
