package hms.model.basin;

import hms.discretization.CellRecord;
import hms.discretization.GridCell;

import org.locationtech.jts.geom.Coordinate;

/**
 * What a subbasin's grid cell element knows of its cell of the discretization: the column and row
 * of the cell in the grid, its area, its travel length to the subbasin's outlet and, for a cell
 * of a discretization file with map geometry, the longitude and latitude of its centroid.
 */
public class GridCellData
{
	private final int column;
	private final int row;
	private final double area;
	private final double travelLength;
	private final Coordinate place;

	public GridCellData( GridCell cell )
	{
		column = cell.getColumn();
		row = cell.getRow();
		area = cell.getArea();
		// the discretization readers carry the cell's travel length in its elevation
		travelLength = cell.getElevation();
		place = cell instanceof CellRecord record ? new Coordinate( record.getX(), record.getY() ) : null;
	}

	public int getColumn()
	{
		return column;
	}

	public int getRow()
	{
		return row;
	}

	public double getArea()
	{
		return area;
	}

	public double getTravelLength()
	{
		return travelLength;
	}

	/** The longitude (x) and latitude (y) of the cell's centroid; null for a cell file's cell. */
	public Coordinate getPlace()
	{
		return place;
	}
}
