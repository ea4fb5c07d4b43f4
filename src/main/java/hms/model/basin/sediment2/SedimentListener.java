package hms.model.basin.sediment2;

import hms.model.TimeStep;

/**
 * Told of an element's sediment as its methods compute it: the amounts of a step by grade
 * (registered, computed, or updated when a step is redone), the sediment deposited at an index,
 * and the unit system. Each handler does nothing; a subclass overrides the ones it needs.
 */
public class SedimentListener {
    private int unitSystem = 2;

    public void registerAmount(TimeStep step, SedimentAmount amount) {
    }

    public void sedimentComputed(TimeStep step, SedimentAmount amount) {
    }

    public void update(TimeStep step, SedimentAmount amount) {
    }

    public void sedimentDeposited(int index, SedimentAmount amount) {
    }

    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public void release() {
    }
}
