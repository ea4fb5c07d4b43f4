package hms.model.basin.greenampt;

/**
 * The water in each layer of a soil moisture accounting loss, at the end of the step being
 * computed (current) and of the step before (previous); null while the loss has no layers.
 */
public class Storage
{
	public double[] current;
	public double[] previous;
}
