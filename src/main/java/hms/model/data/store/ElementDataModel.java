package hms.model.data.store;

import hms.model.basin.BasinElement4;
import hms.model.data.DataModel;
import hms.model.project.Project2;

/**
 * The results model an element makes for a run (JunctionElement.resetForSimulation): a DataModel
 * that knows the run's window and interval.
 */
public class ElementDataModel extends DataModel
{
	private final Project2 window;
	private final int interval;

	public ElementDataModel( BasinElement4 element, Project2 window, int interval )
	{
		super( element );
		this.window = window;
		this.interval = interval;
	}

	public Project2 getWindow()
	{
		return window;
	}

	public int getInterval()
	{
		return interval;
	}
}
