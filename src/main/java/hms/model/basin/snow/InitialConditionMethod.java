package hms.model.basin.snow;

import hms.model.OptionValue;

/**
 * How a gridded snow state starts: from the method's default, from one value for every cell, or
 * from a grid of initial values.
 */
public enum InitialConditionMethod implements OptionValue {
	DEFAULT_VALUE,
	CONSTANT_VALUE,
	INITIAL_GRID
}
