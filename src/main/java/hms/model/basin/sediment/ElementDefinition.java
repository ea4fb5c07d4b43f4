package hms.model.basin.sediment;

/**
 * The fixed description of a reservoir element that its dam's structures measure from: the
 * elevation of the pool's bottom (ReservoirElement.getDefinition), heads are taken above it.
 */
public interface ElementDefinition
{
	/** The elevation of the pool's bottom in the unit system (1 English, 2 SI). */
	double getElevation(int unitSystem);
}
