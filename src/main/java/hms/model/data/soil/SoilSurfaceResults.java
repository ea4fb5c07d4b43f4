package hms.model.data.soil;

/**
 * The results of a subbasin's soil surface over a run that its erosion method writes (003's
 * ErosionModelBase): the sediment concentration of each period leaving the surface and the sum
 * of the concentrations added step by step.
 */
public class SoilSurfaceResults
{
	private double[] concentrations = new double[0];
	private double loadSum;

	public synchronized void setConcentrations( double[] values )
	{
		concentrations = values == null ? new double[0] : values.clone();
	}

	public synchronized double[] getConcentrations()
	{
		return concentrations.clone();
	}

	public synchronized void addLoad( double value )
	{
		loadSum += value;
	}

	public synchronized double getLoadSum()
	{
		return loadSum;
	}

	/** Clears the results before a compute. */
	public synchronized void clear()
	{
		concentrations = new double[0];
		loadSum = 0.0;
	}
}
