package hms.model.basin.spatial;

import hms.core.spatial.CoordinateTransformer;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;

import org.locationtech.jts.geom.Envelope;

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

	/** The extent of the basin's elements' map places and outlines, in the basin's coordinate system. */
	public Envelope getMetEnvelope()
	{
		Envelope envelope = new Envelope();
		for ( BasinElement4 element : basin.getElements() )
		{
			envelope.expandToInclude( element.getModel().getX(), element.getModel().getY() );
			if ( element.getGeometry() != null )
				envelope.expandToInclude( element.getGeometry().getEnvelopeInternal() );
		}
		return envelope;
	}

	/**
	 * The same extent in geographic longitude and latitude (WGS 84), from its four corners; as it
	 * is when the basin has no coordinate system.
	 */
	public Envelope getEnvelope()
	{
		Envelope envelope = getMetEnvelope();
		if ( !hasCoordinateSystem() || envelope.isNull() )
			return envelope;
		Envelope geographic = new Envelope();
		try ( CoordinateTransformer transformer = CoordinateTransformer.builder().from( getWkt() ).targetDefault().build() )
		{
			double[][] corners = { { envelope.getMinX(), envelope.getMinY() }, { envelope.getMinX(), envelope.getMaxY() },
					       { envelope.getMaxX(), envelope.getMinY() }, { envelope.getMaxX(), envelope.getMaxY() } };
			for ( double[] corner : corners )
			{
				double[] lonLat = transformer.transformPoint( corner[0], corner[1] );
				geographic.expandToInclude( lonLat[0], lonLat[1] );
			}
		}
		return geographic;
	}

	/** The properties changed: the basin is marked changed and its listeners are told. */
	public void update()
	{
		basin.setModified( true );
		basin.fireBasinChanged();
	}
}
