package hms.model.basin.erosion;

import hms.model.basin.GridComputer;

import java.util.List;

/**
 * The erosion grids of cells with the gridded RHEM erosion method: each update reads the sediment
 * load grid of the window; every step starts with none read (reset).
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
}
