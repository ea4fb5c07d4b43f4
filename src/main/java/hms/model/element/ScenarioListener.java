package hms.model.element;

import hms.model.project.RunManager;
import hms.model.project.RunManagerObserver;

/**
 * Follows the runs of one source: a run added is told as a change of that run. Making one
 * registers it with the source; unregister takes it off again.
 */
public abstract class ScenarioListener extends RunManagerObserver
{
	protected ScenarioListener( ScenarioSource source )
	{
		super( (RunManager) source );
	}

	public void unregister()
	{
		detach();
	}

	@Override
	public void runAdded( Run run )
	{
		onScenarioChanged( run );
	}

	/** A run was added or changed; nothing by default. */
	public void onScenarioChanged( Run run )
	{
	}

	/** The run given was the one of that old name; nothing by default. */
	public void onScenarioNamed( Run run, String oldName )
	{
	}

	/** The run of that old name took a new name; nothing by default. */
	public void onScenarioNameChanged( String oldName )
	{
	}
}
