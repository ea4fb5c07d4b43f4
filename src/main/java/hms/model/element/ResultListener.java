package hms.model.element;

import hms.model.project.Project2;

/**
 * Follows the computes of one run: after each compute it is told the time window computed (whose
 * compute result is the run) and whether results were loaded. Making one registers it with the
 * run; detach takes it off again.
 */
public abstract class ResultListener
{
	private Run run;

	protected ResultListener( DataSelection selection )
	{
		if ( selection instanceof Run r )
		{
			run = r;
			run.addResultListener( this );
		}
	}

	/** Stops hearing from the run; a second call does nothing. */
	public void detach()
	{
		if ( run != null )
		{
			run.removeResultListener( this );
			run = null;
		}
	}

	public abstract void onResultChanged( Project2 window, boolean resultLoaded );
}
