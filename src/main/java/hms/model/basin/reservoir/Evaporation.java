package hms.model.basin.reservoir;

/**
 * Evaporation from a reservoir's pool: the volume lost per second at a pool elevation and surface
 * area (MonthlyEvaporation). A controlled-outflow route takes it out of the pool at each step.
 */
public interface Evaporation
{
	/** The method of the evaporation. */
	EvaporationMethod getType();

	/**
	 * The pool's loss in flow units at the elevation and surface area of the pool, for the step
	 * that ends at the time set last (AbstractEvaporation.setTime).
	 */
	double evaporate(double elevation, double area);
}
