/*
 * Each test starts from the project that makeProject builds in a fresh temporary directory with
 * its own Preferences node, and closeProject tears it down afterwards. The fields carry the
 * manager, project, acquired basin and "Run 1" from setup into the helpers and tests. Trials and
 * analyses find the run, the element and the parameter only by name. Tests that fit to observed
 * flow call observeOutlet first: it computes the run at the true rate of 4 and stores the outlet's
 * flow as gage Obs. Only then do they lower the rate to 1. The rate helper reads the basin's own
 * value back, to check that computes leave the user's setting in place.
 */
package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.copy.CountTask;
import hms.copy.ProjectSaveTask;
import hms.gui.results.ComputeFinder;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.TrialSummaryModel;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ComponentType;
import hms.model.element.ElementType;
import hms.model.element.ResultListener;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.frequency.PrecipComputation;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.AnalysisMethod;
import hms.model.optimization.ObjectiveFunction;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.Trial;
import hms.model.optimization.TrialParameter;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.NormalDistributionData;
import hms.model.project.ControlHandle;
import hms.model.project.Project2;
import hms.tasks.ExportMarkovResultsTask;
import hms.tasks.MarkovParameterTablesTask;
import hms.tasks.MonteCarloRunTask;
import hms.tasks.RunOptimizationTask;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes that vary a subbasin's parameter, as Compute runs them: a subbasin with the initial and
 * constant loss drains to an outlet. An optimization trial (RunOptimizationTask), the outlet's
 * observed flow made with a constant rate of 4 MM/HR, moves the rate from 1 toward 4 and lowers
 * the objective; a trial at an element with no observed flow reports it and gives -1. An
 * uncertainty analysis (MonteCarloRunTask) of 20 samples draws the rate from a normal
 * distribution and keeps 20 different outflows.
 */
class VaryParametersComputeTest {

	/**
	 * Used to save and reopen the project and, in closeProject, to close it.
	 */
	private ProjectManager manager;
	private Preferences node;
	private Project project;
	/**
	 * Acquired in makeProject and held for the whole test, so element edits made here are the ones
	 * that computes see.
	 */
	private Basin basin;
	/**
	 * Run 1, which every trial and analysis names as its run.
	 */
	private Run run;

	/** Basin Upper: S-1 (1 KM2, initial 5 MM, constant rate 4 MM/HR) > Outlet; 10 MM each half hour. */
	@BeforeEach
	void makeProject(@TempDir Path dir) throws Exception {
		// The node name includes nanoTime, so no two tests share program settings.
		node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		manager = new ProjectManager(node);
		project = manager.createProject("Alpha", dir.toString(), "");
		basin = project.createNewBasin("Upper", "", false).acquire();
		basin.setUnitSystem(2);
		SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
		sub.setArea(new HecDouble(1.0));
		LossParameters loss = (LossParameters) sub.setLossRateMethod(LossMethodType.INITIAL_CONSTANT);
		loss.setValue(LossParameters.INITIAL_LOSS, 5.0);
		loss.setValue(LossParameters.CONSTANT_RATE, 4.0);
		// With no impervious area, all rain passes through the initial and constant loss, which
		// keeps the runoff checks below simple arithmetic.
		loss.setValue(LossParameters.PERCENT_IMPERVIOUS, 0.0);
		basin.createElement("Outlet", ElementType.JUNCTION);
		// linkTo must return 0; the outflows checked later depend on this link from S-1 to Outlet.
		assertEquals(0, sub.linkTo(basin.getElement("Outlet"), true));

		HecTime start = new HecTime("01Jan2020", "0000");
		// A three-hour window at a 30-minute interval gives six steps, one for each precipitation
		// value set below.
		HecTime end = new HecTime("01Jan2020", "0300");
		MetModel met = new MetModel("Met");
		MetDataset dataset = new MetDataset(met, sub);
		PrecipComputation rain = new PrecipComputation(2, dataset);
		dataset.setComputation(rain);
		met.addRecord(dataset);
		rain.getOutput().setTimeWindow(start, end, 30);
		// Positions 1 to 6 of the 30-minute series each get 10 MM.
		for (int i = 1; i <= 6; i++) {
			rain.getOutput().setValue(i, 10.0);
		}
		// The met model is added through a proxy so that the run can name it "Met".
		project.addMetProxy(new MetProxy(met));
		ControlHandle control = project.createNewControl("Jan", "", false);
		control.setStartTime(start);
		control.setEndTime(end);
		control.setTimeInterval(30);
		// The control is saved before the run names it "Jan".
		project.saveControl();
		run = project.getRunManager().createRun("Run 1");
		run.setBasinName("Upper");
		run.setMetName("Met");
		run.setControlName("Jan");
	}

