package hms.zonalstats;

/**
 * Named geometry held in encoded binary form.
 */
public class EncodedGeometry {

    /**
     * Pairs a name with WKB bytes so geometries can be passed around and decoded where needed.
     */
    private final String name;
    private final byte[] encodedGeometry;

    EncodedGeometry(EncodedGeometryBuilder builder) {
        this.name = builder.name;
        this.encodedGeometry = builder.encodedGeometry;
    }

    public static EncodedGeometryBuilder builder() {
        return new EncodedGeometryBuilder();
    }

    /**
     * @return Unique name
     */
    public String getName() {
        return name;
    }

    /**
     * @return Well-known binary representation of geometry
     */
    public byte[] getEncodedGeometry() {
        // Returns the stored array itself, not a copy.
        return encodedGeometry;
    }
}
