package hms.model.basin;

/**
 * Running statistics of the flows an element computes in a run: how many, their peak and their
 * mean, kept apart for the regulated and the unregulated flow. Missing values are skipped.
 */
public class FlowStatistics
{
	private static final double MISSING = -3.4028234663852886E38;

	private boolean regulated;
	private final double[] peak = { MISSING, MISSING };
	private final double[] sum = new double[2];
	private final int[] count = new int[2];

	/** Whether the element's results are regulated in this run. */
	public void setRegulated( boolean regulated )
	{
		this.regulated = regulated;
	}

	public boolean isRegulated()
	{
		return regulated;
	}

	/** Adds a computed flow, to the regulated or the unregulated statistics. */
	public synchronized void addValue( double flow, boolean regulated )
	{
		if ( flow == MISSING  ||  Double.isNaN( flow ) )
		{
			return;
		}
		int i = regulated ? 0 : 1;
		count[i]++;
		sum[i] += flow;
		if ( peak[i] == MISSING  ||  flow > peak[i] )
		{
			peak[i] = flow;
		}
	}

	public synchronized int getCount( boolean regulated )
	{
		return count[regulated ? 0 : 1];
	}

	/** The largest flow added; missing when none was. */
	public synchronized double getPeak( boolean regulated )
	{
		return peak[regulated ? 0 : 1];
	}

	/** The mean of the flows added; missing when none was. */
	public synchronized double getMean( boolean regulated )
	{
		int i = regulated ? 0 : 1;
		return count[i] == 0 ? MISSING : sum[i] / count[i];
	}
}