	@AfterEach
	void closeProject() throws Exception {
		// Closing the project comes first; the registry model is cleared and the node removed
		// after it.
		manager.setProject(null);
		ModelRegistry.setModel(null);
		node.removeNode();
	}

	/** The outlet's outflow at the true rate, as a flow gage "Obs" the outlet observes. */
	private void observeOutlet(HecTime start) {
		// The run computes at the setup rate of 4, so the observed flow is the model's own output,
		// and a perfect fit exists at rate 4.
		assertEquals(0, run.compute());
		TimeSeriesRecord outflow = basin.getElement("Outlet").getOutflow();
		// The outflow record is copied by index, from 0 to size - 1, into a plain array for the
		// container.
		double[] values = new double[outflow.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = outflow.getValue(i);
		}
		DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
		gage.setIntervalValue(30, false);
		TimeSeriesContainer series = new TimeSeriesContainer();
		series.values = values;
		series.numberValues = values.length;
		// The series starts at the given time on the same 30-minute interval as the control, as
		// instantaneous M3/S values. That lets residuals line up step by step with computed flow.
		series.startTime = start.value();
		series.interval = 30;
		series.units = "M3/S";
		series.type = "INST-VAL";
		gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
		// Trials at Outlet compare their computed flow with this gage; without it a trial fails,
		// as trialWithNoObservedFlowIsReported shows.
		basin.getElement("Outlet").setObservedFlowGage("Obs");
	}

	/**
	 * This returns NaN if the loss component has no constant rate.
	 */
	private double rate() {
		return ((SubbasinElement) basin.getElement("S-1")).getLossComponent()
				.getValue(LossParameters.CONSTANT_RATE, Double.NaN);
	}

	@Test
	void searchMovesTheRateTowardTheObservedFlow() throws Exception {
		observeOutlet(new HecTime("01Jan2020", "0000"));
		((SubbasinElement) basin.getElement("S-1")).getLossComponent()
				.setValue(LossParameters.CONSTANT_RATE, 1.0);
		// Each search method gets its own trial named after it, so the names stay unique. The rate
		// is set back to 1 at the end of each pass so that every method starts from the same
		// value.
		for (SearchMethod method : SearchMethod.values()) {
			Trial trial = project.getOptimizationManager().createTrial("Trial " + method, "Run 1", "Outlet");
			trial.setSearchMethod(method);
			trial.setObjectiveFunction(ObjectiveFunction.SUM_SQUARED_RESIDUALS);
			// The bounds 0 to 8 contain the true rate of 4.
			trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
			assertEquals(0, new RunOptimizationTask(trial.getName(), 0).runStep());
			TrialParameter parameter = trial.getParameters().get(0);
			assertEquals(1.0, parameter.getStartValue());
			assertEquals(4.0, parameter.getOptimizedValue(), 0.05, method.name());
			// the basin keeps the user's value
			assertEquals(1.0, rate());
			// A good fit must cut the sum of squared residuals below one percent of its starting
			// value.
			assertTrue(trial.getObjectiveAfter() < 0.01 * trial.getObjectiveBefore(), method.name());
			// the trial's global summary shows the values and the objective before and after
			TrialSummaryModel sheet = new GlobalSummaryFrame(ComputeFinder.find(project, ComponentType.TRIAL,
					trial.getName()), List.of("Outlet")).getTrialModel();
			// The summary's cells are compared with English-locale, four-decimal strings, so the
			// check does not depend on the machine's decimal separator. Row 0 holds the parameter,
			// row 1 the objective, and columns 2 and 3 hold before and after.
			assertEquals(String.format(Locale.ENGLISH, "%.4f", parameter.getOptimizedValue()), sheet.getValueAt(0, 3));
			assertEquals(String.format(Locale.ENGLISH, "%.4f", trial.getObjectiveBefore()), sheet.getValueAt(1, 2));
			assertEquals(String.format(Locale.ENGLISH, "%.4f", trial.getObjectiveAfter()), sheet.getValueAt(1, 3));
			((SubbasinElement) basin.getElement("S-1")).getLossComponent()
					.setValue(LossParameters.CONSTANT_RATE, 1.0);
		}
	}

