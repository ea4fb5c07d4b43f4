package hms.model.basin;

import hms.core.spatial.CoordinateTransformer;
import hms.model.Locatable;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.terrain.raster.Grid;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

/**
 * Where a basin element lies as the met methods sample their grids for it: the element's name
 * (its identifier) and its outline from the basin map, in the coordinates of the grids. An element
 * with no outline covers no cell.
 */
public class ElementLocation implements Locatable
{
	private final Identifier identifier;
	private final Geometry geometry;

	public ElementLocation( String name, Geometry geometry )
	{
		this.identifier = NameIdentifier.of( name );
		this.geometry = geometry;
	}

	@Override
	public Identifier getShape()
	{
		return identifier;
	}

	private double centre( boolean x )
	{
		if ( geometry == null || geometry.isEmpty() )
			return Double.NaN;
		Point centroid = geometry.getCentroid();
		return x ? centroid.getX() : centroid.getY();
	}

	/** The basin map's coordinate system (WKT; "" for none) and the centre in longitude and latitude, once asked for. */
	private String wkt = "";
	private double[] lonLat;

	/** Gives the outline's coordinate system, so getFromCanvasX and Y give its centre's longitude and latitude. */
	public ElementLocation setCoordinateSystem( String wkt )
	{
		this.wkt = wkt == null ? "" : wkt;
		return this;
	}

	/** The centre's longitude or latitude where the coordinate system is given, else the centre as it is. */
	private double fromCanvas( boolean x )
	{
		if ( wkt.isEmpty() || geometry == null || geometry.isEmpty() )
			return centre( x );
		if ( lonLat == null )
			try ( CoordinateTransformer transformer = CoordinateTransformer.builder().from( wkt )
				.targetDefault().build() )
			{
				lonLat = transformer.transformPoint( centre( true ), centre( false ) );
			}
		return lonLat[ x ? 0 : 1 ];
	}

	@Override
	public double getFromCanvasX()
	{
		return fromCanvas( true );
	}

	@Override
	public double getFromCanvasY()
	{
		return fromCanvas( false );
	}

	@Override
	public double getLabelX()
	{
		return centre( true );
	}

	@Override
	public double getCanvasX()
	{
		return centre( true );
	}

	@Override
	public double getCanvasY()
	{
		return centre( false );
	}

	@Override
	public Geometry getGeometry()
	{
		return geometry;
	}

	/** An element's outline can be picked on the map: the met methods compute at it. */
	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	/** The cells of the grid the outline covers; none without an outline. */
	@Override
	public int[] getCellIndices( Grid grid )
	{
		return geometry == null ? new int[0] : grid.getCellIndices( geometry );
	}

	@Override
	public String getLabel()
	{
		return identifier.getName();
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof ElementLocation location && location.identifier.equals( identifier );
	}

	@Override
	public int hashCode()
	{
		return identifier.hashCode();
	}
}
