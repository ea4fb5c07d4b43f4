/*
 * Receives per-grain trap efficiency changes from a SedimentTrap; the callback is empty, so a
 * subclass overrides it to react.
 */
package hms.model.basin.reservoir;

import hms.ParamRange;
import hms.model.basin.sediment.GrainType;

public class EfficiencyListener extends SedimentListener
{
	public EfficiencyListener(SedimentTrap sedimentTrap)
	{
		super(sedimentTrap);
	}

	public void efficiencyChanged(GrainType key, ParamRange e)
	{
	}
}
