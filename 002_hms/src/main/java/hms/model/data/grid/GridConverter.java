/*
 * Turns a DataEntry into a FileGrid with the same name, description, type and data source.
 */
package hms.model.data.grid;

import hms.model.data.GridType;
import hms.model.data.DataEntry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.UnitLookup;

import javax.measure.Unit;

public class GridConverter
	{
	public static FileGrid toFileGrid(DataEntry grid)
		{
		String name = grid.getName();
		String description = grid.getDescription();
		GridType gridType = grid.getGridType();
		ChangeNotifier dataSource = grid.getDataSource();
		// Units are looked up from the entry's units name; no value mapper is set, so the
		// builder's identity mapper is used.
		Unit<?> units = UnitLookup.toUnit(grid.getUnitsName());
		// Convert the DataEntry to FileGrid
		return FileGrid.builder2()
				.setName(name)
				.setDescription(description)
				.setGridType(gridType)
				.setDataSource(dataSource)
				.setUnits(units)
				.build();
		}
	}
