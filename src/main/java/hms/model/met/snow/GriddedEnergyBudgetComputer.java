package hms.model.met.snow;

import hms.model.basin.GridComputer;

import java.util.List;

/**
 * The snow grids of the cells with the gridded energy budget snow method (the met model's snow method):
 * each update reads the "COLD CONTENT" grid of the window.
 */
public class GriddedEnergyBudgetComputer extends GridComputer
{
	public GriddedEnergyBudgetComputer( List cells )
	{
		super( cells );
	}

	@Override
	protected String getParameter()
	{
		return "COLD CONTENT";
	}
}
