/*
 * Forwards inflow-model change events to the matching InflowPanel refresh method, so only the
 * changed field reloads. The value passed in is ignored; the panel rereads it from the model.
 */
package hms.gui.reservoir.editor;

import hms.ParamRange;
import hms.model.basin.reservoir.ReservoirInflow;
import hms.model.basin.reservoir.ReservoirInflowListener;

class InflowModelListener extends ReservoirInflowListener
{
	final InflowPanel panel;

	InflowModelListener(InflowPanel panel, ReservoirInflow reservoir)
	{
		super(reservoir);
        this.panel = panel;
    }

	@Override
	public void capacityElevationChanged(ParamRange newValue)
	{
		panel.refreshCapacityElevation();
	}

	@Override
	public void annualInflowVolumeChanged(ParamRange newValue)
	{
		panel.refreshAnnualInflowVolume();
	}

	@Override
	public void constantAChanged(ParamRange newValue)
	{
		panel.refreshConstantA();
	}

	@Override
	public void constantBChanged(ParamRange newValue)
	{
		panel.refreshConstantB();
	}
}
