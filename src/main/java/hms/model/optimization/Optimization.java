package hms.model.optimization;

/**
 * An optimization trial as the 001 code sees it (compute combo, data-source table, CountTask):
 * its name, and compute, which gives 0 or a negative status. Trial is the one class behind it.
 */
public interface Optimization {
	String getName();

	int compute();
}
