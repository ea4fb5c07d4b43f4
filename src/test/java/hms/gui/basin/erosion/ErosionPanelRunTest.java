/*
 * Follows one subbasin from panel entry to computed sediment load. The basin text is written to a
 * temporary file and opened, and sediment routing is turned on through the model's sediment
 * settings. The subbasin's method is set to build-up wash-off, and the panel made for it is filled
 * through its number fields in layout order and then applied. A met model with 24 hourly
 * precipitation values drives a SimulationCompute, and the load at index 3 is checked against a
 * value worked out by hand.
 */
package hms.gui.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.gui.widget.NumberField;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin's erosion method chosen as the sediment editor chooses it, its parameters entered in
 * the method's panel and applied, reaches the run: the build-up wash-off panel's values give the
 * subbasin's load.
 */
class ErosionPanelRunTest {

	/**
	 * One subbasin draining to a junction; its loss method and rates are given so the compute has
	 * a complete subbasin to run.
	 */
	private static final String BASIN = String.join(System.lineSeparator(),
			"Basin: B", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
			"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
			"     Percent Impervious Area: 0", "End:", "",
			"Junction: Outlet", "End:", "");

	@Test
	void buildUpWashOffEnteredInThePanelReachesTheRun(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Path file = dir.resolve("s.basin");
		Files.writeString(file, BASIN);
		// A fresh preferences node per run, named by nanoTime, keeps these settings apart from
		// other runs; finally removes it again.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			basin.getModelSettings().getSedimentSettings().readProperties(
					new ArrayList<>(List.of(new PropertyEntry("EnableSedimentRouting", "Yes"))));
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			sub.setErosionMethod(ErosionMethod.BUILD_UP_WASH_OFF);
			ErosionMethodPanel panel = ErosionMethodPanel.create(sub);
			assertInstanceOf(EbwPanel.class, panel);
			// The indexes used below depend on the panel adding its number fields in this order; a
			// change to that order would put the values into other parameters.
			List<NumberField> fields = new ArrayList<>();
			for (Component c : panel.getComponents()) {
				if (c instanceof NumberField field) {
					fields.add(field);
				}
			}
			// initial build-up, build-up time, maximum solids, curb density, ..., wash-off
			fields.get(0).setText("5");
			fields.get(1).setText("2");
			fields.get(2).setText("100");
			fields.get(3).setText("10");
			fields.get(7).setText("0.1");
			// apply writes the fields into the subbasin before the panel is disposed; the run
			// later reads the values from the subbasin, not from the panel.
			panel.apply();
			panel.dispose();

			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation precipitation = new PrecipComputation(2, dataset);
			dataset.setComputation(precipitation);
			met.addRecord(dataset);
			precipitation.getOutput().setTimeWindow(start, end, 60);
			// Steps 3 to 5 get 10 each and the rest 0, across steps 1 to 24 of the hourly window.
			for (int i = 1; i <= 24; i++) {
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? 10.0 : 0.0);
			}
			// The test requires compute to return 0 before it reads the load.
			assertEquals(0, new SimulationCompute(basin, met, new Project2(start, end, 60),
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			// 3.0 / 24.0 is three hours in days, so days = 5.125. Then solids = 10000 × 5.125 /
			// 7.125 ≈ 7192.98, and the expected load is about 7192.98 × (1 − e^−0.6) / 1000 ≈
			// 3.2454.
			double days = 5.0 + 3.0 / 24.0;
			double solids = 10000.0 * days / (2.0 + days);
			assertEquals(solids * (1.0 - Math.exp(-0.6)) / 1000.0, sub.getSedimentLoad().getLoadSeries().getValue(3), 1e-6);
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
