/*
 * Builds a one-subbasin basin from a written basin file and drives it with a met model of four
 * half-hour rain depths. It computes the run, writes the spatial results, and reads them back to
 * check each variable's value at 01:00. The run's getBasin hands back the opened basin, so the
 * compute and the writer both work on the same element. The registered model and the preferences
 * node set at the start are both reset at the end.
 */
package hms.variables.hdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spatial results of a computed subbasin (initial and constant loss, 10 MM each half hour)
 * are written where the animation reads them: each variable's value at 01:00 is its depth of the
 * second step, or the sum of the first two.
 */
class SpatialResultsWriterTest {
	@Test
	void subbasinDepthsOfEachStepAreWrittenForTheAnimation(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("ic.basin");
		// With 10 per step, 5 of initial loss and a constant rate of 4 per hour, the first step
		// loses 5 + 2 and the second loses 2, which gives the expected cumulative loss of 9 and
		// cumulative excess of 3 + 8 = 11.
		Files.writeString(file, String.join("\n", "Basin: Ic", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
				"     LossRate: Initial+Constant", "     Initial Loss: 5", "     Constant Rate: 4", "     Percent Impervious Area: 0",
				"End:", "", "Junction: Outlet", "End:", ""));
		// A node named by the current nanosecond count keeps this run's settings apart from other
		// runs, and it is removed at the end.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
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
		// The 30-minute window from 00:00 to 02:00 holds four steps, which the loop fills with 10
		// each.
		rain.getOutput().setTimeWindow(start, end, 30);
		for (int i = 1; i <= 4; i++) {
			rain.getOutput().setValue(i, 10.0);
		}
		// getBasin is overridden so that the run returns the basin opened above.
		Project2 run = new Project2(start, end, 30) {
			@Override
			public Basin getBasin() {
				return basin;
			}
		};
		// The compute must return 0 before the results are written.
		assertEquals(0, new SimulationCompute(basin, met, run, new RunOutputStore(dir.resolve("run.dss").toString())).compute());
		String out = dir.resolve("r.spatial.hdf").toString();
		assertTrue(SpatialResultsWriter.write(out, basin, run));
		HdfResultsWriter reader = new HdfResultsWriter(out, true);
		Collection<SpatialVariable> variables = reader.readVariables();
		// The six variables are the incremental and cumulative precipitation, loss and excess
		// named in the map below.
		assertEquals(6, variables.size());
		Map<String, Double> expected = Map.of("INC_PRECIP", 10.0, "CUM_PRECIP", 20.0, "INC_LOSS", 2.0,
				"CUM_LOSS", 9.0, "INC_EXCESS", 8.0, "CUM_EXCESS", 11.0);
		for (SpatialVariable v : variables) {
			assertEquals(4, reader.readTimes(v).size());
			// Setting the time to 01:00 makes readValues give that step's value for the one
			// subbasin, so a single-element array is expected.
			v.setTime(new HecTime("01Jan2020", "0100"));
			assertArrayEquals(new double[] {expected.get(v.getType().name())}, reader.readValues(v), 1e-9, v.getType().name());
		}
		reader.close();
		// The registered model is cleared so that it does not carry over into later tests.
		ModelRegistry.setModel(null);
		node.removeNode();
	}
}
