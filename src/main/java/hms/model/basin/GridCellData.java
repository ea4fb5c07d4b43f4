package hms.model.basin;

import hms.discretization.GridCell;

/**
 * What a subbasin's grid cell element knows of its cell of the discretization: the column and row
 * of the cell in the grid, its area and its travel length to the subbasin's outlet.
 */
public class GridCellData
{
	private final int column;
	private final int row;
	private final double area;
	private final double travelLength;

	public GridCellData( GridCell cell )
	{
		column = cell.getColumn();
		row = cell.getRow();
		area = cell.getArea();
		// the discretization readers carry the cell's travel length in its elevation
		travelLength = cell.getElevation();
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
}
