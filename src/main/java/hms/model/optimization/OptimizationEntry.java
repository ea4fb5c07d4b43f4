package hms.model.optimization;

/**
 * An optimization trial as the 003 tasks see it (settings, flag, run, export): Trial is the one
 * class behind it.
 */
public interface OptimizationEntry {
	String getName();

	/** Sets the trial's description. */
	void setValue(String value);

	/** Computes the trial; the step is the search step to start from (0 the first). */
	Integer computeStep(int step);

	AnalysisMethod getAnalysisMethod();

	String getRunName();

	boolean hasResults();

	/** Computes the trial in a batch with the batch's verbose flag; gives whether it computed. */
	boolean setFlag(boolean flag);

	/** The name of the run whose parameters the trial varies. */
	void setSettingA(String runName);

	/** The name of the element whose observed flow the trial fits. */
	void setSettingB(String elementName);

	/** The most search steps to take. */
	void setTimeout(int steps);

	int getResult();
}
