package hms.model.basin;

/**
 * One grid cell's part of a gridded deficit and constant loss at the end of a step: the cell's
 * weight (its share of the subbasin's area) with its moisture deficit, soil storage and the depth
 * it percolated in the step. The loss accumulators sum these, each times the weight, into
 * subbasin averages.
 */
public class BasinSample
{
	private final double weight;
	private final double deficit;
	private final double soilStorage;
	private final double percolation;

	public BasinSample( double weight, double deficit, double soilStorage, double percolation )
	{
		this.weight = weight;
		this.deficit = deficit;
		this.soilStorage = soilStorage;
		this.percolation = percolation;
	}

	public double getWeight()
	{
		return weight;
	}

	public double getDeficit()
	{
		return deficit;
	}

	public double getSoilStorage()
	{
		return soilStorage;
	}

	public double getPercolation()
	{
		return percolation;
	}
}
