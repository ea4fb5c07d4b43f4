package hms.model.montecarlo;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.distribution.DistributionType;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.ResultListener;
import hms.model.element.Run;
import hms.model.property.PropertyManager;
import hms.model.series.SeriesEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * A Monte Carlo uncertainty analysis of a project: it names the simulation run it computes over
 * and over, the element whose results it collects, the number of samples and its uncertain
 * parameters. A sample draws each uncertain parameter from its distribution (the quantile of a
 * uniform random probability drawn from one stream for all the samples of a compute, seeded by
 * the analysis's name, so each compute draws the same values), sets it on its element and
 * computes the run (the run of that name in the project's run manager); the drawn values and the
 * element's outflow are kept per sample, and the parameters get their own values back at the end.
 * The analysis has results when every sample computed. 001 calls this type EnsembleSpecification and 003
 * MonteCarloEntry.
 */
public class MonteCarloAnalysis implements ComputeResult, EnsembleSpecification, MonteCarloEntry, SeriesEvent {
	private final Project project;
	private final String name;
	private String description = "";
	private String runName = "";
	private String elementName = "";
	private int samples = 1;
	private int completed;
	/** The peak outflow of the analysis's element after each sample of the last compute. */
	private final List<Double> samplePeaks = new ArrayList<>();
	private boolean computed;
	private int result;
	private final List<UncertainParameter> parameters = new ArrayList<>();
	private final List<double[]> sampleValues = new ArrayList<>();
	private final List<double[]> sampleOutflows = new ArrayList<>();
	/** The stream the samples of a compute draw their values from. */
	private RandomGenerator random;
	/** Tells the uncertainty editor of changed settings ("Run", "Element", "Samples"). */
	private final PropertyManager properties = new PropertyManager();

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
		properties.firePropertyChanged("Run", this.runName);
	}

	public String getElementName() {
		return elementName;
	}

	@Override
	public void setSettingB(String elementName) {
		this.elementName = elementName == null ? "" : elementName;
		properties.firePropertyChanged("Element", this.elementName);
	}

	public int getSampleCount() {
		return samples;
	}

	@Override
	public void setTimeout(int samples) {
		this.samples = samples;
		properties.firePropertyChanged("Samples", String.valueOf(samples));
	}

	/** The manager that tells listeners of changed settings. */
	public PropertyManager getPropertyManager() {
		return properties;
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

	/** Adds a parameter drawn from a distribution of that type; set the distribution's parameters on it. */
	public UncertainParameter addParameter(String elementName, String parameterName, DistributionType type) {
		UncertainParameter parameter = new UncertainParameter(this, elementName, parameterName, type);
		parameters.add(parameter);
		return parameter;
	}

	/** Adds a parameter like the one given (of another analysis), with a copy of its distribution. */
	void addParameter(UncertainParameter source) {
		parameters.add(new UncertainParameter(this, source));
	}

	/** An element of the analysis's basin took a new name: the analysis's element and parameters take it too. */
	public void renameElement(String oldName, String newName) {
		if (elementName.equals(oldName)) {
			setSettingB(newName);
		}
		parameters.stream().filter(p -> p.getElementName().equals(oldName)).forEach(p -> p.setElementName(newName));
	}

	/** Removes the parameter at that place in the analysis's list. */
	public void removeParameter(int index) {
		parameters.remove(index);
	}

	/** The uncertain parameters, in a new list. */
	public List<UncertainParameter> getParameters() {
		return new ArrayList<>(parameters);
	}

	/** The values drawn for each computed sample, in the order of the parameters. */
	public List<double[]> getSampleValues() {
		return new ArrayList<>(sampleValues);
	}

	/** The element's outflow of each computed sample, by period of the run as its outflow series. */
	public List<double[]> getSampleOutflows() {
		return new ArrayList<>(sampleOutflows);
	}

	/** The peak outflow of the analysis's element in each sample the last compute finished. */
	public List<Double> getSamplePeaks() {
		return Collections.unmodifiableList(samplePeaks);
	}

	/** A sample a saved analysis kept: its element's peak outflow and the values drawn; the analysis has results. */
	public void addSample(double peak, double[] values) {
		samplePeaks.add(peak);
		sampleValues.add(values);
		completed = samplePeaks.size();
		computed = true;
	}

	/** Computes the sample of that index (from 0); true when it computed. */
	public boolean compute(int index) {
		Run run = getRun();
		if (run == null || !isReady() || index < 0 || index >= samples) {
			return false;
		}
		if (index == 0 || random == null) {
			// the samples draw from one stream, started again at the first (seeded by the analysis's name)
			random = new Well19937c(name.hashCode());
		}
		if (index == 0) {
			sampleValues.clear();
			sampleOutflows.clear();
		}
		Basin basin = basin();
		double[] values = new double[parameters.size()];
		for (int i = 0; i < values.length; i++) {
			UncertainParameter parameter = parameters.get(i);
			// drawn from the distribution, moved by its shift (none when not set)
			ParamRange shift = parameter.getDistribution().getValue();
			values[i] = parameter.getDistribution().getQuantile(random.nextDouble()) + (shift.isSet() ? shift.doubleValue() : 0.0);
			if (!(values[i] > -3.0E38)) {
				// a distribution lacking one of its values gives the undefined value
				ErrorProcessor.notifyError(45002, new Object[] { name, parameter.getElementName(), parameter.getParameterName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return false;
			}
			BasinElement4 element = basin == null ? null : basin.getElement(parameter.getElementName());
			if (element == null || element.fillParameter(type(parameter), new HecDouble(values[i])) != 0) {
				ErrorProcessor.notifyError(45003, new Object[] { name, parameter.getElementName(), parameter.getParameterName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return false;
			}
		}
		if (run.compute(this) != 0) {
			return false;
		}
		BasinElement4 element = basin == null ? null : basin.getElement(elementName);
		TimeSeriesRecord outflow = element == null ? null : element.getOutflow();
		double[] flows = new double[outflow == null ? 0 : outflow.size()];
		for (int i = 0; i < flows.length; i++) {
			flows[i] = outflow.getValue(i);
		}
		sampleValues.add(values);
		sampleOutflows.add(flows);
		recordPeak();
		return true;
	}

	/** Keeps the largest known outflow of the analysis's element in the sample just computed. */
	private void recordPeak() {
		Basin basin = project.getBasin(getBasinName());
		BasinElement4 element = basin == null ? null : basin.getElement(elementName);
		if (element == null) {
			samplePeaks.add(Double.NaN);
			return;
		}
		TimeSeriesRecord outflow = element.getOutflow();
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
		// the analysis has results again only once its samples computed
		computed = false;
		completed = 0;
		samplePeaks.clear();
		result = isReady() ? 0 : -1;
		if (result != 0) {
			ErrorProcessor.notifyError(Messages.getString("Global_Error_Prefix") + MessageFormat.format(Messages.getString("MonteCarlo_NotReady"),
					name, runName), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		Basin basin = basin();
		double[] own = new double[parameters.size()];
		for (int i = 0; i < own.length && basin != null; i++) {
			BasinElement4 element = basin.getElement(parameters.get(i).getElementName());
			own[i] = element == null ? Double.NaN : element.getParameterInfo(type(parameters.get(i))).getValue().value();
		}
		while (result == 0 && completed < samples) {
			if (compute(completed)) {
				completed++;
			} else {
				result = -1;
			}
		}
		for (int i = 0; i < own.length && basin != null; i++) {
			BasinElement4 element = basin.getElement(parameters.get(i).getElementName());
			if (element != null && !Double.isNaN(own[i])) {
				element.fillParameter(type(parameters.get(i)), new HecDouble(own[i]));
			}
		}
		computed = true;
		ResultListener.computed(this);
		return result;
	}

	private static NumericMethodParameter type(UncertainParameter parameter) {
		return new NumericMethodParameter(parameter.getParameterName(), new ParamRange());
	}

	/** The analysis's basin: the project's basin of its run. */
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
	public Integer run(Object progress, Object listener, boolean notify) {
		return compute() == 0 ? Integer.valueOf(0) : null;
	}
}
