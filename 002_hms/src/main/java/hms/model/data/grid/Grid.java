/*
 * Common view of a grid: name, description, data source, type, units and a details writer, plus
 * static helpers that build a grid or make a renamed copy.
 */
package hms.model.data.grid;

import hms.model.data.DataEntry;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;

import java.io.PrintWriter;

import javax.measure.Unit;

public interface Grid
	{
	String getName();
	
	
	String getDescription();
	
	
	ChangeNotifier getDataSource();
	
	
	GridType getGridType();
	
	
	Unit<?> getUnits();
	
	
	void writeDetails(PrintWriter printWriter);
	
	
	static GridBuilder builder()
		{
		return new GridBuilder();
		}
	
	
	/**
	 * Each kind is renamed its own way; the last branch rebuilds through GridBuilder, so the copy
	 * keeps only the path and may come back as a different class.
	 */
	static Grid rename(String newName, Grid grid)
		{
		if (grid instanceof DataEntry)
			{
			// The new entry takes the registry's data store, not anything from the old grid's data
			// source or units.
			return new DataEntry(newName, grid.getDescription(), grid.getGridType(), ModelRegistry.getDataStore());
			}
		else if (grid instanceof FileGrid)
			{
			return ((FileGrid)grid).withName(newName);
			}
		else
			{
			// Build a copy of this grid based on the existing grid, with the new name
			ChangeNotifier dataSource = ChangeNotifier.builder().setPath(grid.getDataSource().getPath()).build();
			return builder()
					.setName(newName)
					.setDescription(grid.getDescription())
					.setGridType(grid.getGridType())
					.setDataSource(dataSource)
					.build();
			}
		}
	}
