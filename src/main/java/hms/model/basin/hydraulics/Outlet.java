package hms.model.basin.hydraulics;

import hms.model.basin.SimulationContext;

import java.time.LocalDateTime;

/**
 * A gated opening whose gate a GateControl sets: its number among the structure's gates, the
 * structure it belongs to and the element whose messages it reports (GateOrificeWeir, Gate).
 */
public interface Outlet
{
	/** The number of digits its values are shown with. */
	int getPrecision();

	/** Its number, from 1. */
	int getNumber();

	/** The structure it belongs to. */
	HydraulicStructure getStructure();

	/** The element it reports to. */
	SimulationContext getContext();

	/**
	 * The structure's flow with the pool at the elevation when this outlet is opened to its
	 * maximum opening, the others as they stand at the time (the most it can pass).
	 */
	double evaluate(double elevation, LocalDateTime time);

	/** The percent opening at which the outlet passes that most flow with the pool at the elevation. */
	double evaluate(double elevation);

	/**
	 * Whether the opening limits the outlet's flow at its last flow computed (the pool over the gate
	 * lip), so that opening it further passes more.
	 */
	boolean isFlowLimited();

	/** The location (B part) the outlet's series of a tag go under: the tag with the outlet's number. */
	default String resolveDataType(String tag)
	{
		return tag + " " + getNumber();
	}
}
