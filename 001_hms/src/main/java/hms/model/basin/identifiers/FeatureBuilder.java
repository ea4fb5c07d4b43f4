/*
 * Fluent builder that collects a count and label, then passes itself to the Feature constructor.
 */
package hms.model.basin.identifiers;

@SuppressWarnings("unused")
public class FeatureBuilder {

    int count;
    String label;

    public FeatureBuilder setCount(final int count) {
        this.count = count;
        return this;
    }

    public FeatureBuilder setLabel(final String label) {
        this.label = label;
        return this;
    }

    public Feature build() {
        // The label is the only required value; count stays 0 when never set.
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("Element name must be provided");
        }

        return new Feature(this);
    }

}
