package hms.discretization.source;

/**
 * Represents a query for subbasin data in a file. This is a base class for query strategy.
 */
public abstract class SubbasinFileQuery {

    /**
     * Package-private so subclasses read them directly.
     */
    String path;
    String subbasin;

    SubbasinFileQuery(SubbasinFileQueryBuilder builder) {
        path = builder.path;
        subbasin = builder.subbasin;
    }

    public static SubbasinFileQueryBuilder builder() {
        return new SubbasinFileQueryBuilder();
    }

    /**
     * True when the file at path holds the named sub-basin.
     */
    public abstract boolean matches();
}
