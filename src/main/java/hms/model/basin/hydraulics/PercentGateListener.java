package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Told of the changes to a percent gate control (PercentGateControl): constructing one registers
 * it with the control, detach takes it off. Every callback does nothing here.
 */
public abstract class PercentGateListener
{
	private GateControl control;

	protected PercentGateListener(GateControl control)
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

	public void onGageNameChanged(String gageName)
	{
	}

	public void onMaximumGateOpeningChanged(ParamRange maxGateOpening)
	{
	}
}
