package hms.model.basin;

/**
 * The state of one layer of a soil moisture accounting loss at the end of a step (a soil layer's
 * snapshot, not a kind of gage): the water it stores, its capacity, its percolation rate, the
 * depth that percolated out of it in the step and the lateral flow it gave.
 */
public class GageType
{
	public double storage;
	public double capacity;
	public double rate;
	public double percolation;
	public double flow;
}
