package hms.attribute.store;

public class DoubleAttribute implements Attribute2 {
    private String name;
    private double value;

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
