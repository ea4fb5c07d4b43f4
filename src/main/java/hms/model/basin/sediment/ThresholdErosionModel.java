package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * An erosion method that computes only the runoff events whose flow rises above a threshold (the
 * USGS debris-flow and LA debris methods); the sediment editor shows its threshold.
 */
public interface ThresholdErosionModel
{
	/** The flow above which a runoff event erodes. */
	ParamRange getFlowThreshold();

	/** Sets the threshold from the text; 0 when it parsed. */
	int setFlowThreshold( String text );
}
