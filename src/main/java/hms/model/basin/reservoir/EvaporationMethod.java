package hms.model.basin.reservoir;

/**
 * How a reservoir loses water to evaporation from its pool: none, or a rate for each calendar
 * month (MonthlyEvaporation). The reservoir editor sets it on the route (setEvaporationMethod).
 */
public enum EvaporationMethod
{
	ZERO_EVAPORATION,
	MONTHLY_EVAPORATION
}
