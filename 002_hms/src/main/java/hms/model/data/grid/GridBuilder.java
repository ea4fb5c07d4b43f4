/*
 * Builds a Grid whose class depends on the path extension: .asc gives a FileGrid, .dss gives a
 * DataEntry backed by the registry's data store, and any other path throws.
 */
package hms.model.data.grid;

import hms.model.data.GridType;
import hms.model.data.DataEntry;
import hms.model.data.ModelRegistry;
import hms.model.data.GridManager;
import hms.model.data.event.ChangeNotifier;

public class GridBuilder
	{
	private String name;
	private String description;
	GridType gridType;
	private ChangeNotifier dataSource;
	
	
	public GridBuilder setName(String name)
		{
		this.name = name;
		return this;
		}
	
	
	public GridBuilder setDescription(String description)
		{
		this.description = description;
		return this;
		}
	
	
	public GridBuilder setGridType(GridType gridType)
		{
		this.gridType = gridType;
		return this;
		}
	
	
	public GridBuilder setDataSource(ChangeNotifier dataSource)
		{
		this.dataSource = dataSource;
		return this;
		}
	
	
	public Grid build()
		{
		if (name == null || name.isEmpty())
			{
			throw new IllegalArgumentException("Name must be provided.");
			}

		if (gridType == null)
			{
			throw new IllegalArgumentException("Type must be specified.");
			}

		if (dataSource == null)
			{
			throw new IllegalArgumentException("Data source must be provided.");
			}
		// Only .asc goes to FileGrid here, though FileGridBuilder itself also accepts .dss, .tif
		// and .tiff; no units or value mapper are passed.
		if (dataSource.getPath().matches(".*\\.asc"))
			{
			return FileGrid.builder2()
					.setName(name)
					.setDescription(description)
					.setGridType(gridType)
					.setDataSource(dataSource)
					.build();
			}
		else if (dataSource.getPath().matches(".*\\.dss"))
			{
			// Default data store
			GridManager dataMapper = ModelRegistry.getDataStore();
			// A null description picks the constructor without one; for .asc the FileGrid builder
			// turns it into an empty string instead.
			if (description == null)
				{
				return new DataEntry(name, gridType, dataMapper);
				}
			else
				{
				return new DataEntry(name, description, gridType, dataMapper);
				}
			}
		else
			{
			throw new IllegalArgumentException("Data source is not supported");
			}
		}
	}
