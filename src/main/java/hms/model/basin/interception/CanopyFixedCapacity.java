package hms.model.basin.interception;

import hms.ParamRange;

/** The fixed capacity of a subbasin's canopy: its value is the canopy's storage capacity (unset when not given). */
class CanopyFixedCapacity extends FixedCapacity
{
	private final CanopyParameters canopy;

	CanopyFixedCapacity( InterceptionDiscretization discretization, CanopyParameters canopy )
	{
		super( discretization );
		this.canopy = canopy;
		assign( this );
	}

	@Override
	public ParamRange getValue()
	{
		ParamRange range = super.getValue();
		range.parse( canopy.getText( CanopyParameters.STORAGE_CAPACITY ) );
		return range;
	}
}
