package hms.model.basin.greenampt;

/**
 * One layer of a soil moisture accounting loss (the soil profile, groundwater layer 1 or 2): its
 * capacity, the rate water percolates out of it when full, the storage coefficient (hours) of its
 * lateral outflow, and the water it holds. A layer with no capacity is not part of the loss.
 */
public class SoilLayer
{
	double capacity;
	double rate;
	double coefficient;
	double storage;
	/** What left the layer in the last step: percolation down and lateral flow. */
	double percolation;
	double flow;

	SoilLayer()
	{
	}

	SoilLayer( SoilLayer other )
	{
		capacity = other.capacity;
		rate = other.rate;
		coefficient = other.coefficient;
		storage = other.storage;
	}

	/** True when the layer has a capacity. */
	public boolean isDefined()
	{
		return capacity > 0.0;
	}

	public double getStorage()
	{
		return storage;
	}

	public double getCapacity()
	{
		return capacity;
	}

	public double getRate()
	{
		return rate;
	}

	/** The layer's fill, 0 to 1; 0 for a layer with no capacity. */
	double fraction()
	{
		return capacity > 0.0 ? Math.min( storage / capacity, 1.0 ) : 0.0;
	}
}
