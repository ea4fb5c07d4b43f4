package hms.model.met.snow;

import hms.model.basin.GridComputer;

import java.util.List;

/**
 * The snow grids of the cells with the gridded temperature index snow method (the met model's snow method):
 * each update reads the "SWE" grid of the window.
 */
public class GriddedTemperatureIndexComputer extends GridComputer
{
	public GriddedTemperatureIndexComputer( List cells )
	{
		super( cells );
	}

	@Override
	protected String getParameter()
	{
		return "SWE";
	}
}
