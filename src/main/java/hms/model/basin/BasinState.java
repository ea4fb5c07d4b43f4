package hms.model.basin;

import hec.heclib.grid.HRAP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a gridded snow method needs to know of the gridded basin it computes for: the grid cells
 * of its subbasins (BasinElement5, each with its column, row and area), the basin's total area,
 * the grid's cell size and the lower (origin) and upper (extent) HRAP corners of the cells.
 */
public class BasinState
{
	private final List<BasinElement5> elements;
	private final double area;
	private final double cellSize;
	private final HRAP lower;
	private final HRAP upper;

	public BasinState( List<BasinElement5> elements, double area, double cellSize, HRAP lower, HRAP upper )
	{
		this.elements = elements;
		this.area = area;
		this.cellSize = cellSize;
		this.lower = lower;
		this.upper = upper;
	}

	/** The grid cells, in the basin's order; read only. */
	public List<BasinElement5> getElements()
	{
		return Collections.unmodifiableList( elements );
	}

	/** The grid cells, as the subbasins of the gridded basin. */
	public List<BasinElement5> getSubbasins()
	{
		return getElements();
	}

	/** The grid cells that are GridCells (the gridded energy budget's cells). */
	public List<GridCell> getGridCells()
	{
		List<GridCell> cells = new ArrayList<>();
		for ( BasinElement5 element : elements )
			if ( element instanceof GridCell cell )
				cells.add( cell );
		return cells;
	}

	/** The total area of the basin. */
	public double getArea()
	{
		return area;
	}

	public double getTotalArea()
	{
		return area;
	}

	public double getCellSize()
	{
		return cellSize;
	}

	/** The lower corner (origin) of the cells. */
	public HRAP getLowerHrap()
	{
		return lower;
	}

	public HRAP getHrapOrigin()
	{
		return lower;
	}

	public HRAP getOrigin()
	{
		return lower;
	}

	/** The upper corner (extent) of the cells. */
	public HRAP getUpperHrap()
	{
		return upper;
	}

	public HRAP getHrapExtent()
	{
		return upper;
	}

	public HRAP getExtent()
	{
		return upper;
	}
}
