package hms.model.basin.baseflow;

import java.util.List;
import hms.model.basin.HydraulicCell;
import hec.heclib.util.HecTime;

/**
 * The baseflow component of a subbasin: the parameters of the baseflow method the subbasin has
 * chosen (setBaseflowMethod returns it), read from the subbasin's block of a basin file, and the
 * water the mesh cells hold at each compute step.
 */
public interface WaterBalanceStore
{
	/** Takes the method's parameters from the block's records, marking those it read. */
	void read( List records );

	/** Empties the water taken in the step so far (before a step's cells are added). */
	void reset();

	/** Takes the water a cell of the 2-D mesh holds at the end of the step. */
	void addCell( HydraulicCell cell );

	/** All cells of the step are added: the step's baseflow is computed from them. */
	void completeStep( int timeStep, HecTime previousTime, int computeIntervalMinutes );
}
