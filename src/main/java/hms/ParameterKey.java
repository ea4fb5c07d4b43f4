package hms;

import hms.model.basin.reservoir.InitialCondition;

/** The keys of a reservoir's initial conditions, as 001's reservoir editor names them (003's InitialCondition). */
public final class ParameterKey {
    public static final InitialCondition INITIAL_ELEVATION = InitialCondition.INITIAL_ELEVATION;
    public static final InitialCondition INITIAL_OUTFLOW = InitialCondition.INITIAL_OUTFLOW;
    public static final InitialCondition INITIAL_STORAGE = InitialCondition.INITIAL_STORAGE;

    private ParameterKey() {
    }
}
