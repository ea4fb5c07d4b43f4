package hms.model.basin;

import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;

import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.SpatialReferenceUtils;
import hms.model.Locatable;
import hms.model.basin.identifiers.Identifier;
import hms.terrain.raster.Grid;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Where a grid cell of a gridded subbasin lies, as the gridded loss methods sample their parameter
 * grids there: the cell's centre in the coordinates of a spatial reference, which the label names
 * (WKT or "EPSG:code"). A cell placed by no spatial reference has no label; its grid column and
 * row then stand for its position, and the parameter grids are read at those indices.
 */
public class CellLocation implements Locatable
{
	private static final GeometryFactory FACTORY = new GeometryFactory();

	private final Identifier identifier;
	private final double x;
	private final double y;
	private final String spatialReference;

	/** The cell at x, y in the spatial reference; a null or empty reference gives grid indices. */
	public CellLocation( Identifier identifier, double x, double y, String spatialReference )
	{
		this.identifier = identifier;
		this.x = x;
		this.y = y;
		this.spatialReference = spatialReference;
	}

	@Override
	public Identifier getShape()
	{
		return identifier;
	}

	@Override
	public double getFromCanvasX()
	{
		return x;
	}

	@Override
	public double getFromCanvasY()
	{
		return y;
	}

	@Override
	public double getLabelX()
	{
		return x;
	}

	@Override
	public double getCanvasX()
	{
		return x;
	}

	@Override
	public double getCanvasY()
	{
		return y;
	}

	/** The cell's centre as a point; null without a spatial reference. */
	@Override
	public Geometry getGeometry()
	{
		return hasLabel() ? FACTORY.createPoint( new Coordinate( x, y ) ) : null;
	}

	@Override
	public boolean isSelectable()
	{
		return false;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	/** The cell of the grid that holds the centre; none without a spatial reference. */
	@Override
	public int[] getCellIndices( Grid grid )
	{
		Geometry point = getGeometry();
		return point == null ? new int[0] : grid.getCellIndices( point );
	}

	/** The grids (spatial reference and cell size) getGridCell last placed the centre on, and the cell it found there. */
	private String placedOn;
	private int[] placedCell;

	/**
	 * The column and row, as the grid's records number them, of the grid's cell that holds the
	 * centre; the cell's own column and row when it has no spatial reference.
	 */
	public int[] getGridCell( GridInfo info )
	{
		if ( !hasLabel() )
			return new int[] { (int)x, (int)y };
		String grid = info.getSpatialReferenceSystem() + info.getCellSize();
		if ( !grid.equals( placedOn ) )
			try ( CoordinateTransformer toGrid = CoordinateTransformer.builder().from( SpatialReferenceUtils.toWkt( spatialReference ) )
				.to( info.getSpatialReferenceSystem() ).build() )
			{
				Coordinate at = toGrid.transform( new Coordinate( x, y ) );
				placedCell = new int[] { (int)Math.floor( at.x / info.getCellSize() ), (int)Math.floor( at.y / info.getCellSize() ) };
				placedOn = grid;
			}
		return placedCell;
	}

	/** The grid's value at the cell (getGridCell). */
	public double getValueIn( GridData grid )
	{
		int[] cell = getGridCell( grid.getGridInfo() );
		return grid.getValueAt( cell[0], cell[1] );
	}

	/** The spatial reference the centre is given in; null when the cell has none. */
	@Override
	public String getLabel()
	{
		return spatialReference;
	}
}
