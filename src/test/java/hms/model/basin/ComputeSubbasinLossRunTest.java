package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.greenampt.InitialConstantLossMethod;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin read from a basin file with the initial and constant loss, computed in a simulation
 * at 30 minutes: its loss-rate method (InitialConstantLossMethod) computes the loss of every step
 * with its copy of the loss model, the first step included at the run's interval.
 */
class ComputeSubbasinLossRunTest {

	@Test
	void lossRateMethodComputesEveryStepAtRunInterval(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("ic.basin");
		Files.writeString(file, String.join("\n",
				"Basin: Ic",
				"End:",
				"",
				"Subbasin: S-1",
				"     Area: 1",
				"     Downstream: Outlet",
				"     LossRate: Initial+Constant",
				"     Initial Loss: 5",
				"     Constant Rate: 4",
				"     Percent Impervious Area: 0",
				"End:",
				"",
				"Junction: Outlet",
				"End:",
				""));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);

			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("01Jan2020", "0200");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation rain = new PrecipComputation(2, dataset);
			dataset.setComputation(rain);
			met.addRecord(dataset);
			rain.getOutput().setTimeWindow(start, end, 30);
			for (int i = 1; i <= 4; i++) {
				rain.getOutput().setValue(i, 10.0);
			}

			Project2 run = new Project2(start, end, 30);
			assertEquals(0, new SimulationCompute(basin, met, run,
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			assertInstanceOf(InitialConstantLossMethod.class, sub.getLossMethod());

			// 10 MM each half hour: the first takes the initial 5 and 4 MM/HR * 0.5 HR = 2, later
			// ones lose 2; excess 3, 8, 8, 8 MM on 1 KM2 over 1800 S
			double[] excess = {3.0, 8.0, 8.0, 8.0};
			for (int period = 1; period <= 4; period++) {
				assertEquals(excess[period - 1] * 1000.0 / 1800.0, sub.getOutflow().getValue(period), 1e-9);
			}
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
