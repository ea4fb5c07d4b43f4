package hms.model.basin.interception;

import hms.model.NumericMethodParameter;
import hms.model.basin.Subbasin2;

/**
 * The canopy a capacity method belongs to: the subbasin and the canopy parameters, which keep
 * the storage capacity a fixed capacity applies.
 */
public class CapacityModel
{
	static final String CAPACITY_GRID = "Canopy Capacity Grid";

	private final Subbasin2 subbasin;
	private final CanopyParameters canopy;

	public CapacityModel( Subbasin2 subbasin, CanopyParameters canopy )
	{
		this.subbasin = subbasin;
		this.canopy = canopy;
	}

	public Subbasin2 getSubbasin()
	{
		return subbasin;
	}

	/** Keeps an applied storage capacity as the canopy's. */
	public void updateParameter( NumericMethodParameter parameter )
	{
		if ( parameter.getType() == null || parameter.getType() == InterceptionParameter.STORAGE_CAPACITY )
		{
			canopy.setText( CanopyParameters.STORAGE_CAPACITY, parameter.getValue().toString() );
		}
	}
}
