package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.clark.ClarkTransform;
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
 * A subbasin read from a basin file with the SCS curve number loss and the Clark transform,
 * computed in a simulation (SimulationCompute, BasinComputer) under three hours of rain from its
 * met dataset: the outlet below it gets a hydrograph holding the excess volume on the area, with
 * its peak after the rain.
 */
class TransformClarkRunoffTest {

	@Test
	void clarkHydrographHoldsExcessVolumeAndPeaksAfterRain(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("clark.basin");
		Files.writeString(file, String.join("\n",
				"Basin: Clark",
				"End:",
				"",
				"Subbasin: S-1",
				"     Area: 10",
				"     Downstream: Outlet",
				"     LossRate: SCS",
				"     Percent Impervious Area: 0",
				"     Curve Number: 80",
				"     Transform: Clark",
				"     Time of Concentration: 3",
				"     Storage Coefficient: 2",
				"End:",
				"",
				"Junction: Outlet",
				"End:",
				""));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = assertInstanceOf(SubbasinElement.class, basin.getElement("S-1"));
			ClarkTransform clark = assertInstanceOf(ClarkTransform.class, sub.getTransformComponent());
			assertEquals(3.0, clark.getTimeOfConcentration().getHecValue().value(), 1e-9);
			sub.setUnitSystem(2);

			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("03Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation rain = new PrecipComputation(2, dataset);
			dataset.setComputation(rain);
			met.addRecord(dataset);
			rain.getOutput().setTimeWindow(start, end, 60);
			for (int i = 1; i <= 48; i++) {
				rain.getOutput().setValue(i, i <= 3 ? 20.0 : 0.0);
			}

			Project2 run = new Project2(start, end, 60);
			assertEquals(0, new SimulationCompute(basin, met, run,
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());

			// SCS: S = 63.5 MM, Ia = 12.7 MM; 60 MM of rain leave (60 - 12.7)^2 / (60 - 12.7 + 63.5)
			double excess = 47.3 * 47.3 / (47.3 + 63.5);
			BasinElement4 outlet = basin.getElement("Outlet");
			double volume = 0.0;
			int peakPeriod = 0;
			for (int period = 1; period <= 48; period++) {
				double flow = outlet.getOutflow().getValue(period);
				volume += flow * 3600.0;
				if (flow > outlet.getOutflow().getValue(peakPeriod)) {
					peakPeriod = period;
				}
			}
			// 1 MM on 10 KM2 is 10,000 M3
			assertEquals(excess * 10.0 * 1000.0, volume, 1e-3 * volume);
			assertTrue(peakPeriod > 3, "peak at period " + peakPeriod);
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
