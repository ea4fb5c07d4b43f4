package hms.model.data;

/**
 * The state the precipitation methods put the basin in (BasinStateManager.setState): the unit
 * system the gridded precipitation runs in (METRIC, ENGLISH), or whether the MetSim storm grids
 * are in use (ACTIVE, INACTIVE).
 */
public enum BasinState {
    METRIC,
    ENGLISH,
    ACTIVE,
    INACTIVE
}
