package hms.model.basin.reservoir;

import hms.ParamRange;

/**
 * Hears of the settings of a {@link ReservoirTemperature} method changed; the callbacks do
 * nothing until a subclass overrides them. Constructing one registers it with the method.
 */
public class ReservoirTemperatureListener extends SedimentListener {

	public ReservoirTemperatureListener(ReservoirTemperature method) {
		super(method);
	}

	/** The temperature became specified by a gage (true) or the average (false). */
	public void temperatureMethodChanged(boolean specified) {
	}

	public void averageTemperatureChanged(ParamRange newValue) {
	}

	public void temperatureGageChanged(String newValue) {
	}

	public void temperatureInputChanged(boolean newValue) {
	}
}