	/**
	 * A MARKOV trial computed from its node walks a chain of the rate that settles near 4, and
	 * the trial's results make parameter-value tables (002) and records (003) of that chain.
	 */
	@Test
	void markovTrialKeepsAChainOfTheRate() throws Exception {
		observeOutlet(new HecTime("01Jan2020", "0000"));
		((SubbasinElement) basin.getElement("S-1")).getLossComponent()
				.setValue(LossParameters.CONSTANT_RATE, 1.0);
		Trial trial = project.getOptimizationManager().createTrial("Markov", "Run 1", "Outlet");
		trial.setMethod(AnalysisMethod.MARKOV);
		trial.setObjectiveFunction(ObjectiveFunction.SUM_SQUARED_RESIDUALS);
		// A timeout of 80 makes a chain of 81 entries: the start value of 1 at index 0, then 80
		// steps.
		trial.setTimeout(80);
		trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
		assertEquals(0, new CountTask(project, "Markov", 1).execute());

		List<double[]> chain = trial.getChain();
		assertEquals(81, chain.size());
		assertEquals(1.0, chain.get(0)[0]);
		// More than three distinct values shows that the chain actually moved rather than
		// repeating its start.
		assertTrue(chain.stream().mapToDouble(x -> x[0]).distinct().count() > 3);
		// Entries 40 to 80, the 41 later ones, are averaged and must lie within 1 of the true rate
		// of 4.
		double late = chain.subList(40, 81).stream().mapToDouble(x -> x[0]).average().orElseThrow();
		assertEquals(4.0, late, 1.0);
		assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.5);

