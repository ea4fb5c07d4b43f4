package hms.model.basin.snow;

import hms.model.data.TableData;
import hms.model.data.grid.DataItem;

/**
 * A gridded snow method as its data source editor sees it: the data of its initial conditions
 * (snow water equivalent, cold content and cold content ATI grids; elevation, interception,
 * storage, liquid water and melt rate ATI data), each null when the method names none.
 */
public interface GriddedSnowSource
{
	DataItem getSweDataGrid();

	DataItem getCcDataGrid();

	DataItem getCcAtiDataGrid();

	TableData getElevationDataGrid();

	TableData getInterceptionDataGrid();

	TableData getStorageDataGrid();

	TableData getLiquidDataGrid();

	TableData getMeltAtiDataGrid();
}
