package hms.model.montecarlo;

import hms.model.Project;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;

/**
 * A Monte Carlo uncertainty analysis of a project: it names the simulation run it computes over
 * and over, the element whose results it collects and the number of samples. A sample is one
 * compute of the run (the run of that name in the project's run manager); the analysis has
 * results when every sample computed. 001 calls this type EnsembleSpecification and 003
 * MonteCarloEntry.
 */
public class MonteCarloAnalysis implements ComputeResult, EnsembleSpecification, MonteCarloEntry, hms.model.series.SeriesEvent {
	private final Project project;
	private final String name;
	private String description = "";
	private String runName = "";
	private String elementName = "";
	private int samples = 1;
	private int completed;
	/** The peak outflow of the analysis's element after each sample of the last compute. */
	private final java.util.List<Double> samplePeaks = new java.util.ArrayList<>();
	private boolean computed;
	private int result;

	public MonteCarloAnalysis(Project project, String name) {
		this.project = project;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.MONTE_CARLO;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void setValue(String value) {
		description = value == null ? "" : value;
	}

	public String getRunName() {
		return runName;
	}

	@Override
	public void setSettingA(String runName) {
		this.runName = runName == null ? "" : runName;
	}

	public String getElementName() {
		return elementName;
	}

	@Override
	public void setSettingB(String elementName) {
		this.elementName = elementName == null ? "" : elementName;
	}

	public int getSampleCount() {
		return samples;
	}

	@Override
	public void setTimeout(int samples) {
		this.samples = samples;
	}

	/** The number of samples the last compute finished. */
	public int getCompletedSamples() {
		return completed;
	}

	/** The run of the analysis in the project; null when the project has none of that name. */
	public Run getRun() {
		return project.getRunManager().getRun(runName);
	}

	public boolean isReady() {
		Run run = getRun();
		return run != null && run.isReady() && samples > 0;
	}

	@Override
	public String getBasinName() {
		Run run = getRun();
		return run == null ? "" : run.getBasinName();
	}

	@Override
	public String getMetName() {
		Run run = getRun();
		return run == null ? "" : run.getMetName();
	}

	/** The results are its run's: in the run's store file under the run's F part. */
	@Override
	public String getFPart() {
		return "RUN:" + runName;
	}

	@Override
	public String getDssFileName() {
		Run run = getRun();
		return run == null ? ComputeResult.super.getDssFileName() : run.getStoreFile();
	}

	@Override
	public boolean hasResults() {
		return computed && result == 0;
	}

	public int getResult() {
		return result;
	}

	/** The peak outflow of the analysis's element in each sample the last compute finished. */
	public java.util.List<Double> getSamplePeaks() {
		return java.util.Collections.unmodifiableList(samplePeaks);
	}

	/** Computes the sample of that index (from 0); true when it computed. */
	public boolean compute(int index) {
		Run run = getRun();
		if (run == null || !isReady() || index < 0 || index >= samples) {
			return false;
		}
		if (run.compute() != 0) {
			return false;
		}
		recordPeak();
		return true;
	}

	/** Keeps the largest known outflow of the analysis's element in the sample just computed. */
	private void recordPeak() {
		hms.model.basin.Basin basin = project.getBasin(getBasinName());
		hms.model.basin.BasinElement4 element = basin == null ? null : basin.getElement(elementName);
		if (element == null) {
			return;
		}
		hms.model.data.TimeSeriesRecord outflow = element.getOutflow();
		double peak = Double.NaN;
		for (int i = 0; i < outflow.size(); i++) {
			double v = outflow.getValue(i);
			if (v > -3.0E38 && (Double.isNaN(peak) || v > peak)) {
				peak = v;
			}
		}
		samplePeaks.add(peak);
	}

	/** Computes every sample in turn; 0, or -1 when the analysis is not ready or a sample failed. */
	public int compute() {
		completed = 0;
		samplePeaks.clear();
		result = isReady() ? 0 : -1;
		while (result == 0 && completed < samples) {
			if (compute(completed)) {
				completed++;
			} else {
				result = -1;
			}
		}
		computed = true;
		return result;
	}

	@Override
	public Integer run(Object progress, Object listener, boolean notify) {
		return compute() == 0 ? Integer.valueOf(0) : null;
	}
}
