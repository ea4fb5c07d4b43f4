/*
 * Immutable pair of a name and a long id exposed as an Attribute2, where getValue hands back the
 * same boxed Long that getId returns.
 */
package hms.attribute.store;

public class LongKeyedValue implements Attribute2 {
    private final String key;
    private final long id;

    private LongKeyedValue(String key, long id) {
        this.key = key;
        this.id = id;
    }

    public static LongKeyedValue of(String key, long id) {
        return new LongKeyedValue(key, id);
    }

    @Override
    public String getName() {
        return key;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Object getValue() {
        return getId();
    }
}
