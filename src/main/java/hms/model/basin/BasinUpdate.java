package hms.model.basin;

/**
 * One step's update of a subbasin's erosion, as the erosion totals add it up (and take it back
 * off when the step is undone).
 */
public interface BasinUpdate
{
	/** The sediment eroded in the step. */
	double getErosion();
}
