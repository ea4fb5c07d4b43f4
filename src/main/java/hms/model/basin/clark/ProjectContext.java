package hms.model.basin.clark;

import hms.ParamRange;
import hms.model.basin.BasinLink;
import hms.model.data.BasinState;

/**
 * The subbasin whose transform is being checked or computed on this thread (BasinTransform sets it
 * before it validates or computes): its name for messages, its unit system and its drainage area,
 * which the transform's ordinates are scaled by.
 */
public final class ProjectContext
{
	private static final ThreadLocal<BasinLink> CURRENT = new ThreadLocal<>();

	private ProjectContext()
	{
	}

	static void set( BasinLink link )
	{
		CURRENT.set( link );
	}

	public static String getName()
	{
		BasinLink link = CURRENT.get();
		return link == null ? "" : link.getName();
	}

	/** ENGLISH for unit system 1, METRIC otherwise. */
	public static BasinState getUnitSystem()
	{
		BasinLink link = CURRENT.get();
		return link != null && link.getUnitSystem() == 1 ? BasinState.ENGLISH : BasinState.METRIC;
	}

	/** The subbasin's drainage area (KM2 or MI2). */
	public static ParamRange getContextValue()
	{
		BasinLink link = CURRENT.get();
		return link == null ? new ParamRange() : link.getArea();
	}
}
