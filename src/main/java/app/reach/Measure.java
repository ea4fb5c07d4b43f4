package app.reach;

/**
 * A reach measure: a value with its unit (see UnitValue) and a display label. getName returns the
 * label, so measures can be keyed by name like the other statistics.
 */
public interface Measure extends UnitValue {

    String getLabel();

    default String getName() {
        return getLabel();
    }
}
