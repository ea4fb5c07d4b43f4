package hms.model.basin;

/**
 * Follows an element through the iterations of a run that computes the basin more than once; it
 * is enabled only for such runs, and counts the iterations the element has finished.
 */
public class IterationTracker
{
	private boolean enabled;
	private int iterations;

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		iterations = 0;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** An iteration of the run ended; counted only while enabled. */
	public void iterationFinished()
	{
		if ( enabled )
		{
			iterations++;
		}
	}

	public int getIterationCount()
	{
		return iterations;
	}
}
