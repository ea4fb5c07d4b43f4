package hms.model.basin.erosion;

import hec.heclib.util.HecTime;

/**
 * An erosion method that depends on the date of the fire that burned the subbasin (the USGS
 * long-term debris-flow method, LongTermErosion).
 */
public interface BurnDateParameters
{
	HecTime getBurnDate();

	/** Sets the burn date from the text; 0 when it parsed. */
	int setBurnDate( String text );
}
