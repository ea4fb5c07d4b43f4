package hms.model.basin;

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
}
