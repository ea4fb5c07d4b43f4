package hms.model.basin.reservoir;

/**
 * Told of the changes to a reservoir's evaporation: constructing one registers it with the
 * evaporation, detach takes it off. A subclass (EvaporationListener) overrides the callbacks it
 * needs.
 */
public abstract class EvaporationListenerBase
{
	private AbstractEvaporation evaporation;

	protected EvaporationListenerBase(AbstractEvaporation evaporation)
	{
		this.evaporation = evaporation;
		if (evaporation != null)
			evaporation.addListener(this);
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		AbstractEvaporation e = evaporation;
		if (e == null)
			return;
		e.removeListener(this);
		evaporation = null;
	}
}
