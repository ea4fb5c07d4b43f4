package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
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

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin with the dynamic surface and a Pak and Lee burn limit (all burned, never wetted)
 * computed in a simulation: the surface storage fills with the rain, the initial and constant loss
 * takes in at most the limit's rate, and storage above the capacity runs off; a lower limit gives
 * more runoff.
 */
class DynamicSurfaceRunTest {

	@ParameterizedTest
	@CsvSource({"8, 4, 6", "16, 0, 2"})
	void limitCapsInfiltrationAndStorageAboveCapacityRunsOff(double limit, double firstRunoff, double laterRunoff,
			@TempDir Path dir) throws Exception {
		Path file = dir.resolve("dyn.basin");
		Files.writeString(file, String.join("\n",
				"Basin: Dyn",
				"End:",
				"",
				"Subbasin: S-1",
				"     Area: 1",
				"     Downstream: Outlet",
				"     Surface: Dynamic",
				"     Initial Surface Storage Percent: 0",
				"     Surface Storage Capacity: 2",
				"     Infiltration Method: Pak and Lee",
				"     Burn Date: 01Jan2019",
				"     Percent Burned: 100",
				"     Initial Rate: " + limit,
				"     Maximum Rate: 100",
				"     Rain Intensity Threshold: 1000",
				"     Dry Duration: 1",
				"     LossRate: Initial+Constant",
				"     Initial Loss: 0",
				"     Constant Rate: 20",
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

			// 10 MM each half hour; the loss could take 10 but the limit lets through limit/2 MM;
			// storage keeps up to 2 MM and the rest runs off (8 MM/HR: 4, then 6; 16: 0, then 2)
			assertEquals(firstRunoff * 1000.0 / 1800.0, sub.getOutflow().getValue(1), 1e-9);
			for (int period = 2; period <= 4; period++) {
				assertEquals(laterRunoff * 1000.0 / 1800.0, sub.getOutflow().getValue(period), 1e-9);
			}
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
