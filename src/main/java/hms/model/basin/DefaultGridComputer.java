package hms.model.basin;

import java.util.List;

/**
 * The snow grid computer of a compute whose met model has no gridded snow method: it reads the
 * snow water equivalent grids ("SWE") the cells start from.
 */
public class DefaultGridComputer extends GridComputer
{
	public DefaultGridComputer( List cells )
	{
		super( cells );
	}

	@Override
	protected String getParameter()
	{
		return "SWE";
	}
}
