package hms.model.basin.clark;

import hms.Messages;
import hms.model.basin.transform.SnyderUnitHydrograph;

/**
 * The parameters of a Snyder unit hydrograph regression: stream length, length to the centroid,
 * weighted slope, percent urban, percent sand and the peaking coefficient Cp. getName gives the
 * name shown; getName(boolean) the name the Snyder block of a basin file gives the parameter.
 */
public enum SnyderParameter
{
	STREAM_LENGTH( SnyderUnitHydrograph.LENGTH ),
	CENTROID_LENGTH( SnyderUnitHydrograph.CENTROID_LENGTH ),
	WEIGHTED_SLOPE( SnyderUnitHydrograph.SLOPE ),
	PERCENT_URBAN( SnyderUnitHydrograph.URBAN ),
	PERCENT_SAND( SnyderUnitHydrograph.SAND ),
	CP( SnyderUnitHydrograph.PEAKING );

	private final String internalName;

	SnyderParameter( String internalName )
	{
		this.internalName = internalName;
	}

	public String getName()
	{
		return Messages.getString( "SnyderParameter_" + name() );
	}

	/** The parameter's name in the basin file; with noBlanks true, without its spaces. */
	public String getName( boolean noBlanks )
	{
		return noBlanks ? internalName.replace( " ", "" ) : internalName;
	}
}
