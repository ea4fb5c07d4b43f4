package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * A structure that takes its crest and coefficient from a non-level dam top it follows
 * (NonLevelDamTop.notifyLinked, applyParameter).
 */
public interface LinkedElement extends LinkedObject {

    /** The dam top's crest now follows the named distance-elevation table (empty for none). */
    void setCrossSection(String name);

    /** The dam top's overflow coefficient changed. */
    void setOverflowCoefficient(ParamRange value);
}
