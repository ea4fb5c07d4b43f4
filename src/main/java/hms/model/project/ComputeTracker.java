package hms.model.project;

/**
 * Counts the element computations of a run, for its progress: each element reports once it has
 * finished a pass (update).
 */
public class ComputeTracker
{
	private int count;

	public synchronized void update()
	{
		count++;
	}

	public synchronized int getCount()
	{
		return count;
	}

	/** An element finished a pass (update). */
	public void step()
	{
		update();
	}
}
