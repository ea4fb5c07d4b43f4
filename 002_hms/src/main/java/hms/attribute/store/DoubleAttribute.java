package hms.attribute.store;

public class DoubleAttribute implements Attribute2 {
    private String name;
    private double value;

    private DoubleAttribute(String name, double value) {
        this.name = name;
        this.value = value;
    }

    /** The only way to construct: a named number, written by GdalFileWriter as a real field. */
    public static DoubleAttribute of(String name, double value) {
        return new DoubleAttribute(name, value);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Double getNumericValue() {
        return value;
    }

    @Override
    public Object getValue() {
        return getNumericValue();
    }
}
