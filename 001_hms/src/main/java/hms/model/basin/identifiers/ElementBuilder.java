/*
 * Fluent builder that collects a name, index and order and hands itself to the Element constructor
 * once a name is present.
 */
package hms.model.basin.identifiers;

@SuppressWarnings("unused")
public class ElementBuilder {

    /**
     * Package-private so the Element constructor can read them from the builder; index and order
     * stay 0 unless set.
     */
    String name;
    int index;
    int order;

    public ElementBuilder setName(final String name) {
        this.name = name;
        return this;
    }

    public ElementBuilder setIndex(final int index) {
        this.index = index;
        return this;
    }

    public ElementBuilder setOrder(final int order) {
        this.order = order;
        return this;
    }

    public Element build() {
        // A null or empty name stops construction.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Element name must be provided");
        }

        return new Element(this);
    }

}
