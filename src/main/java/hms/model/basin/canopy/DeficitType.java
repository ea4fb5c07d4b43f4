package hms.model.basin.canopy;

/**
 * How a canopy method takes part in the soil moisture deficit of its subbasin's loss method.
 * NONE: the canopy neither adds to nor draws from the deficit.
 */
public enum DeficitType
{
	NONE
}
