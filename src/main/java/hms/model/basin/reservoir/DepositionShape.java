package hms.model.basin.reservoir;

/**
 * Shape in which a grain class deposits in a reservoir: NONE, or V_SHAPE. The name written in
 * project files is the one toString gives; fromString takes it back ignoring case and blanks, or
 * the constant name, and gives NONE for anything else.
 */
public enum DepositionShape {
    NONE("None"),
    V_SHAPE("V-Shape");

    private final String value;

    DepositionShape(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static DepositionShape fromString(String text) {
        if (text != null) {
            String s = text.replace(" ", "").trim();
            for (DepositionShape shape : values()) {
                if (shape.value.equalsIgnoreCase(s) || shape.name().equalsIgnoreCase(s)) {
                    return shape;
                }
            }
        }
        return NONE;
    }
}
