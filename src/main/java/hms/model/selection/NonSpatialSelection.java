package hms.model.selection;

import hms.model.element.DataSelection;

/**
 * A compute whose results are series only, with no gridded (spatial) output: OutputVariableSet
 * offers it no spatial output variables.
 */
public interface NonSpatialSelection extends DataSelection {
}
