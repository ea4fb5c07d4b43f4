/*
 * Depth-area reduction that changes nothing: applyReduction returns the depth array it was given,
 * validation always finds zero errors, and loadFromRecords neither reads records nor marks them
 * handled.
 */
package hms.model.met.frequency;

import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Depth-Area Reduction method for no reduction to be applied to the DMFs.
 * 
 */
public class NoDepthAreaReduction extends DepthAreaReduction {

	public NoDepthAreaReduction(BasePrecipMethod method) {
		super(method);
	}

	@Override
	public RainfallType getReductionType() {
		return RainfallType.NONE;
	}

	@Override
	public double[] applyReduction(double[] durations, double[] depth) {
		// Straight passthrough
		return depth;
	}

	@Override
	public void writeReport(PrintWriter log) {
		log.println("     Depth-Area Reduction Method: " + getReductionType());
	}

	@Override
	public int validate(MessageLog errors) {
		return 0;
	}

	@Override
	public void loadFromRecords(List<PropertyEntry> records) {
	}

	@Override
	boolean isSpatial() {
		return true;
	}

}
