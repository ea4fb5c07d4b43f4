package hms.model.basin.canopy;

import hms.ParamRange;

/**
 * Told of changes to a gridded canopy method's settings: the initial storage percent and the
 * names of its storage capacity and crop coefficient grids.
 */
public interface ParameterListener
{
	void storageValueChanged( ParamRange value );

	void capacityGridChanged( String gridName );

	void cropCoefficientGridChanged( String gridName );
}
