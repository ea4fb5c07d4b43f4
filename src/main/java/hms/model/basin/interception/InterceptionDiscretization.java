package hms.model.basin.interception;

/**
 * How a canopy's interception is discretized: the gridding mode (simple, gridded simple,
 * dynamic), the unit system its parameters are given in (the unit index a parameter is built
 * with), and the interception storage at the start and end of the step being computed.
 */
public class InterceptionDiscretization
{
	private final GriddingMode griddingMode;
	private final int unitIndex;
	private double start;
	private double end;

	public InterceptionDiscretization( GriddingMode griddingMode, int unitIndex )
	{
		this.griddingMode = griddingMode;
		this.unitIndex = unitIndex;
	}

	public GriddingMode getGriddingMode()
	{
		return griddingMode;
	}

	public int getUnitIndex()
	{
		return unitIndex;
	}

	/** The storage at the start and the end of the step. */
	public void setStorage( double start, double end )
	{
		this.start = start;
		this.end = end;
	}

	public double getStart()
	{
		return start;
	}

	public double getEnd()
	{
		return end;
	}

	/** No step computed: no storage at either end. */
	public void clear()
	{
		start = 0.0;
		end = 0.0;
	}
}
