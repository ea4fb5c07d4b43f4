package hms.model.element;

import hms.model.project.Project2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the computes of one run or analysis: after each compute it is told the time window
 * computed (whose compute result is the run; null for an analysis, whose compute spans several)
 * and whether results were loaded. Making one registers it with the run, or (an analysis) with
 * the listeners that computed tells; detach takes it off again.
 */
public abstract class ResultListener
{
	/** The listeners of analyses (selections that are not runs). */
	private static final List<ResultListener> ANALYSIS_LISTENERS = new CopyOnWriteArrayList<>();
	private Run run;
	private DataSelection analysis;

	protected ResultListener( DataSelection selection )
	{
		if ( selection instanceof Run r )
		{
			run = r;
			run.addResultListener( this );
		}
		else if ( selection != null )
		{
			analysis = selection;
			ANALYSIS_LISTENERS.add( this );
		}
	}

	/** Stops hearing from the run or analysis; a second call does nothing. */
	public void detach()
	{
		if ( run != null )
		{
			run.removeResultListener( this );
			run = null;
		}
		ANALYSIS_LISTENERS.remove( this );
	}

	/** Tells the listeners of the analysis that it computed (again). */
	public static void computed( DataSelection analysis )
	{
		for ( ResultListener listener : ANALYSIS_LISTENERS )
		{
			if ( listener.analysis == analysis )
				listener.onResultChanged( null, analysis.hasResults() );
		}
	}

	public abstract void onResultChanged( Project2 window, boolean resultLoaded );
}
