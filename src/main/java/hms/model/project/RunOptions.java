package hms.model.project;

/**
 * The options of a run that its elements read while computing: how the output series are stored
 * (the storage mode the run's series take; 0 unless the run sets another).
 */
public class RunOptions
{
	private int storageMode;

	/** The options the run's series are stored by (003's name): these. */
	public RunOptions getSeriesSettings()
	{
		return this;
	}

	public int getStorageMode()
	{
		return storageMode;
	}

	public void setStorageMode( int storageMode )
	{
		this.storageMode = storageMode;
	}

	/** The unit system the run's results are kept in (as ModelElement counts them; 2 unless set). */
	private int unitSystem = 2;

	public int getUnitSystem()
	{
		return unitSystem;
	}

	public void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}
}
