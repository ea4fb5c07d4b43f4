package hms.model.data;

/**
 * The number of characters the fields of the editors and the names of the data components take.
 * Component names are held to 32 characters; a longer name read from a file is cut to fit.
 * <p>
 * The code asks a limit under several names (maxLength, getLength, getLimit, getLimits,
 * getMaxLength, formatter, options); each gives the same count.
 */
public enum FieldLimits {
    NAME(32),
    NEW_NAME(32),
    GAGE_NAME(32),
    GRID_NAME(32),
    FULL_NAME(32),
    NAMES(32),
    DEFAULT(32),
    COMBO(32),
    OPTIONS(32),
    METHODS(32),
    TEXT(32),
    NUMBER(10),
    NUMERIC(10),
    DOUBLE_FIELD(10),
    COORDINATE(15),
    DESCRIPTION(64),
    FILE_NAME(256),
    PATH(256),
    DSS_PATH(256);

    private final int length;

    FieldLimits(int length) {
        this.length = length;
    }

    public int maxLength() {
        return length;
    }

    public int getLength() {
        return length;
    }

    public int getLimit() {
        return length;
    }

    public int getLimits() {
        return length;
    }

    public int getMaxLength() {
        return length;
    }

    /** The columns a field of this kind shows: the count, at most 40. */
    public int getWidth() {
        return Math.min(length, 40);
    }

    public int formatter() {
        return length;
    }

    public int options() {
        return length;
    }
}
