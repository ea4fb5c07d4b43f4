package hms.model.basin.diversion;

/**
 * How a diversion element divides the sediment of its inflow: ZERO diverts none, EFFICIENCY a
 * fraction of it, SPECIFIED_LOAD a load read from a gage. UNSPECIFIED is the kind of a method that
 * names none. The name is what the basin file holds (valueOf reads it back). 003 calls this type
 * DiversionSedimentType, 001 diverter.MethodType.
 */
public enum SedimentMethod {
	ZERO,
	EFFICIENCY,
	SPECIFIED_LOAD,
	UNSPECIFIED
}
