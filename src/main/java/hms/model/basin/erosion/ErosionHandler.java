package hms.model.basin.erosion;

/**
 * Runs a subbasin's erosion method once the run has computed the subbasin's flow: the method
 * takes its parameters' values (refreshValues) and computes its events into the subbasin's
 * sediment load (computeErosion).
 */
public class ErosionHandler
{
	private final BasinElement method;

	public ErosionHandler( BasinElement method )
	{
		this.method = method;
	}

	/** 0 when the method computed. */
	public int compute()
	{
		method.refreshValues();
		return method.computeErosion();
	}
}
