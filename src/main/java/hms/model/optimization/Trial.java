package hms.model.optimization;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParamRange;
import hms.gui.DataDialog;
import hms.model.NumericMethodParameter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TimeWindow;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.element.ResultListener;
import hms.model.project.ControlHandle;
import hms.results.ResultsManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.stream.IntStream;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * An optimization trial of a project: it names the simulation run whose parameters it varies and
 * the element whose observed flow it fits, its search method and the most search steps. compute
 * computes the trial's run in the project (the run of that name in the project's run manager),
 * then varies the trial's parameters within their limits by its search method to minimise its
 * objective function of the element's computed against its observed flow, and computes the run
 * once more with the best values found; the trial has results when that gave 0. A trial whose
 * element has no observed flow is reported (message 45001) and gives -1. A MARKOV trial searches by
 * a Markov chain (Metropolis) instead, and keeps the chain in the run's store file. 001 calls this type
 * Optimization, 002 OptimizationEvent and 003 OptimizationEntry.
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
	private SearchMethod searchMethod = SearchMethod.UNIVARIATE_GRADIENT;
	private hms.model.optimization.ObjectiveFunction objective = hms.model.optimization.ObjectiveFunction.PEAK_WEIGHTED_RMS;
	private final List<TrialParameter> parameters = new ArrayList<>();
	private double objectiveBefore = Double.NaN;
	private double objectiveAfter = Double.NaN;
	private hms.model.optimization.ObjectiveFunction computedObjective = objective;
	private int iterations;
	/** The values of the parameters at each step of the last Markov chain, the start first. */
	private final List<double[]> chain = new ArrayList<>();
	private final Random random = new Random();
	/** Each element's series (by name) at the optimised values, which a later compute replaces on the element; not saved. */
	private final Map<String, List> series = new HashMap<>();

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

	/** Computes the trial, keeping the batch's verbose flag; true when it computed (ApplyItemsTask). */
	@Override
	public boolean setFlag(boolean flag) {
		flagged = flag;
		int computed = compute();
		DataDialog.computeEnded(getName(), computed);
		return computed >= 0;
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

	@Override
	public String getDssFileName() {
		Run run = getRun();
		return run == null ? ComputeResult.super.getDssFileName() : run.getStoreFile();
	}

	/** The window of its run's control specification; null when there is none. */
	@Override
	public TimeWindow getTimeWindow() {
		ControlHandle control = getRun() == null ? null : getRun().getControl();
		return control == null ? null : new TimeWindow(control.getStartTime(), control.getEndTime());
	}

	@Override
	public boolean isComplete() {
		return computed;
	}

	@Override
	public boolean hasResults() {
		return computed && result == 0;
	}

	/** The element's series the trial's last compute left on it; the element's own when it kept none. */
	public List getTimeSeriesList(BasinElement4 element) {
		return series.getOrDefault(element.getName(), element.getTimeSeriesList());
	}

	@Override
	public int getResult() {
		return result;
	}

	public SearchMethod getSearchMethod() {
		return searchMethod;
	}

	public void setSearchMethod(SearchMethod method) {
		searchMethod = method;
	}

	public hms.model.optimization.ObjectiveFunction getObjectiveFunction() {
		return objective;
	}

	public void setObjectiveFunction(hms.model.optimization.ObjectiveFunction function) {
		objective = function;
	}

	/** The parameters the trial varies, in a new list. */
	public List<TrialParameter> getParameters() {
		return new ArrayList<>(parameters);
	}

	/** Adds a parameter to vary: the element's parameter of that name, kept within the limits. */
	public TrialParameter addParameter(String elementName, String parameterName, double minimum, double maximum) {
		TrialParameter parameter = new TrialParameter(elementName, parameterName, minimum, maximum);
		parameters.add(parameter);
		return parameter;
	}

	/** An element of the trial's basin took a new name: the trial's element and parameters take it too. */
	public void renameElement(String oldName, String newName) {
		elementName = elementName.equals(oldName) ? newName : elementName;
		parameters.stream().filter(p -> p.getElementName().equals(oldName)).forEach(p -> p.setElementName(newName));
	}

	/** Removes the parameter at that place in the trial's list. */
	public void removeParameter(int index) {
		parameters.remove(index);
	}

	/** The objective function at the parameters' start values; NaN before the trial computed. */
	public double getObjectiveBefore() {
		return objectiveBefore;
	}

	/** The objective function at the optimised values; NaN before the trial computed. */
	public double getObjectiveAfter() {
		return objectiveAfter;
	}

	/** The objective function the figures before and after were computed by. */
	public hms.model.optimization.ObjectiveFunction getComputedObjective() {
		return computedObjective;
	}

	/** The results a saved trial kept (its parameters' values set): the objective before and after its search, by its objective function. */
	public void setResults(double before, double after) {
		objectiveBefore = before;
		objectiveAfter = after;
		computedObjective = objective;
		computed = true;
		result = 0;
	}

	/** The search iterations the last compute took. */
	public int getIterations() {
		return iterations;
	}

	/**
	 * Computes the trial's run, searches the parameters that minimise the objective function and
	 * computes the run at them; 0, or -1 when the trial is not ready, the run failed or the element
	 * has no observed flow.
	 */
	@Override
	public int compute() {
		// the trial has results only once the search ended, not while it computes
		computed = false;
		try {
			return search();
		} finally {
			computed = true;
			ResultListener.computed(this);
		}
	}

	private int search() {
		Run run = getRun();
		iterations = 0;
		series.clear();
		if (run != null && isReady()) {
			deleteResults();
		}
		if (run == null || !isReady()) {
			ErrorProcessor.notifyError(Messages.getString("Global_Error_Prefix") + MessageFormat.format(Messages.getString("Trial_NotReady"),
					name, runName), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		result = run == null || !isReady() ? -1 : run.compute(this);
		if (result != 0) {
			return result;
		}
		Basin observedBasin = basin();
		BasinElement4 observed = observedBasin == null ? null : observedBasin.getElement(elementName);
		if (observed == null || !observed.hasFlowGage() || !observed.getFlowGageSeries().hasData()) {
			ErrorProcessor.notifyError(45001, new Object[] { name, elementName }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			result = -1;
			return result;
		}
		Basin basin = basin();
		double[] start = new double[parameters.size()];
		double[] user = new double[start.length];
		for (int i = 0; i < start.length; i++) {
			TrialParameter parameter = parameters.get(i);
			BasinElement4 element = basin == null ? null : basin.getElement(parameter.getElementName());
			if (element == null || !element.getParameterInfo(type(parameter)).hasValue()) {
				ErrorProcessor.notifyError(45003, new Object[] { name, parameter.getElementName(), parameter.getParameterName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				result = -1;
				return result;
			}
			user[i] = element.getParameterInfo(type(parameter)).getValue().value();
			start[i] = parameter.limit(user[i]);
			parameter.setStartValue(start[i]);
		}
		double[] best;
		try {
			computedObjective = objective;
			objectiveBefore = evaluate(start);
			chain.clear();
			best = start.length == 0 ? start
					: method == AnalysisMethod.MARKOV ? markovChain(start)
					: searchMethod == SearchMethod.NELDER_MEAD ? nelderMead(start) : univariateGradient(start);
			objectiveAfter = evaluate(best);
			for (BasinElement4 element : basin.getElements()) {
				series.put(element.getName(), element.getTimeSeriesList());
			}
		} finally {
			// the basin keeps the user's values; the trial keeps its own (its results are at them)
			for (int i = 0; i < user.length; i++) {
				basin.getElement(parameters.get(i).getElementName()).fillParameter(type(parameters.get(i)), new HecDouble(user[i]));
			}
		}
		for (int i = 0; i < best.length; i++) {
			parameters.get(i).setOptimizedValue(best[i]);
		}
		if (method == AnalysisMethod.MARKOV && result == 0) {
			writeChain();
		}
		return result;
	}

	/**
	 * The univariate gradient search: each iteration moves one parameter after the other by the
	 * Newton step -f'/f'', the derivatives taken from the objective at the value and at 1% above and
	 * below it (at a limit, at three points moved inside it); the step is halved while that lowers the objective more (a nearly straight objective gives
	 * a Newton step far past its least), and where f'' is not positive
	 * the step goes downhill by 1% of the value, doubled while that lowers the objective. It ends when an iteration lowers the objective by
	 * less than 0.01% or at the trial's most steps.
	 */
	private double[] univariateGradient(double[] start) {
		double[] x = start.clone();
		double fx = evaluate(x);
		while (iterations < maxSteps) {
			iterations++;
			double before = fx;
			for (int i = 0; i < x.length; i++) {
				TrialParameter parameter = parameters.get(i);
				double h = Math.max(Math.abs(x[i]) * 0.01, 1.0E-6 * (parameter.getMaximum() - parameter.getMinimum()));
				// the three points within the limits (beyond them the objective need not change): at a limit they move inside
				double centre = Math.max(parameter.getMinimum() + h, Math.min(parameter.getMaximum() - h, x[i]));
				double[] up = x.clone();
				up[i] = centre + h;
				double[] down = x.clone();
				down[i] = centre - h;
				double[] middle = x.clone();
				middle[i] = centre;
				double fUp = evaluate(up);
				double fDown = evaluate(down);
				double fMiddle = centre == x[i] ? fx : evaluate(middle);
				double first = (fUp - fDown) / (2.0 * h);
				double second = (fUp - 2.0 * fMiddle + fDown) / (h * h);
				double step = second > 0 ? centre - first / second - x[i] : -Math.signum(first) * h;
				// downhill by h the step is doubled while that lowers the objective more (at 0, h is 1e-6 of the range)
				double[] far = x.clone();
				double fNear = fx;
				while (second <= 0 && step != 0) {
					far[i] = parameter.limit(x[i] + step);
					double fFar = evaluate(far);
					if (!(fFar < fNear)) {
						break;
					}
					fNear = fFar;
					step *= 2.0;
				}
				// halved from the step within the limits (a nearly straight objective gives a step far past them)
				step = parameter.limit(x[i] + step) - x[i];
				double base = x[i];
				for (int halving = 0; halving < 10 && step != 0; halving++) {
					double[] trial = x.clone();
					trial[i] = parameter.limit(base + step);
					double fTrial = evaluate(trial);
					boolean moved = x[i] != base;
					if (fTrial < fx || moved && fTrial == fx) {
						x = trial;
						fx = fTrial;
					} else if (moved) {
						break;
					}
					step /= 2.0;
				}
			}
			if (before - fx <= 1.0E-4 * Math.abs(before)) {
				break;
			}
		}
		return x;
	}

	/**
	 * The Nelder and Mead simplex search (commons-math), its first simplex 10% of each parameter's
	 * range wide; values beyond the limits are taken at the limits. A locked parameter (of equal
	 * limits) stays out of the simplex, which needs a width in each direction. It ends when the objective
	 * changes by less than 0.01% or at the trial's most steps; the best point seen is kept.
	 */
	private double[] nelderMead(double[] start) {
		int[] free = IntStream.range(0, start.length).filter(i -> parameters.get(i).getMaximum() > parameters.get(i).getMinimum()).toArray();
		if (free.length == 0) {
			return start.clone();
		}
		double[] steps = new double[free.length];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = 0.1 * (parameters.get(free[i]).getMaximum() - parameters.get(free[i]).getMinimum());
		}
		double[][] best = { start.clone() };
		double[] bestValue = { evaluate(start) };
		SimplexOptimizer optimizer = new SimplexOptimizer(1.0E-4, 1.0E-10);
		try {
			optimizer.optimize(new MaxEval(Math.max(1, maxSteps) * (start.length + 2) * 4), new MaxIter(Math.max(1, maxSteps)),
					GoalType.MINIMIZE, new InitialGuess(Arrays.stream(free).mapToDouble(i -> start[i]).toArray()), new NelderMeadSimplex(steps),
					new ObjectiveFunction(point -> {
						double[] x = start.clone();
						for (int i = 0; i < free.length; i++) {
							x[free[i]] = point[i];
						}
						x = limit(x);
						double f = evaluate(x);
						if (f < bestValue[0]) {
							bestValue[0] = f;
							best[0] = x;
						}
						return f;
					}));
			iterations = optimizer.getIterations();
		} catch (TooManyIterationsException | TooManyEvaluationsException ex) {
			iterations = maxSteps;
		}
		return best[0];
	}

	/**
	 * The Markov-chain Monte Carlo search (Metropolis): each of the trial's most steps proposes every
	 * parameter from its current value by a normal step of a tenth of its range (reflected at its
	 * limits, so the proposal stays symmetric), computes the run and accepts the proposal with the
	 * ratio of its likelihood to the current one; the chain keeps the current values after each step.
	 * The likelihood is that of normal errors of unknown variance, f^(-n/2) of the objective f over
	 * the n paired flows. Gives the values of the highest likelihood the chain visited.
	 */
	private double[] markovChain(double[] start) {
		double[] x = start.clone();
		double logLikelihood = logLikelihood(evaluate(x));
		double[] best = x;
		double bestLikelihood = logLikelihood;
		chain.add(x);
		while (iterations < maxSteps) {
			iterations++;
			double[] proposal = new double[x.length];
			for (int i = 0; i < x.length; i++) {
				TrialParameter parameter = parameters.get(i);
				double range = parameter.getMaximum() - parameter.getMinimum();
				double value = x[i] + 0.1 * range * random.nextGaussian();
				while (range > 0 && (value < parameter.getMinimum() || value > parameter.getMaximum())) {
					value = value < parameter.getMinimum() ? 2.0 * parameter.getMinimum() - value
							: 2.0 * parameter.getMaximum() - value;
				}
				proposal[i] = parameter.limit(value);
			}
			double proposed = logLikelihood(evaluate(proposal));
			if (Math.log(random.nextDouble()) < proposed - logLikelihood) {
				x = proposal;
				logLikelihood = proposed;
				if (logLikelihood > bestLikelihood) {
					best = x;
					bestLikelihood = logLikelihood;
				}
			}
			chain.add(x);
		}
		return best;
	}

	/** The log likelihood of an objective value: -n/2 ln f over the n paired flows; -infinity when it failed. */
	private double logLikelihood(double objectiveValue) {
		if (result != 0 || Double.isNaN(objectiveValue)) {
			return Double.NEGATIVE_INFINITY;
		}
		Basin basin = basin();
		BasinElement4 element = basin.getElement(elementName);
		double[] computed = values(element.getOutflow());
		double[] observed = values(element.getFlowGageSeries());
		int n = 0;
		for (int i = 0; i < Math.min(computed.length, observed.length); i++) {
			if (computed[i] > -3.0E38 && observed[i] > -3.0E38 && !Double.isNaN(computed[i]) && !Double.isNaN(observed[i])) {
				n++;
			}
		}
		return -0.5 * n * Math.log(objectiveValue);
	}

	/** The values of the parameters at each step of the last Markov chain, the start first; in a new list. */
	public List<double[]> getChain() {
		return new ArrayList<>(chain);
	}

	/** Deletes the records of an earlier compute of the trial (its F part, TRIAL:name) from its run's store file. */
	private void deleteResults() {
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName(getRun().getStoreFile());
		dss.delete(new Vector<>(Arrays.asList(dss.getCatalog(false, "/*/*/*/*/*/" + getFPart() + "/"))));
		dss.close();
	}

	/**
	 * Writes the chain into the run's store file, one paired-data record per parameter
	 * (/basin/element/parameter/CHAIN 1/MARKOV CHAIN/RUN:run/): the step numbers against the
	 * parameter's values; ResultsManager reads them back.
	 */
	private void writeChain() {
		HecPairedData store = new HecPairedData();
		store.setDSSFileName(getRun().getStoreFile());
		for (int i = 0; i < parameters.size(); i++) {
			TrialParameter parameter = parameters.get(i);
			PairedDataContainer container = new PairedDataContainer();
			container.fullName = "/" + getBasinName() + "/" + parameter.getElementName() + "/" + parameter.getParameterName()
					+ "/CHAIN 1/" + ResultsManager.MARKOV_CHAIN + "/RUN:" + runName + "/";
			container.numberOrdinates = chain.size();
			container.numberCurves = 1;
			container.xOrdinates = new double[chain.size()];
			container.yOrdinates = new double[1][chain.size()];
			for (int step = 0; step < chain.size(); step++) {
				container.xOrdinates[step] = step;
				container.yOrdinates[0][step] = chain.get(step)[i];
			}
			container.xunits = "STEP";
			container.yunits = "";
			store.write(container);
		}
		store.close();
	}

	private double[] limit(double[] point) {
		double[] x = new double[point.length];
		for (int i = 0; i < x.length; i++) {
			x[i] = parameters.get(i).limit(point[i]);
		}
		return x;
	}

	/** Sets the parameters to the values on their elements, computes the run and gives the objective. */
	private double evaluate(double[] values) {
		Basin basin = basin();
		for (int i = 0; i < values.length; i++) {
			TrialParameter parameter = parameters.get(i);
			basin.getElement(parameter.getElementName()).fillParameter(type(parameter), new HecDouble(values[i]));
		}
		result = getRun().compute(this);
		return result == 0 ? fit() : Double.MAX_VALUE;
	}

	/** The objective function of the element's computed against its observed flow; NaN with none. */
	private double fit() {
		Basin basin = basin();
		BasinElement4 element = basin == null ? null : basin.getElement(elementName);
		if (element == null || !element.hasFlowGage()) {
			return Double.NaN;
		}
		return objective.evaluate(values(element.getOutflow()), values(element.getFlowGageSeries()));
	}

	private static double[] values(TimeSeriesRecord series) {
		double[] values = new double[series.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = series.getValue(i);
		}
		return values;
	}

	private static NumericMethodParameter type(TrialParameter parameter) {
		return new NumericMethodParameter(parameter.getParameterName(), new ParamRange());
	}

	/** The trial's basin: the project's basin of its run. */
	private Basin basin() {
		BasinModel proxy = project.getBasinProxy(getBasinName());
		if (proxy == null) {
			return null;
		}
		Basin basin = proxy.getModel();
		proxy.release();
		return basin;
	}

	@Override
	public Integer computeStep(int step) {
		return compute();
	}
}
