/*
 * Opens a basin with sediment switched on from a file written to a temporary directory, drives its
 * subbasin with a hand-built hourly precipitation series, and computes one simulation window
 * twice. The first compute must succeed, and the load summed at the sink must equal the subbasin's
 * eroded load. The second compute, after the diversion's sediment method is changed, must fail and
 * log an error. A fresh preferences node and model registry are set up first and undone in the
 * finally block.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.ErrorLog;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.sediment.ModelVersion;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run with sediment on through a diversion: sediment switched on gives the diversion its
 * sediment method (zero diverted; the run stopped with error 40372), and the subbasin's load
 * passes the diversion to the sink whole; the efficiency method, which the program cannot compute, stops the run.
 */
class DiversionSedimentRunTest {

	/**
	 * A constant diverted flow of 0 leaves Target nothing, so all of S-1's flow and load go on to
	 * Sink-1; 10 of rain per hour against a constant loss rate of 4 leaves excess to erode.
	 */
	private static final String BASIN = String.join(System.lineSeparator(),
			"Basin: B", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: Diversion-1",
			"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
			"     Percent Impervious Area: 0",
			"     Erosion: Modified USLE", "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2",
			"     Erosion Control: 0.5", "     Gradation Curve Name: Soil", "     End Erosion:", "End:", "",
			"Diversion: Diversion-1", "     Downstream: Sink-1", "     Divert To: Target", "     Diverter: Constant",
			"     Constant Flow: 0", "     End Diverter:", "End:", "",
			"Junction: Target", "End:", "", "Sink: Sink-1", "End:", "");

	@Test
	void subbasinLoadPassesTheDiversion(@TempDir Path dir) throws Exception {
		// The nanoTime suffix gives each run its own node, which the finally block removes again.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		Project project = new Project("P", "", dir.toString());
		// The project is registered before the try, so clearProject in finally always has it to
		// clear.
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
			// Four diameters with cumulative percent finer, ending at 100 at the largest diameter.
			soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}),
					new HecDoubleArray(new double[] {10.0, 40.0, 90.0, 100.0}));
			Path file = dir.resolve("s.basin");
			Files.writeString(file, BASIN);
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			basin.getModelSettings().getSedimentSettings().setSedimentEnabled(true);
			basin.getModelSettings().getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation precipitation = new PrecipComputation(2, dataset);
			dataset.setComputation(precipitation);
			met.addRecord(dataset);
			// The window holds 24 hourly periods, numbered 1 to 24 by the loop below; hours 3, 4
			// and 5 get 10 each.
			precipitation.getOutput().setTimeWindow(start, end, 60);
			for (int i = 1; i <= 24; i++) {
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? 10.0 : 0.0);
			}
			// The same window and met model serve both computes, so they differ only in the
			// sediment method.
			Project2 run = new Project2(start, end, 60);
			assertEquals(0, new SimulationCompute(basin, met, run, new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			SedimentLoadSeries in = sub.getSedimentLoad();
			SedimentLoadSeries sink = basin.getElement("Sink-1").getSedimentLoad();
			double eroded = 0.0;
			double delivered = 0.0;
			// Totals run over every period and all four grades, so only the whole load must match,
			// not each grade.
			for (int i = 1; i <= 24; i++) {
				for (int g = 0; g < 4; g++) {
					eroded += in.getGrades().get(g).getValue(i);
					delivered += sink.getGrades().get(g).getValue(i);
				}
			}
			assertTrue(eroded > 0.0);
			// The tolerance scales with the eroded total, allowing a relative error of 1e-9.
			assertEquals(eroded, delivered, 1e-9 * eroded);
			// the efficiency method has no rule in the program: the run says so and stops
			((Diversion) basin.getElement("Diversion-1")).setSedimentMethod(SedimentMethod.EFFICIENCY);
			// A one-element array lets the lambda store the compute's return code.
			int[] result = new int[1];
			// ErrorLog.during returns the messages logged while the compute runs.
			List<String> errors = ErrorLog.during(() -> result[0] = new SimulationCompute(basin, met, run,
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			assertEquals(-1, result[0]);
			assertTrue(errors.contains("ERROR 40374: Diversion \"Diversion-1\": the efficiency sediment method cannot be computed."), errors.toString());
		} finally {
			ModelRegistry.clearProject(project);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
