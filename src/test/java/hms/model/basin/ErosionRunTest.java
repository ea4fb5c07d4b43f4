package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.ErrorLog;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.erosion.UsgsEmergencyErosion;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin's erosion method computed in a run: the USGS post-fire debris-flow models turn each
 * runoff event above the flow threshold into a sediment volume by the event's peak rainfall
 * intensity, the burned area and the relief, and the load follows the event's flow.
 */
class ErosionRunTest {

	private static final String BASIN = String.join(System.lineSeparator(),
			"Basin: B", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
			"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
			"     Percent Impervious Area: 0",
			"     Erosion: %s", "%s     End Erosion:", "End:", "",
			"Junction: Outlet", "End:", "");

	/** The subbasin's load of periods 0 to 24 after a run with 3 hours of the rain given (MM/HR). */
	private static final String USGS = String.join(System.lineSeparator(), "     Relief: 400",
			"     Total Burn Area: 5", "     Erosion Flow Rate Threshold: 0.05", "     Basin Slope: 40", "");

	private static final String MUSLE = String.join(System.lineSeparator(), "     Erodibility: 0.03",
			"     Slope: 1.2", "     Cover: 0.2", "     Erosion Control: 0.5", "");

	private static double[] load(Path dir, String method, String extra, double rain) throws Exception {
		Path file = dir.resolve("s.basin");
		Files.writeString(file, String.format(BASIN, method, extra));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			basin.getModelSettings().getSedimentSettings().readProperties(
					new ArrayList<>(List.of(new PropertyEntry("EnableSedimentRouting", "Yes"))));
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation precipitation = new PrecipComputation(2, dataset);
			dataset.setComputation(precipitation);
			met.addRecord(dataset);
			precipitation.getOutput().setTimeWindow(start, end, 60);
			for (int i = 1; i <= 24; i++) {
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? rain : 0.0);
			}
			Project2 run = new Project2(start, end, 60);
			if (new SimulationCompute(basin, met, run, new RunOutputStore(dir.resolve("run.dss").toString())).compute() != 0) {
				return null;
			}
			if (method.startsWith("USGS Emergency")) {
				assertInstanceOf(UsgsEmergencyErosion.class, sub.getErosion());
			}
			TimeSeriesRecord total = sub.getSedimentLoad().getLoadSeries();
			double[] load = new double[25];
			for (int i = 0; i <= 24; i++) {
				load[i] = total.getValue(i);
			}
			return load;
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/**
	 * Emergency assessment (Gartner et al. 2014): V = e^(4.22 + 0.39 √i15 + 0.36 ln Bmh + 0.13 √R)
	 * m3, at the bulk density of a deposit (1.59 t/m3), spread over the three periods of runoff;
	 * long-term: more rain gives more load too.
	 */
	@Test
	void debrisFlowVolumeFollowsTheRainOfTheEvent(@TempDir Path dir) throws Exception {
		double[] low = load(dir, "USGS Emergency Assessment", USGS, 10.0);
		double sum = 0.0;
		for (double value : low) {
			sum += value;
		}
		double volume = Math.exp(4.22 + 0.39 * Math.sqrt(10.0) + 0.36 * Math.log(5.0) + 0.13 * Math.sqrt(400.0));
		assertEquals(volume * 1.59, sum, 1e-6 * sum);
		assertEquals(sum / 3.0, low[4], 1e-6 * sum, "equal flows of the event carry equal loads");
		assertEquals(0.0, low[7]);
		double[] high = load(dir, "USGS Emergency Assessment", USGS, 30.0);
		assertTrue(high[4] > low[4]);

		String burned = USGS + "     Burn Date: 01Dec2019" + System.lineSeparator();
		double longLow = load(dir, "USGS Long-Term", burned, 10.0)[4];
		assertTrue(longLow > 0.0);
		assertTrue(load(dir, "USGS Long-Term", burned, 30.0)[4] > longLow);
	}

