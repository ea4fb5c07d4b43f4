package hms.model.basin.loss;

import hms.model.basin.GridComputer;

import java.util.List;

/**
 * The soil deficit grids of the cells of the gridded subbasins: each update reads the moisture
 * deficit of the window, and every step starts with no deficit read (resetDeficits), so a cell
 * that no grid covers in a step keeps the deficit its own loss method computes.
 */
public class DeficitComputer extends GridComputer
{
	public DeficitComputer( List cells )
	{
		super( cells );
	}

	@Override
	protected String getParameter()
	{
		return "MOISTURE DEFICIT";
	}

	/** Drops the deficits read for the previous step. */
	public void resetDeficits()
	{
		clearValues();
	}
}
