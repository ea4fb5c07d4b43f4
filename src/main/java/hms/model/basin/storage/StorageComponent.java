package hms.model.basin.storage;

import hms.model.basin.interception.GriddingMode;

/**
 * The canopy (storage) component a subbasin's storage handler is made for: its canopy method's
 * parameters (CanopyParameters). The water the canopy holds in a run is kept by the subbasin's own
 * step, so the parameters have no state of a step to start.
 */
public interface StorageComponent
{
	/** The canopy method. */
	GriddingMode getMethodType();

	/** A step begins: the parameters hold no state of a step. */
	default void initializeState()
	{
	}

	/** The parameters hold no state to switch on or off. */
	default void setActive( boolean state )
	{
	}
}
