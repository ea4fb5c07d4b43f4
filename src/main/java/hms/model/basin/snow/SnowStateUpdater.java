package hms.model.basin.snow;

/**
 * The state updates of a gridded snow component over a run: the step index its state was last
 * saved at (initializeState makes a new one for each run, so no state carries over).
 */
public class SnowStateUpdater
{
	private final BasinComponent component;
	private int savedIndex = -1;

	public SnowStateUpdater( BasinComponent component )
	{
		this.component = component;
	}

	public BasinComponent getComponent()
	{
		return component;
	}

	/** The step's state is saved. */
	public void saved( int index )
	{
		savedIndex = index;
	}

	/** The index of the step last saved; -1 before any. */
	public int getSavedIndex()
	{
		return savedIndex;
	}
}