	/**
	 * MUSLE (Williams 1975): the event of 3 hours at 16.67 M3/S (10 MM/HR less 4 MM/HR lost on
	 * 10 KM2) yields 11.8 (Q qp)^0.56 K LS C P tonnes, a third in each hour.
	 */
	@Test
	void musleYieldFollowsTheRunoffVolumeAndPeak(@TempDir Path dir) throws Exception {
		double[] load = load(dir, "Modified USLE", MUSLE, 10.0);
		double q = 6.0 / 3.6 * 10.0;
		double yield = 11.8 * Math.pow(q * 3.0 * 3600.0 * q, 0.56) * 0.03 * 1.2 * 0.2 * 0.5;
		assertEquals(yield / 3.0, load[4], 1e-6 * yield);
		assertTrue(load(dir, "Modified USLE", MUSLE, 30.0)[4] > load[4]);
	}

	/**
	 * Build-up wash-off (EPA SWMM): 100 KG/KM of curb at 10 KM/KM2 on 10 KM2 builds up by
	 * Bmax t / (K + t) from 5 days (K 2 days) to the first hour of runoff, which washes off
	 * B (1 - e^(-0.1 x 6 MM/HR x 1 HR)); more runoff washes off more.
	 */
	@Test
	void buildUpWashOffFollowsTheRunoff(@TempDir Path dir) throws Exception {
		String ebw = String.join(System.lineSeparator(), "     Initial Build-Up Time: 5", "     Build-Up Time: 2",
				"     Maximum Solids: 100", "     Curb Density: 10", "     Wash-Off Coefficient: 0.1", "");
		double[] load = load(dir, "Build-Up Wash-Off", ebw, 10.0);
		double days = 5.0 + 3.0 / 24.0;
		double solids = 10000.0 * days / (2.0 + days);
		assertEquals(solids * (1.0 - Math.exp(-0.6)) / 1000.0, load[3], 1e-6);
		assertTrue(load[4] > 0.0 && load[4] < load[3], "the solids left wash off less");
		assertTrue(load(dir, "Build-Up Wash-Off", ebw, 30.0)[3] > load[3]);
	}

	/**
	 * LA District debris method, peak-flow equation for 3 to 10 MI2 (10 KM2): log Dy = 0.85 log Qp
	 * + 0.53 log RR + 0.04 log A + 0.22 FF, Dy in CU YD/MI2 of the event of 16.67 M3/S; MSDPM
	 * yields nothing for a storm below its rainfall intensity and more for more rain.
	 */
	@Test
	void laDebrisYieldFollowsThePeakFlow(@TempDir Path dir) throws Exception {
		String la = String.join(System.lineSeparator(), "     Transposition Factor: 1", "     Relief Ratio: 100",
				"     Fire Factor: 4", "     Erosion Flow Rate Threshold: 1", "");
		double[] load = load(dir, "LA Debris Flow 2-5", la, 10.0);
		double sum = 0.0;
		for (double value : load) {
			sum += value;
		}
		double mi2 = 10.0 * 0.386102158542;
		double qp = 6.0 / 3.6 * 10.0 * 35.3146667215 / mi2;
		double dy = Math.pow(10.0, 0.85 * Math.log10(qp) + 0.53 * Math.log10(528.0) + 0.04 * Math.log10(mi2 * 640.0) + 0.22 * 4.0);
		assertEquals(dy * mi2 * 0.764554857984 * 1.59, sum, 1e-6 * sum);
		assertTrue(load(dir, "LA Debris Flow 2-5", la, 30.0)[4] > load[4]);

		String msdpm = la + "     Rainfall Intensity: 20" + System.lineSeparator();
		assertEquals(0.0, load(dir, "MSDPM", msdpm, 10.0)[4]);
		assertTrue(load(dir, "MSDPM", msdpm, 30.0)[4] > 0.0);
	}

	/** No part of the program holds the Pak and Lee fire factor curve: an LA debris run with it stops (ERROR 46659). */
	@Test
	void laDebrisWithPakAndLeeFireFactorStops(@TempDir Path dir) throws Exception {
		String pakLee = String.join(System.lineSeparator(), "     Relief Ratio: 100", "     Fire Factor Method: Pak and Lee",
				"     Burn Date: 01Dec2019", "     Percent Burn: 60", "     Erosion Flow Rate Threshold: 1", "");
		double[][] result = {{0.0}};
		List<String> errors = ErrorLog.during(() -> result[0] = load(dir, "LA Debris Flow", pakLee, 10.0));
		assertNull(result[0]);
		assertTrue(errors.contains("ERROR 46659: Subbasin \"S-1\": the coefficients of the Pak and Lee fire factor curve are not in the program."),
				errors.toString());
	}
}
