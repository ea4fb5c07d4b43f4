package hms.model.basin;

import hms.discretization.GridCell;

/**
 * What a subbasin's grid cell element knows of its cell of the discretization: the column and row
 * of the cell in the grid and its area.
 */
public class GridCellData
{
	private final int column;
	private final int row;
	private final double area;

	public GridCellData( GridCell cell )
	{
		column = cell.getColumn();
		row = cell.getRow();
		area = cell.getArea();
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
}
