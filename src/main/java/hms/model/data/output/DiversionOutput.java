package hms.model.data.output;

import hec.heclib.util.HecTime;

import hms.model.basin.Diversion;
import java.util.Arrays;

/**
 * The results of one diversion element over a run, from the run's start time on: per period, the diverted flow and the outflow,
 * each kept apart for the regulated and the unregulated computation. Values are added in period
 * order from the run's start; a flag of true files a value as regulated. setDivertedValues takes
 * the diverted series as computed in full at the end of the run.
 */
public class DiversionOutput extends ElementOutput {
	private static final double MISSING = -3.4028234663852886E38;

	private final double[] divertedFlow;
	private final double[] unregulatedDivertedFlow;
	private final double[] outflow;
	private final double[] unregulatedOutflow;
	private int divertedCount;
	private int unregulatedDivertedCount;
	private int outflowCount;
	private int unregulatedOutflowCount;
	private boolean regulated;

	public DiversionOutput(Diversion element, HecTime startTime, int periodCount) {
		divertedFlow = missing(periodCount);
		unregulatedDivertedFlow = missing(periodCount);
		outflow = missing(periodCount);
		unregulatedOutflow = missing(periodCount);
	}

	private static double[] missing(int count) {
		double[] values = new double[Math.max(count, 0)];
		Arrays.fill(values, MISSING);
		return values;
	}

	/** Whether the element is computed as regulated in the current iteration. */
	public void setRegulated(boolean regulated) {
		this.regulated = regulated;
	}

	/** The diverted flow of the next period. */
	public void addDivertedFlow(double value, boolean regulatedValue) {
		if (regulatedValue) {
			if (divertedCount < divertedFlow.length) {
				divertedFlow[divertedCount++] = value;
			}
		} else if (unregulatedDivertedCount < unregulatedDivertedFlow.length) {
			unregulatedDivertedFlow[unregulatedDivertedCount++] = value;
		}
	}

	/** The outflow of the next period. */
	public void addOutflow(double value, boolean regulatedValue) {
		if (regulatedValue) {
			if (outflowCount < outflow.length) {
				outflow[outflowCount++] = value;
			}
		} else if (unregulatedOutflowCount < unregulatedOutflow.length) {
			unregulatedOutflow[unregulatedOutflowCount++] = value;
		}
	}

	/** The diverted flow of every period, as computed in full. */
	public void setDivertedValues(double[] values) {
		int n = Math.min(values.length, divertedFlow.length);
		System.arraycopy(values, 0, divertedFlow, 0, n);
		divertedCount = n;
	}

	/** The outflow of the next period (addOutflow). */
	public void record(double flow, boolean regulatedValue) {
		addOutflow(flow, regulatedValue);
	}

	/** The regulated outflow of every period, as computed in full. */
	public void setRegulated(double[] values) {
		int n = Math.min(values.length, outflow.length);
		System.arraycopy(values, 0, outflow, 0, n);
		outflowCount = n;
	}

	/** The unregulated outflow of every period, as computed in full. */
	public void setUnregulated(double[] values) {
		int n = Math.min(values.length, unregulatedOutflow.length);
		System.arraycopy(values, 0, unregulatedOutflow, 0, n);
		unregulatedOutflowCount = n;
	}
}
