package hms.model.basin.hydraulics;

/**
 * Told of the changes to one control structure (HydraulicComponent): constructing one registers it
 * with the structure, detach takes it off.
 */
public abstract class HydraulicComponentListener
{
	private HydraulicComponent component;

	protected HydraulicComponentListener(HydraulicComponent component)
	{
		this.component = component;
		if (component != null)
		{
			synchronized (component.listenerList)
			{
				component.listenerList.add(this);
			}
		}
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		HydraulicComponent c = component;
		if (c == null)
			return;
		synchronized (c.listenerList)
		{
			c.listenerList.remove(this);
		}
		component = null;
	}
}
