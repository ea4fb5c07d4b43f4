package hms.model.project;

import hms.model.element.Run;

/**
 * Told of the runs added to and removed from a run manager. It registers with the manager when
 * made and stays registered until detach.
 */
public class RunManagerObserver
{
	private RunManager manager;

	public RunManagerObserver( RunManager manager )
	{
		this.manager = manager;
		if ( manager != null )
		{
			manager.addObserver( this );
		}
	}

	/** A run was added to the manager. */
	public void runAdded( Run run )
	{
	}

	/** A run was removed from the manager. */
	public void runRemoved( Run run )
	{
	}

	/** Stops hearing from the manager; a second call does nothing. */
	public void detach()
	{
		if ( manager != null )
		{
			manager.removeObserver( this );
			manager = null;
		}
	}
}
