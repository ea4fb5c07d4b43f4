package hms.model.basin.identifiers;

/**
 * A feature with a label and a count, made by FeatureBuilder.build, which has already checked
 * that the label is given.
 */
public class Feature {

    final int count;
    final String label;

    Feature(final FeatureBuilder builder) {
        this.count = builder.count;
        this.label = builder.label;
    }
}
