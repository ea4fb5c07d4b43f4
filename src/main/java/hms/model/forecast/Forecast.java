package hms.model.forecast;

import hms.model.Project;

/**
 * A forecast alternative of a project as the main window holds it (002 calls the forecast entry
 * by this name): the same run-like compute over a forecast time window, with its blending.
 */
public class Forecast extends DataRecord
{
	public Forecast( Project project, String name )
	{
		super( project, name );
	}
}
