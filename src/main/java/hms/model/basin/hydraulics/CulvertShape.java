package hms.model.basin.hydraulics;

import java.util.ArrayList;
import java.util.List;

/**
 * Cross-section shape of a culvert's barrels. A circular barrel is given by its diameter; the
 * others by rise (height), span (width) or both. NONE marks a culvert with no shape chosen.
 */
public enum CulvertShape {
    NONE(""),
    CIRCULAR("Circular"),
    BOX("Box"),
    ARCH("Arch"),
    ELLIPTICAL("Elliptical"),
    HIGH_PROFILE_ARCH("High-Profile Arch"),
    LOW_PROFILE_ARCH("Low-Profile Arch"),
    PIPE_ARCH("Pipe Arch"),
    CON_SPAN("Con/Span"),
    SEMI_CIRCULAR("Semi-Circular");

    private final String label;

    CulvertShape(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** The shapes a culvert can have, without NONE. */
    public static List<CulvertShape> getAll() {
        List<CulvertShape> shapes = new ArrayList<>(List.of(values()));
        shapes.remove(NONE);
        return shapes;
    }

    /** The shape shown as text (or named by its constant), ignoring case; NONE for any other. */
    public static CulvertShape fromString(String text) {
        for (CulvertShape shape : values()) {
            if (shape != NONE && (shape.label.equalsIgnoreCase(text) || shape.name().equalsIgnoreCase(text))) {
                return shape;
            }
        }
        return NONE;
    }
}
