package hms.model.basin;

import org.locationtech.jts.geom.Coordinate;

/**
 * One grid cell of a subbasin's discretization as the subbasin's computations see it: the cell's
 * column (x) and row (y) in the grid, its area, its travel length and its ground slope. SubbasinGridCells makes one
 * per cell of the discretization (a HydraulicCell when the subbasin routes its runoff over a 2-D
 * mesh).
 */
public class CellElement
{
	private GridCellData cellData;
	private double slope;

	/** Takes the cell's place and area. */
	public void setCellData( GridCellData cellData )
	{
		this.cellData = cellData;
	}

	/** Lets go of the cell data when the subbasin's cells are released. */
	public void release()
	{
		cellData = null;
	}

	/** The cell's area; 0 once released. */
	public double getArea()
	{
		return cellData == null ? 0.0 : cellData.getArea();
	}

	/** The cell's travel length to the subbasin's outlet; 0 once released. */
	public double getTravelLength()
	{
		return cellData == null ? 0.0 : cellData.getTravelLength();
	}

	/** The column of the cell in the grid. */
	public int getX()
	{
		return cellData.getColumn();
	}

	/** The row of the cell in the grid. */
	public int getY()
	{
		return cellData.getRow();
	}

	/** The longitude and latitude of the cell's centroid; null when its file places it by index alone. */
	public Coordinate getPlace()
	{
		return cellData == null ? null : cellData.getPlace();
	}

	private CellLocation location;

	/**
	 * Where the cell reads the met and parameter grids: at its centroid (WGS 84), at the place set
	 * for it (a Structured cell's centre), or at its column and row when its file (a cell file)
	 * numbers it as the grids'.
	 */
	public CellLocation getLocation()
	{
		Coordinate place = getPlace();
		if ( location == null )
			location = place == null ? new CellLocation( null, getX(), getY(), null ) : new CellLocation( null, place.x, place.y, "EPSG:4326" );
		return location;
	}

	public void setLocation( CellLocation location )
	{
		this.location = location;
	}

	/** The ground slope of the cell (ft/ft), as the terrain gave it. */
	public double getSlope()
	{
		return slope;
	}

	public void setSlope( double slope )
	{
		this.slope = slope;
	}
}
