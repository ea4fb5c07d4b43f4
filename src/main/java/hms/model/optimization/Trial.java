package hms.model.optimization;

import hms.model.Project;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;

/**
 * An optimization trial of a project: it names the simulation run whose parameters it varies and
 * the element whose observed flow it fits, its search method and the most search steps. compute
 * computes the trial's run in the project (the run of that name in the project's run manager);
 * the trial has results when that compute gave 0. 001 calls this type Optimization, 002
 * OptimizationEvent and 003 OptimizationEntry.
 */
public class Trial implements ComputeResult, Optimization, OptimizationEvent, OptimizationEntry {
	private final Project project;
	private final String name;
	private String description = "";
	private String runName = "";
	private String elementName = "";
	private AnalysisMethod method = AnalysisMethod.LOCAL;
	private int maxSteps = 50;
	private boolean flagged;
	private boolean computed;
	private int result;

	public Trial(Project project, String name) {
		this.project = project;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The id the trial's results are matched by: its name. */
	public String getId() {
		return name;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.TRIAL;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void setValue(String value) {
		description = value == null ? "" : value;
	}

	@Override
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

	public int getMaxSteps() {
		return maxSteps;
	}

	@Override
	public void setTimeout(int steps) {
		maxSteps = steps;
	}

	@Override
	public AnalysisMethod getAnalysisMethod() {
		return method;
	}

	@Override
	public OptimizationType getMethod() {
		return OptimizationType.valueOf(method.name());
	}

	public void setMethod(AnalysisMethod method) {
		this.method = method;
	}

	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public boolean setFlag(boolean flag) {
		boolean changed = flagged != flag;
		flagged = flag;
		return changed;
	}

	/** The run of the trial in the project; null when the project has none of that name. */
	public Run getRun() {
		return project.getRunManager().getRun(runName);
	}

	/** Whether the trial's run is in the project and names its basin, met and control. */
	public boolean isReady() {
		Run run = getRun();
		return run != null && run.isReady() && elementName.length() > 0;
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

	/** The store the trial's run writes its results to; null when there is no such run. */
	@Override
	public String getResultsPath() {
		Run run = getRun();
		return run == null ? null : run.getStoreFile();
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
	public boolean isComplete() {
		return computed;
	}

	@Override
	public boolean hasResults() {
		return computed && result == 0;
	}

	@Override
	public int getResult() {
		return result;
	}

	/** Computes the trial's run; 0, or -1 when the trial is not ready or the run failed. */
	@Override
	public int compute() {
		Run run = getRun();
		result = run == null || !isReady() ? -1 : run.compute();
		computed = true;
		return result;
	}

	@Override
	public Integer computeStep(int step) {
		return compute();
	}
}
