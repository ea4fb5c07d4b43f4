package hms.model.data.results;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement4;
import hms.model.data.DataModel;

/**
 * The results a reservoir hands over while it computes: besides the outflow of every element, the
 * pool elevation of the last period computed and, with an observed pool elevation gage, the
 * observed elevation of that period. The results start at the run's result start, one period per
 * interval.
 */
public class ReservoirResults extends DataModel {
	private static final double MISSING = -3.4028234663852886E38;

	private final HecTime resultStart;
	private final int interval;
	private double stage = MISSING;
	private double observedStage = MISSING;

	public ReservoirResults(BasinElement4 reservoir, HecTime resultStart, int interval) {
		super(reservoir);
		this.resultStart = resultStart == null ? null : new HecTime(resultStart);
		this.interval = interval;
	}

	public HecTime getResultStart() {
		return resultStart;
	}

	public int getInterval() {
		return interval;
	}

	public void setStage(double stage) {
		this.stage = stage;
	}

	public double getPoolElevation() {
		return stage;
	}

	public void setObservedStage(double observedStage) {
		this.observedStage = observedStage;
	}

	public double getObservedPoolElevation() {
		return observedStage;
	}
}
