package hms.model.basin.loss;

import java.util.List;

/**
 * The soil deficit grids of subbasins with a gridded loss method (gridded deficit and constant,
 * gridded soil moisture accounting): the deficit grids of the soil layer ("SOIL DEFICIT").
 */
public class GriddedDeficitComputer extends DeficitComputer
{
	public GriddedDeficitComputer( List cells )
	{
		super( cells );
	}

	@Override
	protected String getParameter()
	{
		return "SOIL DEFICIT";
	}
}
