package hms.model.basin.erosion;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.basin.CellElement;
import hms.model.basin.CellGrid;
import hms.model.basin.GridComputer;

import java.util.List;

/**
 * The erosion grids of cells with the gridded RHEM erosion method: each update reads the sediment
 * load grid of the window; every step starts with none read (reset). The load a subbasin's cells
 * were given in an update (the sum over its cells) goes to the subbasin's gridded RHEM model as
 * the load of the step being computed.
 */
public class RhemComputer extends GridComputer
{
	public RhemComputer( List cells )
	{
		super( cells );
	}

	@Override
	protected String getParameter()
	{
		return "SEDIMENT LOAD";
	}

	/** Drops the loads read for the previous step. */
	public void reset()
	{
		clearValues();
	}

	/** A new compute: the gridded RHEM models drop the loads of the last one. */
	@Override
	public void setupGrid( String name, GridInfo info )
	{
		super.setupGrid( name, info );
		for ( Object o : getCells() )
		{
			if ( ( (CellGrid)o ).getCellElement().getErosionModel() instanceof GriddedRhemErosion rhem )
				rhem.clearLoads();
		}
	}

	@Override
	public void update( HecTime start, HecTime end, int unitSystem )
	{
		super.update( start, end, unitSystem );
		for ( Object o : getCells() )
		{
			CellGrid grid = (CellGrid)o;
			if ( !( grid.getCellElement().getErosionModel() instanceof GriddedRhemErosion rhem ) )
				continue;
			double load = 0.0;
			for ( CellElement cell : grid.getCells() )
			{
				double value = getValue( cell );
				if ( value != MISSING )
					load += value;
			}
			rhem.addLoad( load );
		}
	}
}
