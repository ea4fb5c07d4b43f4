package hms.model.basin.sediment2;

import hms.Messages;

/**
 * The land use of a subbasin for erosion. UNSPECIFIED is never offered.
 * The names shown come from the message bundle under LandUse_<constant>.
 */
public enum LandUse
{
	UNSPECIFIED,
	AGRICULTURAL,
	FOREST,
	GRASSLAND,
	URBAN;

	@Override
	public String toString()
	{
		return Messages.getString( "LandUse_" + name() );
	}
}
