package hms.model.basin;

import java.awt.Point;
import java.util.List;

/**
 * The grid cells a gridded subbasin's area is split into (Subbasin2.getCellGrid), in the order
 * the computations walk them.
 */
public interface CellGrid
{
	int getCellCount();

	/** The cells, each a CellElement (a HydraulicCell for a subbasin routed over a 2-D mesh). */
	List<CellElement> getCells();

	/** The subbasin whose area the cells split. */
	Subbasin2 getCellElement();

	/**
	 * The soil information of the cells: their subbasin, whose loss and erosion methods pick the
	 * grids a compute reads (Basin.usesMethod).
	 */
	default Subbasin2 getSoilInfo()
	{
		return getCellElement();
	}

	/** The lowest column (x) and row (y) of the cells. */
	default Point getMinPoint()
	{
		Point p = new Point( Integer.MAX_VALUE, Integer.MAX_VALUE );
		for ( CellElement cell : getCells() )
		{
			p.x = Math.min( p.x, cell.getX() );
			p.y = Math.min( p.y, cell.getY() );
		}
		return p;
	}

	/** The highest column (x) and row (y) of the cells. */
	default Point getMaxPoint()
	{
		Point p = new Point( Integer.MIN_VALUE, Integer.MIN_VALUE );
		for ( CellElement cell : getCells() )
		{
			p.x = Math.max( p.x, cell.getX() );
			p.y = Math.max( p.y, cell.getY() );
		}
		return p;
	}
}
