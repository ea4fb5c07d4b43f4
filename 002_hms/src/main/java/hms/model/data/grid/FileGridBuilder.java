/*
 * Collects the settings for a FileGrid through chained setters; build rejects a missing name, type
 * or data source and accepts only paths ending in .asc, .dss, .tif or .tiff.
 */
package hms.model.data.grid;

import hms.model.data.GridType;
import hms.model.data.event.ChangeNotifier;

import javax.measure.Unit;

public class FileGridBuilder
	{
	String name;
	String description;
	GridType gridType;
	Unit<?> units;
	ChangeNotifier dataSource;
	ValueMapper valueMapper;
	
	
	public FileGridBuilder()
		{
		// Grids built without a mapper therefore return their raster values unchanged.
		valueMapper = IdentityValueMapper.instance();
		}
	
	
	public FileGridBuilder setName(String name)
		{
		this.name = name;
		return this;
		}
	
	
	public FileGridBuilder setDescription(String description)
		{
		this.description = description;
		return this;
		}
	
	
	public FileGridBuilder setGridType(GridType gridType)
		{
		this.gridType = gridType;
		return this;
		}
	
	
	public FileGridBuilder setUnits(Unit<?> units)
		{
		this.units = units;
		return this;
		}
	
	
	public FileGridBuilder setDataSource(ChangeNotifier dataSource)
		{
		this.dataSource = dataSource;
		return this;
		}
	
	
	public FileGridBuilder setValueMapper(ValueMapper mapper)
		{
		this.valueMapper = mapper;
		return this;
		}
	
	
	/**
	 * Checks run in order name, type, data source, extension, so the first missing field is the
	 * one reported.
	 */
	public FileGrid build()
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
		
		if (description == null)
			{
			description = "";
			}
		
		// The pattern must match the whole path and is case-sensitive: "/data/dem.tif" passes,
		// "/data/dem.TIF" throws.
		if (dataSource.getPath().matches(".*\\.(asc|dss|tif|tiff)"))
			{
			return new FileGrid(this);
			}
		else
			{
			throw new IllegalArgumentException("Data source is not supported");
			}
		
		}
	}
