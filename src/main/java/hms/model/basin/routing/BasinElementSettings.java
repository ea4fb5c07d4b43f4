package hms.model.basin.routing;

import hms.ParamRange;

import java.util.List;

/** A subbasin's snow kept by elevation band, as a BandContainer reads it (SnowMethod.BasinElementSettings). */
public interface BasinElementSettings
{
	/** The bands, in order. */
	List<? extends ElementItem> getElements();

	/** The range (dimension and units) the bands' elevations are given in. */
	ParamRange getElevationUnits();
}
