package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Told of the changes to an adjustable gate control (AdjustableGateControl): constructing one
 * registers it with the control, detach takes it off. Every callback does nothing here.
 */
public abstract class AdjustableGateListener
{
	private GateControl control;

	protected AdjustableGateListener(GateControl control)
	{
		this.control = control;
		if (control != null)
			control.addListener(this);
	}

	public void detach()
	{
		GateControl c = control;
		if (c == null)
			return;
		c.removeListener(this);
		control = null;
	}

	public void onInitialPercentOpenChanged(ParamRange initialPercentOpen)
	{
	}

	public void onInitialGateOpeningChanged(ParamRange initialGateOpening)
	{
	}

	public void onMaximumGateOpeningChanged(ParamRange maxGateOpening)
	{
	}

	public void onMinimumTimeChanged(ParamRange minTime)
	{
	}

	public void onGatePriorityChanged(int priority)
	{
	}
}
