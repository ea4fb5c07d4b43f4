package hms.model.basin.spatial;

import hms.model.basin.Basin;

/**
 * The spatial properties of a basin: the coordinate system (as WKT) its terrain grids and map
 * layers are in. The first terrain grid gives it when the basin has none yet
 * (BasinFileManager.buildTerrainGrid); update then tells the basin's listeners that it changed.
 */
public class SpatialProperties
{
	private final Basin basin;
	private String coordinateSystem = "";

	public SpatialProperties( Basin basin )
	{
		this.basin = basin;
	}

	/** The basin the properties belong to. */
	public Basin getBasin()
	{
		return basin;
	}

	public boolean hasCoordinateSystem()
	{
		return !coordinateSystem.isEmpty();
	}

	/** Whether the basin has a coordinate system (hasCoordinateSystem). */
	public boolean isDefined()
	{
		return hasCoordinateSystem();
	}

	public String getCoordinateSystem()
	{
		return coordinateSystem;
	}

	/** The coordinate system as WKT ("" when the basin has none). */
	public String getWkt()
	{
		return getCoordinateSystem();
	}

	public void setCoordinateSystem( String wkt )
	{
		coordinateSystem = wkt == null ? "" : wkt;
	}

	/** The properties changed: the basin is marked changed and its listeners are told. */
	public void update()
	{
		basin.setModified( true );
		basin.fireBasinChanged();
	}
}
