package hms.model.basin;

import hec.heclib.util.HecTime;

/**
 * Generic basin computation observer.
 *
 * @see BasinManager
 **/
public class BasinObserver
{
	private BasinManager registry;

	/**
	 * Attach a listener to a basin.
	 *
	 * @param b The basin
	 **/
	public BasinObserver(BasinManager b)
	{
		registry = b;
		// The observer registers itself during construction, so each instance stays attached until
		// detach is called.
		registry.addObserver(this);
	}

	/** A listener its subclass attaches itself (to a basin model's handle). */
	protected BasinObserver()
	{
	}

	/** Attach a listener to an open basin network; it hears elementAdded. */
	public BasinObserver(Basin b)
	{
		basin = b;
		basin.addListener(this);
	}
	private Basin basin;

	/**
	 * Unregister this listener.
	 **/
	public void detach()
	{
		if (basin != null) { basin.removeListener(this); basin = null; return; }
		// Calling detach a second time finds the registry null, and the caught
		// NullPointerException makes that call a no-op.
		try
		{
			registry.removeObserver(this);
			// This is cleared only after removal succeeds.
			registry = null;
		}
		catch (NullPointerException npe) {}
	}

	/**
	 * Get this observer's registered name.
	 *
	 * @return registered name
	 **/
	public String getName()
	{
		// After detach this throws NullPointerException, because the registry is null.
		return registry.getBasin().getName();
	}

	/**
	 * Utility method, called when starting to compute an element. The default
	 * is a NOOP.
	 *
	 * @param e The element concerned in the event
	 *
	 * @param elements Element count
	 **/
	public void onComputeStart(ComputeEvent e, int elements)
	{}

	/**
	 * Utility method, called when stopping to compute an element. The default
	 * is a NOOP.
	 *
	 * @param e The element concerned in the event
	 *
	 * @param elements Element count
	 **/
	public void onComputeEnd(ComputeEvent e, int elements)
	{}

	/**
	 * Utility method, called when skipping computation for an element. The
	 * default is a NOOP.
	 *
	 * @param e The element concerned in the event
	 *
	 * @param elements Element count
	 **/
	public void onComputeSkip(ComputeEvent e, int elements)
	{}

	/**
	 * Utility method, called when starting a basin-wide computation run. The
	 * default is a NOOP.
	 *
	 * @param e The basin event
	 **/
	public void onRunStart(BasinEvent e)
	{}

	/**
	 * Utility method, called when a basin-wide computation run finishes. The
	 * default is a NOOP.
	 *
	 * @param e The basin event
	 **/
	public void onRunEnd(BasinEvent e)
	{}

	/**
	 * Utility method, called when a basin-wide computation run is canceled. The
	 * default is a NOOP.
	 *
	 * @param e The basin event
	 **/
	public void onRunCancel(BasinEvent e)
	{}

	/** Basin model (BasinModel) and basin network events; the defaults are NOOPs. */
	public void modelOpened(Basin b) {}
	public void modelClosing() {}
	public void modelClosed() {}
	public void timeUpdated(HecTime time) {}
	public void elementAdded(BasinElement node) {}
	public void close() { detach(); }
	public void unregister() { detach(); }
}