		assertEquals(0, new MarkovParameterTablesTask("Markov", "Chain", "").execute());
		assertEquals(0, new ExportMarkovResultsTask("Markov", "", "fit").exportMarkovResults());
		for (String name : new String[] {"Chain (1)", "Sample 1 (1)"}) {
			StringWriter text = new StringWriter();
			ModelRegistry.getPairedDataManager().getData(name, PairedDataType.PARAMETER_VALUE)
					.write(new PrintWriter(text));
			assertTrue(text.toString().contains("Parameter: " + LossParameters.CONSTANT_RATE.toUpperCase()), text.toString());
			// Row 81 of each table holds the chain's last entry, at index 80, and the parameter
			// name is written in upper case.
			assertTrue(text.toString().contains("Value: 81, " + chain.get(80)[0]), text.toString());
		}
		project.getOptimizationManager().createTrial("Local", "Run 1", "Outlet");
		// Local keeps the default method, not MARKOV, and building tables from it returns -2.
		assertEquals(-2, new MarkovParameterTablesTask("Local", "", "").execute());
	}

	/** A trial's search settings and parameters and an analysis's distributions are read back when the project reopens. */
	@Test
	void trialAndUncertaintySettingsSurviveReopen() throws Exception {
		Trial trial = project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
		trial.setSearchMethod(SearchMethod.NELDER_MEAD);
		trial.setObjectiveFunction(ObjectiveFunction.PEAK_WEIGHTED_RMS);
		trial.setTimeout(30);
		trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.5, 8.0);
		MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Uncertainty 1", "Run 1", "Outlet");
		analysis.setTimeout(20);
		NormalDistributionData normal = (NormalDistributionData) analysis
				.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.NORMAL).getDistribution();
		normal.setMean(new HecDouble(4.25));
		normal.setStandardDeviation(new HecDouble(0.5));
		// The project is saved, closed and reopened from its file, so every value checked below
		// must come from disk.
		assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
		manager.setProject(null);

		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		Trial read = reopened.getOptimizationManager().getOptimization("Trial 1");
		assertEquals(SearchMethod.NELDER_MEAD, read.getSearchMethod());
		assertEquals(ObjectiveFunction.PEAK_WEIGHTED_RMS, read.getObjectiveFunction());
		// The timeout of 30 comes back as the trial's maximum number of steps.
		assertEquals(30, read.getMaxSteps());
		TrialParameter parameter = read.getParameters().get(0);
		assertEquals(List.of("S-1", LossParameters.CONSTANT_RATE, 0.5, 8.0), List.of(parameter.getElementName(),
				parameter.getParameterName(), parameter.getMinimum(), parameter.getMaximum()));
		MonteCarloAnalysis readAnalysis = reopened.getMonteCarloManager().getAnalysis("Uncertainty 1");
		// The analysis timeout of 20 comes back as its sample count.
		assertEquals(20, readAnalysis.getSampleCount());
		NormalDistributionData readNormal = (NormalDistributionData) readAnalysis.getParameters().get(0).getDistribution();
		assertEquals(4.25, readNormal.getMean().doubleValue());
		assertEquals(0.5, readNormal.getStandardDeviation().doubleValue());
	}

	/** An ensemble analysis of two runs (the second with twice the rain) computes each member and keeps its outflow. */
	@Test
	void ensembleComputesEachMember() throws Exception {
		MetModel wetter = new MetModel("Met 2");
		MetDataset dataset = new MetDataset(wetter, basin.getElement("S-1"));
		PrecipComputation rain = new PrecipComputation(2, dataset);
		dataset.setComputation(rain);
		wetter.addRecord(dataset);
		rain.getOutput().setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0300"), 30);
		for (int i = 1; i <= 6; i++) {
			rain.getOutput().setValue(i, 20.0);
		}
		project.addMetProxy(new MetProxy(wetter));
		Run second = project.getRunManager().createRun("Run 2");
		second.setBasinName("Upper");
		second.setMetName("Met 2");
		second.setControlName("Jan");
		EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().createAnalysis("Ensemble 1");
		ensemble.addMember("Run 1");
		ensemble.addMember("Run 2");
		// Each member computes Run 1 or Run 2 on the same basin and control, and its outlet
		// outflow is kept by member number, starting at 1.
		assertEquals(0, ensemble.compute());

		// 10 and 20 MM each half hour on 1 KM2 less the constant 4 MM/HR: 8 and 18 MM run off in the third step
		assertEquals(8.0 * 1000.0 / 1800.0, ensemble.getMemberOutflow(1, "Outlet")[3], 1e-9);
		assertEquals(18.0 * 1000.0 / 1800.0, ensemble.getMemberOutflow(2, "Outlet")[3], 1e-9);
	}

	@Test
	void trialWithNoObservedFlowIsReported() {
		StringBuilder log = new StringBuilder();
		// The handler collects every message logged under "hms", so the test can read the error
		// the trial reports.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.append(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("hms").addHandler(handler);
		try {
			Trial trial = project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
			trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
			// makeProject calls neither observeOutlet nor anything else that gives Outlet a gage,
			// so compute returns -1.
			assertEquals(-1, trial.compute());
			assertTrue(log.toString().startsWith("ERROR 45001"), log.toString());
		} finally {
			// The handler is removed in finally so that it does not gather messages from later
			// tests.
			Logger.getLogger("hms").removeHandler(handler);
		}
	}

	@Test
	void uncertaintySamplesDrawTheRateFromItsDistribution() throws Exception {
		MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Uncertainty 1", "Run 1", "Outlet");
		// A timeout of 20 makes 20 samples.
		analysis.setTimeout(20);
		NormalDistributionData normal = (NormalDistributionData) analysis
				.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.NORMAL).getDistribution();
		normal.setMean(new HecDouble(4.0));
		normal.setStandardDeviation(new HecDouble(0.5));
		assertEquals(0, new MonteCarloRunTask("Uncertainty 1").execute());

		List<double[]> rates = analysis.getSampleValues();
		List<double[]> outflows = analysis.getSampleOutflows();
		assertEquals(20, outflows.size());
		double sum = 0;
		double sumSq = 0;
		Set<Double> flows = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			double rate = rates.get(i)[0];
			sum += rate;
			sumSq += rate * rate;
			// 10 MM each half hour on 1 KM2: after the first step's initial 5 MM, 10 - rate / 2 runs off
			assertEquals((10.0 - rate / 2) * 1000.0 / 1800.0, outflows.get(i)[3], 1e-9);
			flows.add(outflows.get(i)[3]);
		}
		// Twenty distinct flows show that every sample drew its own rate.
		assertEquals(20, flows.size());
		double mean = sum / 20;
		// This is the sample standard deviation, with 19 = n - 1 as the divisor.
		double sd = Math.sqrt((sumSq - 20 * mean * mean) / 19);
		// The tolerance is three standard errors of the mean: 3 * 0.5 / sqrt(20), about 0.335.
		assertEquals(4.0, mean, 3 * 0.5 / Math.sqrt(20));
		assertTrue(sd > 0.25 && sd < 0.8, "standard deviation " + sd);
		// Sampling leaves the basin's own rate at 4.
		assertEquals(4.0, rate());

		// computed again, it has no results while its samples compute
		boolean[] early = new boolean[1];
		// The listener, attached by its constructor, records whether the analysis showed results
		// at any result change during the second compute.
		new ResultListener(run) {
			@Override
			public void onResultChanged(Project2 window, boolean loaded) {
				early[0] |= analysis.hasResults();
			}
		};
		assertEquals(0, new MonteCarloRunTask("Uncertainty 1").execute());
		// Results must be absent throughout the recompute yet present once it ends.
		assertTrue(!early[0] && analysis.hasResults());
	}

	/** A Nelder and Mead trial whose only parameter is locked (equal limits) computes at that value. */
	@Test
	void lockedParameterKeepsItsValue() throws Exception {
		observeOutlet(new HecTime("01Jan2020", "0000"));
		Trial trial = project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
		trial.setSearchMethod(SearchMethod.NELDER_MEAD);
		// Equal limits of 4 lock the only parameter.
		trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 4.0, 4.0);
		assertEquals(0, trial.compute());
		assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue());
	}

	/** An analysis whose element is not in the basin keeps a peak for each sample, and saves. */
	@Test
	void uncertaintyAtAMissingElementSaves(@TempDir Path out) {
		// Gone is not an element of the basin, and a timeout of 2 makes two samples.
		MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Uncertainty 1", "Run 1", "Gone");
		analysis.setTimeout(2);
		assertEquals(0, analysis.compute());
		assertEquals(2, analysis.getSamplePeaks().size());
		// Archiving the Monte Carlo results to the output directory must return 0 even for this
		// analysis.
		assertEquals(0, project.getMonteCarloManager().archive("Alpha", out.toString()));
	}
}
