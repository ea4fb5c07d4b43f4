package hms.model.basin;

/**
 * Whether a junction computes its local flow (its outflow less the flow from upstream elements
 * other than subbasins and sources): the basin's "Compute Local Flow At Junctions" option.
 */
public class LocalFlowOption
{
	private final Basin basin;

	public LocalFlowOption( Basin basin )
	{
		this.basin = basin;
	}

	public boolean isEnabled()
	{
		return basin != null  &&  basin.isComputeLocalFlowAtJunctions();
	}
}
