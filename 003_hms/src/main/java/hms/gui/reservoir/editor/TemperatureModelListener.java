/*
 * Maps temperature-model events onto TemperaturePanel refreshes, rereading values from the model
 * instead of using the ones passed. Each event refreshes one widget, except a temperature-input
 * change, which refreshes both the average temperature field and the gage selector.
 */
package hms.gui.reservoir.editor;

import hms.ParamRange;
import hms.model.basin.reservoir.ReservoirTemperatureListener;
import hms.model.basin.reservoir.ReservoirTemperature;

class TemperatureModelListener extends ReservoirTemperatureListener
{
	final TemperaturePanel temperaturePanel;

	TemperatureModelListener(TemperaturePanel temperaturePanel,
			ReservoirTemperature reservoir)
	{
		super(reservoir);
        this.temperaturePanel = temperaturePanel;
    }

	@Override
	public void temperatureMethodChanged(boolean newValue)
	{
		temperaturePanel.refreshMethod();
	}

	@Override
	public void averageTemperatureChanged(ParamRange newValue)
	{
		temperaturePanel.refreshTemperature();
	}

	@Override
	public void temperatureGageChanged(String newValue)
	{
		temperaturePanel.refreshGage();
	}

	@Override
	public void temperatureInputChanged(boolean newValue)
	{
		// Both widgets are reloaded because this event is tied to neither one alone.
		temperaturePanel.refreshTemperature();
		temperaturePanel.refreshGage();
	}
}
