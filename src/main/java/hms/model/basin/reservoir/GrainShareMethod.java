package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.util.PropertyEntry;

import java.util.List;

/**
 * A reservoir sediment method of 003's ReservoirElement that releases a share of each grain
 * class's inflow load in a step and leaves the rest on the bottom of the pool: the inflow load of
 * the step times the share goes to the outflow (and the element below), the rest adds to the
 * bottom sediment. The concrete methods give the share (release).
 */
abstract class GrainShareMethod extends SedimentMethod {
	protected static final double MISSING = -3.4028234663852886E38;

	GrainShareMethod(ReservoirElement reservoir) {
		super(reservoir);
	}

	GrainShareMethod(SedimentMethod source, ReservoirElement reservoir) {
		super(source, reservoir);
	}

	/** The share (0 to 1) of grain class n's inflow load the pool releases in the step. */
	protected abstract double release(TimeStep step, int n, double load, double totalLoad);

	@Override
	public void setSequence(int sequence) {
	}

	/** The method keeps no state between runs beyond its settings. */
	@Override
	public void loadState(SedimentMethod state) {
	}

	@Override
	public int readRecords(List<PropertyEntry> records) {
		return 0;
	}

	/** The step starts from the bottom sediment of the step before. */
	@Override
	public int simulate(TimeStep step, boolean showErrors) {
		getBottomSeries().setValues(step, getBottomSeries().getPriorValues(step));
		return 0;
	}

	@Override
	protected void advance(TimeStep step) {
		SedimentInflow inflow = getInflowSeries();
		SedimentInflow outflow = getOutflowSeries();
		if (inflow == null || outflow == null) {
			return;
		}
		ComputeBuffer load = inflow.computeValues(step);
		ComputeBuffer bottom = getBottomSeries().getPriorValues(step);
		ComputeBuffer released = new ComputeBuffer(getElement());
		int count = getElement().getSize();
		double total = 0.0;
		for (int n = 0; n < count; n++) {
			total += Math.max(load.get(n), 0.0);
		}
		for (int n = 0; n < count; n++) {
			double in = Math.max(load.get(n), 0.0);
			double share = release(step, n, in, total);
			double out = share == MISSING ? 0.0 : in * Math.max(0.0, Math.min(1.0, share));
			released.set(n, out);
			bottom.set(n, Math.max(bottom.get(n), 0.0) + in - out);
		}
		getSuspendedSeries().storeValues(step, new ComputeBuffer(getElement()));
		getBottomSeries().storeValues(step, bottom);
		outflow.storeValues(step, released);
		SedimentFactor factor = getReservoir().getSedimentFactor();
		if (factor != null) {
			factor.storeValues(step, released);
		}
	}
}
