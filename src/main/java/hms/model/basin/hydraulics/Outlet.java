package hms.model.basin.hydraulics;

import hms.model.basin.SimulationContext;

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
}
