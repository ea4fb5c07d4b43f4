/*
 * Holds a named grid whose cell values come from a raster file, built from parameter records or a
 * builder and read from disk only when first needed. readProperties gathers name, description,
 * units and grid type, lets ChangeNotifier and ValueMapper read their own records from the same
 * list, checks that the file exists, and hands everything to FileGridBuilder. The raster is then
 * loaded once by ensureLoaded and cached in loadedGrid, which getGrid, getValues and getLoadedGrid
 * all go through. getValues passes band 1 through the value mapper, and withName makes a renamed
 * grid with the same settings.
 */
package hms.model.data.grid;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.grid.DoubleRaster;
import hms.grid.GridDefinition;
import hms.a.e.raster.RasterSource;
import hms.util.PropertyEntry;
import hms.model.data.GridType;
import hms.model.data.event.ChangeNotifier;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.format.MeasurementParseException;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;

public class FileGrid implements Grid
	{
	/**
	 * Set in the static block, after the unit system has been loaded.
	 */
	private static final Logger logger;
	private final String name;
	private final String description;
	private final GridType gridType;
	private final ChangeNotifier dataSource;
	private final Unit<?> units;
	private final ValueMapper valueMapper;
	/**
	 * Null until the first successful load; volatile so the unlocked null check in ensureLoaded
	 * sees a fully assigned raster.
	 */
	private volatile DoubleRaster loadedGrid;
	
	
	static
		{
		// Load the US customary unit system before any units are parsed
		USCustomary.getInstance();
		logger = Logger.getLogger(FileGrid.class.getName());
		}
	
	
	/**
	 * Reached through FileGridBuilder.build, which has already rejected a missing name, type or
	 * data source and replaced a null description with an empty string.
	 */
	FileGrid(FileGridBuilder fileGridBuilder)
		{
		name = fileGridBuilder.name;
		description = fileGridBuilder.description;
		gridType = fileGridBuilder.gridType;
		dataSource = fileGridBuilder.dataSource;
		units = fileGridBuilder.units;
		valueMapper = fileGridBuilder.valueMapper;
		}
	
	
	/**
	 * Each call returns a fresh builder whose value mapper starts as the identity mapper.
	 */
	public static FileGridBuilder builder2()
		{
		return new FileGridBuilder();
		}
	
	
	@Override
	public String getName()
		{
		return name;
		}
	
	
	@Override
	public String getDescription()
		{
		return description;
		}
	
	
	@Override
	public ChangeNotifier getDataSource()
		{
		return dataSource;
		}
	
	
	@Override
	public GridType getGridType()
		{
		return gridType;
		}
	
	
	@Override
	public Unit<?> getUnits()
		{
		return units;
		}
	
	
	public ValueMapper getValueMapper()
		{
		return valueMapper;
		}
	
	
	/**
	 * The switch matches keys exactly, so "Grid" is not read as "grid", and a repeated key keeps
	 * its last value. A missing grid or gridtype record leaves null, which build then rejects with
	 * IllegalArgumentException.
	 */
	public static FileGrid readProperties(List parameterRecords) throws IOException
		{
		String gridName = null;
		String gridDescription = null;
		Unit<?> units = null;
		GridType gridType = null;
		Iterator iter = parameterRecords.iterator();
		while (iter.hasNext())
			{
			PropertyEntry nextRecord = (PropertyEntry)iter.next();
			String key = nextRecord.getKey();
			String value = nextRecord.getValue();
			switch (key)
				{
				case "grid":
					gridName = value;
					break;
				case "description":
					gridDescription = value;
					break;
				case "units":
					try
						{
						units = SimpleUnitFormat.getInstance().parse(value);
						}
					catch (MeasurementParseException e)
						{
						// The unparsable value is not logged and units stay null, so writeDetails
						// later leaves out the Units line.
						logger.info(() -> "Units parse failed");
						}
					break;
				case "gridtype":
					gridType = GridType.fromInternalName(value);
					break;
				case "end":
				default:
				}
			}
		
		// Data source
		ChangeNotifier dataSource = ChangeNotifier.fromProperties(parameterRecords);
		// Value mapper
		ValueMapper valueMapper = ValueMapper.fromProperties(parameterRecords);
		// Check that the file exists
		String filePathString = dataSource.getPath();
		// Files.notExists is false when existence cannot be determined, so only a path known to be
		// absent stops loading here.
		if (Files.notExists(Paths.get(filePathString)))
			{
			ErrorProcessor.notifyError(
					10646,
					new Object[] {gridName, filePathString},
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			// The error is both shown in the display list and thrown, so the caller gets no grid.
			throw new IOException(String.format("Could not load grid \"%s\". File \"%s\" does not exist",
					gridName, filePathString));
			}
		
		return FileGrid.builder2()
				.setName(gridName)
				.setDescription(gridDescription)
				.setDataSource(dataSource)
				.setUnits(units)
				.setGridType(gridType)
				.setValueMapper(valueMapper)
				.build();
		}
	
	
	/**
	 * Description is written only when non-empty and units only when parsed; the data source and
	 * value mapper then add their own lines before the closing "End:" and a blank line.
	 */
	@Override
	public void writeDetails(PrintWriter writer)
		{
		writer.println("Grid: " + name);
		writer.println("     Grid Type: " + gridType);
		if (description != null && !description.isEmpty())
			{
			writer.println("     Description: " + description);
			}
		
		if (units != null)
			{
			writer.println("     Units: " + units.toString());
			}
		
		dataSource.writeDetails(writer);
		valueMapper.writeDetails(writer);
		
		writer.println("End:");
		writer.println();
		}
	
	
	/**
	 * May throw UncheckedIOException if the file cannot be read on first use.
	 */
	public GridDefinition getGrid()
		{
		ensureLoaded();
		return this.loadedGrid.getGrid();
		}
	
	
	/**
	 * Checks only that the file exists now, so the result is 0 or 1; unreadable contents are found
	 * only on first load.
	 */
	public int validate()
		{
		int errorCount = 0;
		
		Path path = Paths.get(dataSource.getPath());
		if (!Files.exists(path))
			{
			Object[] args = new Object[] {name, path};
			ErrorProcessor.notifyError(
					17950,
					args,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errorCount;
			}
		
		return errorCount;
		}
	
	
	/**
	 * Double-checked locking: the first check skips the lock once loaded, and the second stops two
	 * threads that both saw null from reading the file twice.
	 */
	private void ensureLoaded()
		{
		if (loadedGrid != null)
			{
			return;
			}
		synchronized (this)
			{
			if (loadedGrid != null)
				{
				return;
				}
			// try-with-resources closes the raster source whether conversion succeeds or throws.
			try (RasterSource rasterSource = RasterSource.open(dataSource.getPath(), dataSource.getDatasetName()))
				{
				DoubleRaster loadedGrid = rasterSource.toDoubleGrid();
				this.loadedGrid = loadedGrid;
				}
			catch (IOException e)
				{
				// The failure is logged and rethrown. loadedGrid stays null, and the next call tries
				// to open the file again.
				logger.log(Level.SEVERE, e, e::getMessage);
				throw new UncheckedIOException(e);
				}
			}
		}
	
	
	public double[] getValues()
		{
		ensureLoaded();
		// Only band 1 is used; with the identity mapper the band's array is returned as is.
		return valueMapper.map(loadedGrid.getBand(1));
		}
	
	
	public DoubleRaster getLoadedGrid()
		{
		ensureLoaded();
		return loadedGrid;
		}
	
	
	/**
	 * The name is checked here as well as in build; the data source is passed through its copy()
	 * call, while units and value mapper are passed as they are.
	 */
	public FileGrid withName(String newName)
		{
		if (newName == null || newName.isEmpty())
			{
			throw new IllegalArgumentException("Invalid name");
			}
		
		return FileGrid.builder2()
				.setName(newName)
				.setDescription(description)
				.setGridType(gridType)
				.setDataSource(dataSource.copy())
				.setUnits(units)
				.setValueMapper(valueMapper)
				.build();
		}
	
	
	/**
	 * loadedGrid is not compared, so a loaded and an unloaded grid with the same settings are
	 * equal; units go through Objects.equals because they may be null.
	 */
	@Override
	public boolean equals(Object o)
		{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FileGrid fileGrid = (FileGrid)o;
		return name.equals(fileGrid.name) &&
				description.equals(fileGrid.description) &&
				gridType == fileGrid.gridType &&
				dataSource.equals(fileGrid.dataSource) &&
				Objects.equals(units, fileGrid.units) &&
				valueMapper.equals(fileGrid.valueMapper);
		}
	
	
	@Override
	public int hashCode()
		{
		// Uses the same fields as equals, so equal grids hash alike.
		return Objects.hash(name, description, gridType, dataSource, units, valueMapper);
		}
	
		
	
	/** The builder, under the name the mapping editor uses. */
	public static FileGridBuilder builder()
		{
		// Same builder as builder2.
		return builder2();
		}
	
	
	/** The grid's metadata: its units. */
	public Unit<?> getMetadata()
		{
		// Same value as getUnits, null when no units were parsed.
		return units;
		}
	
	
	/** The file the grid is read from. */
	public ChangeNotifier getFileReference()
		{
		// Same object as getDataSource.
		return dataSource;
		}
}
