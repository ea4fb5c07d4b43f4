package hms.model.basin.clark;

import hms.Messages;

/**
 * The parameters of a Snyder unit hydrograph regression: stream length, length to the centroid,
 * weighted slope, percent urban, percent sand and the peaking coefficient Cp. getName gives the
 * name shown.
 */
public enum SnyderParameter
{
	STREAM_LENGTH,
	CENTROID_LENGTH,
	WEIGHTED_SLOPE,
	PERCENT_URBAN,
	PERCENT_SAND,
	CP;

	public String getName()
	{
		return Messages.getString( "SnyderParameter_" + name() );
	}
}
