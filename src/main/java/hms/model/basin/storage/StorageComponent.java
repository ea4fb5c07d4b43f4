package hms.model.basin.storage;

import hms.model.basin.BandedComponent;
import hms.model.basin.ElementBand;
import hms.model.basin.interception.GriddingMode;

/**
 * The canopy (storage) component a subbasin's storage handler is made for: its canopy method's
 * parameters (CanopyParameters). The water the canopy holds in a run is kept by the subbasin's own
 * step; a subbasin computed by elevation band sums its bands' packs here (BandedComponent).
 */
public interface StorageComponent extends BandedComponent
{
	/** The canopy method. */
	GriddingMode getMethodType();

	/** The parameters hold no state to switch on or off. */
	default void setActive( boolean state )
	{
	}

	/** A band's figure for the storage: the water its snowpack holds. */
	@Override
	default double bandValue( ElementBand band )
	{
		return band.getSwe();
	}
}
