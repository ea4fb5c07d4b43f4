package hms.model.basin.reservoir;

import hms.ParamRange;

public class EvaporationListener extends EvaporationListenerBase
{
	public EvaporationListener(MonthlyEvaporation evaporation)
	{
		super(evaporation);
	}

	/**
	 * called when all monthly rates have changed
	 */
	public void onRatesChanged()
	{
	}

	/**
	 * called when a single monthly rate has changed
	 * @param rate the changed Quantity
	 * @param deprecatedMonth the month index
	 */
	public void onRateChanged(ParamRange rate, int deprecatedMonth)
	{
	}
}
