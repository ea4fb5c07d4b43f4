package hms.model.basin;

import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the grids of one quantity for the cells of the gridded subbasins of a compute
 * (BasinComputer makes one for the snow method, one for the soil deficit and one for erosion).
 * setupGrid gives the grid the cells lie in; update reads the record of the quantity for a window
 * from the store and gives each cell its value, which the cell's method reads through getValue.
 * The record is /A/B/C/D/E/F/ with B the model (basin) name, C the computer's parameter, A and F
 * and the store file as setModelNames gives them.
 */
public abstract class GridComputer
{
	/** The value of a cell that no grid has given a value. */
	public static final double MISSING = -3.4028234663852886E38;

	/** The cell grids (CellGrid) of the subbasins, as BasinComputer collects them. */
	private final List cells;
	private final Map<CellElement, Double> values = new ConcurrentHashMap<>();
	private String gridName = "";
	private GridInfo gridInfo;
	private String modelName = "";
	private String aPart = "";
	private String fileName = "";
	private String fPart = "";
	private int unitSystem;

	protected GridComputer( List cells )
	{
		this.cells = cells;
	}

	/** The C part of the records this computer reads. */
	protected abstract String getParameter();

	/** The grid that holds the cells: its lower-left cell, its size in cells and its cell size. */
	public void setupGrid( String name, GridInfo info )
	{
		gridName = name == null ? "" : name;
		gridInfo = info;
		values.clear();
	}

	public String getGridName()
	{
		return gridName;
	}

	public GridInfo getGridInfo()
	{
		return gridInfo;
	}

	/** The B part of the records: the model (basin) name. */
	public void setModelName( String name )
	{
		modelName = name == null ? "" : name;
	}

	/** The A part, the store file and the F part of the records. */
	public void setModelNames( String aPart, String fileName, String fPart )
	{
		this.aPart = aPart == null ? "" : aPart;
		this.fileName = fileName == null ? "" : fileName;
		this.fPart = fPart == null ? "" : fPart;
	}

	/** The record names (B and A parts, store file, F part) another computer of the compute was given. */
	public void setModelNames( GridComputer other )
	{
		setModelName( other.modelName );
		setModelNames( other.aPart, other.fileName, other.fPart );
	}

	/**
	 * Reads the record of the window from start to end and gives every cell that lies in it its
	 * value; cells outside the record keep the value they had. Does nothing before setupGrid or
	 * without a store file, or when the store has no such record.
	 */
	public void update( HecTime start, HecTime end, int unitSystem )
	{
		this.unitSystem = unitSystem;
		if ( gridInfo == null  ||  fileName.length() == 0 )
		{
			return;
		}
		GriddedData record = new GriddedData();
		record.setDSSFileName( fileName );
		record.setGriddedPathnameParts( aPart, modelName, getParameter(), fPart );
		record.setGriddedTimeWindow( start, end );
		GridData grid = new GridData();
		int[] status = new int[1];
		record.retrieveGriddedData( true, grid, status );
		if ( status[0] != 0 )
		{
			return;
		}
		for ( Object o : cells )
		{
			for ( CellElement cell : ( (CellGrid)o ).getCells() )
			{
				double value = cell.getLocation().getValueIn( grid );
				if ( value != MISSING )
				{
					values.put( cell, value );
				}
			}
		}
	}

	/** The unit system of the values the last update read. */
	public int getUnitSystem()
	{
		return unitSystem;
	}

	/** The value the grids gave the cell; MISSING when none has. */
	public double getValue( CellElement cell )
	{
		Double value = values.get( cell );
		return value == null ? MISSING : value;
	}

	/** Drops the values of all cells. */
	protected void clearValues()
	{
		values.clear();
	}

	protected List getCells()
	{
		return cells;
	}
}
