/*
 * Immutable pair of a name and a string exposed as an Attribute2; getValue returns the same string
 * as getStringValue, and either is null if the factory was given null.
 */
package hms.attribute.store;

/**
 * Class to provide an implementation of Attribute2 with String
 * identifiers and values.
 */
public class StringKeyedValue implements Attribute2 {
    private final String key;
    private final String value;

    private StringKeyedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static StringKeyedValue of(String key, String value) {
        return new StringKeyedValue(key, value);
    }

    @Override
    public String getName() {
        return key;
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public Object getValue() {
        return getStringValue();
    }
}
