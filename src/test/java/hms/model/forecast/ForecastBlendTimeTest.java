package hms.model.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.blend.BlendType;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A forecast from 00:00 to 24:00 with its forecast time at 12:00 blends two outlets whose
 * computed flow is 10 with a gage that observed 20 over the whole day: a step blend at the
 * blending dialog's 14:00 keeps the observed flow up to 14:00 and the computed one after; a
 * linear taper from 12:00 to 18:00 keeps the observed flow up to 12:00, then tapers the 10 of
 * difference away by 18:00.
 */
class ForecastBlendTimeTest {

	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Source: In-A",
			"     Downstream: Outlet-A",
			"     Flow Method: Constant Flow",
			"     Constant Flow: 10",
			"End:",
			"",
			"Junction: Outlet-A",
			"     Observed Hydrograph Gage: Obs",
			"End:",
			"",
			"Source: In-B",
			"     Downstream: Outlet-B",
			"     Flow Method: Constant Flow",
			"     Constant Flow: 10",
			"End:",
			"",
			"Junction: Outlet-B",
			"     Observed Hydrograph Gage: Obs",
			"End:",
			"");

	@Test
	void blendKeepsObservedFlowUpToTheBlendTime(@TempDir Path dir) throws Exception {
		Map<String, double[]> flows = compute(dir, BASIN_FILE, forecast -> {
			BasinBlendTarget step = forecast.addBlendTarget("Outlet-A");
			step.setBlendMethod(BlendType.STEP_BLEND);
			step.setSecondValue("01Jan2020, 14:00");
			step.setEnabled(true);
			BasinBlendTarget taper = forecast.addBlendTarget("Outlet-B");
			taper.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
			taper.setFirstValue("01Jan2020, 18:00");
			taper.setEnabled(true);
		});
		for (int hour = 1; hour <= 24; hour++) {
			double stepped = hour <= 14 ? 20.0 : 10.0;
			double tapered = hour <= 12 ? 20.0 : 10.0 + 10.0 * Math.max(0.0, (18 - hour) / 6.0);
			assertEquals(stepped, flows.get("Outlet-A")[hour], 1e-9, "hour " + hour);
			assertEquals(tapered, flows.get("Outlet-B")[hour], 1e-9, "hour " + hour);
		}
	}

	/** A diversion's linear taper with no end time of its own tapers the 10 of difference away by the window's end, 24:00. */
	@Test
	void diversionTaperEndsWithTheWindow(@TempDir Path dir) throws Exception {
		Map<String, double[]> flows = compute(dir, BASIN_FILE.replace("Junction: Outlet-B", String.join(System.lineSeparator(),
				"Diversion: Outlet-B", "     Divert To: Target", "     Diverter: Constant", "     Constant Flow: 0", "     End Diverter:"))
				+ "Junction: Target" + System.lineSeparator() + "End:", forecast -> {
			BasinBlendTarget taper = forecast.addBlendTarget("Outlet-B");
			taper.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
			taper.setEnabled(true);
		});
		// hour 18: 10 + 10 * (24 - 18) / (24 - 12) = 15; hour 24: 10
		assertEquals(15.0, flows.get("Outlet-B")[18], 1e-9);
		assertEquals(10.0, flows.get("Outlet-B")[24], 1e-9);
	}

	/**
	 * Computes the forecast of the basin file, hourly from 00:00 to 24:00 with its forecast time at 12:00
	 * and gage Obs observing 20 M3/S all day, after the blends are set; gives the outlets' outflows.
	 */
	private static Map<String, double[]> compute(Path dir, String basinFile, Consumer<Forecast> blends) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
			gage.setIntervalValue(60, false);
			TimeSeriesContainer series = new TimeSeriesContainer();
			series.values = new double[25];
			Arrays.fill(series.values, 20.0);
			series.numberValues = series.values.length;
			series.startTime = new HecTime("01Jan2020", "0000").value();
			series.interval = 60;
			series.units = "M3/S";
			series.type = "INST-VAL";
			assertEquals(0, gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series));
			BasinModel model = project.createNewBasin("Upper", "", false);
			Files.writeString(dir.resolve("Upper.basin"), basinFile);
			project.addMetProxy(new MetProxy(new MetModel("Met")));
			Forecast forecast = project.getForecastManager().createForecast("Today");
			forecast.setBasinName("Upper");
			forecast.setMetName("Met");
			forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "1200"),
					new HecTime("01Jan2020", "2400"), 60);
			blends.accept(forecast);
			Basin basin = model.acquire();
			basin.setUnitSystem(2);

			assertEquals(0, forecast.compute());

			Map<String, double[]> flows = new HashMap<>();
			for (String name : List.of("Outlet-A", "Outlet-B")) {
				flows.put(name, basin.getElement(name).getOutflow().getValues().clone());
			}
			model.release();
			return flows;
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
