package hms.model.montecarlo;

/**
 * A Monte Carlo uncertainty analysis as the 003 tasks see it (settings, rename, run):
 * MonteCarloAnalysis is the one class behind it.
 */
public interface MonteCarloEntry {
	String getName();

	/** Sets the analysis's description. */
	void setValue(String value);

	/** The name of the run whose parameters the analysis samples. */
	void setSettingA(String runName);

	/** The name of the element whose results the analysis collects. */
	void setSettingB(String elementName);

	/** The number of samples to compute. */
	void setTimeout(int samples);

	/** Computes every sample; the status (0) when all computed, null when one failed. */
	Integer run(Object progress, Object listener, boolean notify);
}
