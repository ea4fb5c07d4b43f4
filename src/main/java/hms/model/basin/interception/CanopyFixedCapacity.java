package hms.model.basin.interception;

import hms.ParamRange;

/** The fixed capacity of a subbasin's canopy: its value is the canopy's storage capacity. */
class CanopyFixedCapacity extends FixedCapacity
{
	private final CanopyParameters canopy;

	CanopyFixedCapacity( InterceptionDiscretization discretization, CanopyParameters canopy )
	{
		super( discretization );
		this.canopy = canopy;
	}

	@Override
	public ParamRange getValue()
	{
		return new ParamRange( canopy.getValue( CanopyParameters.STORAGE_CAPACITY, 0.0 ) );
	}
}
