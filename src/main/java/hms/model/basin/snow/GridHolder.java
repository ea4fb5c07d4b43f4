package hms.model.basin.snow;

import hec.heclib.grid.GridData;
import hec.heclib.util.intContainer;

import hms.model.data.GridRecord;

import java.time.LocalDateTime;

/**
 * An initial-state grid a gridded snow component has open: the grid record of its name, read at
 * a time and cell until the component closes it (when the name changes).
 */
public class GridHolder
{
	private final BasinComponent owner;
	private GridRecord record;

	public GridHolder( BasinComponent owner, GridRecord record )
	{
		this.owner = owner;
		this.record = record;
	}

	public BasinComponent getOwner()
	{
		return owner;
	}

	public GridRecord getRecord()
	{
		return record;
	}

	/** The grid's value at the cell (column, row) at the time; NaN when closed, unreadable or undefined there. */
	public double getValueAt( LocalDateTime time, int column, int row )
	{
		if ( record == null )
			return Double.NaN;
		intContainer status = new intContainer();
		GridData data = record.getGridDataAt( time, 2, status );
		if ( status.value != 0 || data == null )
			return Double.NaN;
		double value = data.getValueAt( column, row );
		return value == -3.4028234663852886E38 ? Double.NaN : value;
	}

	/** Stops reading the grid. */
	public void close()
	{
		record = null;
	}
}
