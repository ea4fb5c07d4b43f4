package hms.gui;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.gui.actions.InitialBaseflowAction;
import hms.gui.actions.ReservoirsAction;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.forecast.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compute > Forecast Parameter Tables > Initial Baseflow of the current forecast: the initial flow
 * typed for a linear-reservoir subbasin whose layers start from a flow per area (each of its layers
 * listed) is what the forecast's compute starts from.
 */
class ForecastViewsFlowTest {

	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet", "     Baseflow: Linear Reservoir",
			"     Initial Type: Flow Per Area", "     Number Layers: 1", "     GW 1 Initial Per Area: 1",
			"     GW 1 Coefficient: 24", "     GW 1 Reservoirs: 1", "     GW 1 Fraction: 1", "End:", "",
			"Junction: Outlet", "End:", "");

	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Hms.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterAll
	static void close() throws Exception {
		if (Hms.hmsFrame() != null) {
			SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
		}
	}

	@Test
	void typedInitialFlowPerAreaStartsTheForecast(@TempDir Path dir) throws Exception {
		// the layer's outflow per area times the area, 40 M3/S, drains with K = 24 hours
		TimeSeriesRecord outflow = typedForecast(dir, BASIN_FILE, type("GW 1 Initial Per Area", "4"));
		for (int hour = 0; hour <= 12; hour++) {
			assertEquals(40 * Math.exp(-hour / 24.0), outflow.getValue(hour), 1e-6, "hour " + hour);
		}
	}

	/**
	 * A subbasin of three layers lists GW 3 too: its 4 per area typed (40 M3/S on 10 KM2) drains
	 * with K = 24 hours, the other layers starting empty.
	 */
	@Test
	void typedInitialFlowOfTheThirdLayerStartsTheForecast(@TempDir Path dir) throws Exception {
		String threeLayers = BASIN_FILE.replace("Number Layers: 1", "Number Layers: 3").replace("GW 1 Initial Per Area: 1",
				"GW 1 Initial Per Area: 0" + System.lineSeparator() + "     GW 2 Coefficient: 24" + System.lineSeparator()
						+ "     GW 3 Coefficient: 24" + System.lineSeparator() + "     GW 2 Fraction: 0");
		TimeSeriesRecord outflow = typedForecast(dir, threeLayers, type("GW 3 Initial Per Area", "4"));
		assertEquals(40 * Math.exp(-12 / 24.0), outflow.getValue(12), 1e-6);
	}

	/**
	 * A recession subbasin that starts from a discharge per area lists that row: 2 per area typed
	 * on 10 KM2 starts the forecast at 20 M3/S, halving in a day (20 * 0.5^(12/24) = 14.142 at 12:00).
	 */
	@Test
	void typedInitialDischargePerAreaStartsTheForecast(@TempDir Path dir) throws Exception {
		String recession = BASIN_FILE.replace("Linear Reservoir", "Recession").replace("Initial Type: Flow Per Area",
				"Initial Discharge Per Area: 1" + System.lineSeparator() + "     Recession Factor: 0.5" + System.lineSeparator()
						+ "     Threshold Flow: 0");
		TimeSeriesRecord outflow = typedForecast(dir, recession, type("Initial Discharge Per Area", "2"));
		assertEquals(20, outflow.getValue(0), 1e-6);
		assertEquals(20 * Math.sqrt(0.5), outflow.getValue(12), 1e-6);
	}

	/**
	 * Compute > Forecast Parameter Tables > Initial Reaches: the 7 M3/S typed for a kinematic-wave
	 * reach with no inflow is its outflow at the forecast's start, and is read back after File >
	 * Save and reopen.
	 */
	@Test
	void typedInitialReachDischargeStartsTheForecast(@TempDir Path dir) throws Exception {
		String reach = String.join(System.lineSeparator(), "Basin: Upper", "End:", "", "Reach: R-1", "     Downstream: Outlet",
				"     Route: Kinematic Wave", "     Length: 5000", "     Slope: 0.001", "     Mannings n: 0.035", "     Width: 20",
				"     Side Slope: 0", "End:", "", "Junction: Outlet", "End:", "");
		TimeSeriesRecord outflow = typedForecast(dir, reach, type(hms.Messages.getString("HKW_InitDischarge_L"), "7"), new hms.gui.actions.InitialReachesAction(), "R-1");
		assertEquals(7, outflow.getValue(0), 1e-6);
		Project project = ModelRegistry.getProject();
		hms.ResultsReopenFlowTest.save();
		Project reopened = Hms.hmsEngine().openProject(new java.io.File(project.projectFileName()), new java.util.HashMap<>());
		Basin basin = reopened.getBasinProxy("Upper").acquire();
		String kept = String.valueOf(((hms.model.basin.kwave.KinematicWaveRoute) ((hms.model.basin.ReachElement) basin.getElement("R-1")).getRoute())
				.getInitialCondition().getDischarge().value());
		reopened.getBasinProxy("Upper").release();
		hms.MainWindowFlowTest.waitForTasks();
		assertEquals("7.0", kept);
	}

	/** Compute > Forecast Parameter Tables > Reservoirs: a reservoir's row names its route method. */
	@Test
	void reservoirsTableNamesTheRouteMethod(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Pools", dir.toString(), "");
		project.importBasin(Files.writeString(dir.resolve("source.basin"), String.join(System.lineSeparator(), "Basin: Upper",
				"End:", "", "Reservoir: Pond", "     Downstream: Outlet", "     Route: Modified Puls", "End:", "",
				"Junction: Outlet", "End:", "")).toString(), "Upper");
		Forecast forecast = project.getForecastManager().createForecast("Today");
		forecast.setBasinName("Upper");
		ModelRegistry.setComputeSpecification(forecast, ForecastViewsFlowTest.class);
		Object[] method = new Object[1];
		DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> method[0] = find(pane, JTable.class).getValueAt(0, 1));
		SwingUtilities.invokeAndWait(() -> new ReservoirsAction().actionPerformed(null));
		assertTrue(answers.finish());
		assertEquals("Modified Puls", method[0]);
	}

	/**
	 * Compute > Forecast Parameter Sliders > Reservoirs: the initial storage of 2000 typed for a
	 * Modified Puls reservoir with no inflow (storage-outflow 0-1000-2000-4000 to 0-20-50-150) is
	 * where the forecast starts: 50 M3/S at its start, then 2 S2 / dt + O2 = 2 (2000) / 3.6 - 50 gives 44.877.
	 */
	@Test
	void typedInitialStorageStartsTheForecast(@TempDir Path dir) throws Exception {
		String pond = String.join(System.lineSeparator(), "Basin: Upper", "End:", "", "Reservoir: Pond", "     Downstream: Outlet",
				"     Route: Modified Puls", "     Storage-Outflow Table: Pond SO", "     Initial Storage: 1000", "End:", "",
				"Junction: Outlet", "End:", "");
		TimeSeriesRecord outflow = typedForecast(dir, pond, pane -> {
			hms.model.data.TableData table = ModelRegistry.getPairedDataManager().createTable("Pond SO",
					hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
			table.setValues(new hec.heclib.util.HecDoubleArray(new double[] {0, 1000, 2000, 4000}),
					new hec.heclib.util.HecDoubleArray(new double[] {0, 20, 50, 150}));
			table.setUnits("THOU M3", "M3/S", false);
			type("Initial Storage", "2000").accept(pane);
		}, new ReservoirsAction(), "Pond");
		assertEquals(50, outflow.getValue(0), 1e-6);
		assertEquals(20.0 + 30.0 * (4000.0 / 3.6 - 50.0 - 2000.0 / 3.6 - 20.0) / (2000.0 / 3.6 + 30.0), outflow.getValue(1), 1e-6);
	}

	/**
	 * Initial Baseflow with a good value in the first layer and a wrong one in the second: the
	 * first is kept and the basin is marked changed, so File > Save writes it.
	 */
	@Test
	void valueKeptBeforeAWrongOneMarksTheBasinChanged(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
		BasinModel model = project.importBasin(Files.writeString(dir.resolve("source.basin"),
				BASIN_FILE.replace("Number Layers: 1", "Number Layers: 2")).toString(), "Upper");
		Forecast forecast = project.getForecastManager().createForecast("Today");
		forecast.setBasinName("Upper");
		ModelRegistry.setComputeSpecification(forecast, ForecastViewsFlowTest.class);
		Basin basin = model.acquire();
		basin.setModified(false);
		Consumer<JOptionPane> typing = type("GW 1 Initial Per Area", "4");
		DialogAnswers answers = DialogAnswers.start(typing.andThen(type("GW 2 Initial Per Area", "x")), "OK");
		SwingUtilities.invokeAndWait(() -> new InitialBaseflowAction().actionPerformed(null));
		assertTrue(answers.finish());
		assertTrue(basin.isModified());
		model.release();
	}

	/**
	 * The forecast "Today" of the basin file's basin: the initial baseflow typed in Compute >
	 * Forecast Parameter Tables > Initial Baseflow, then computed; S-1's outflow.
	 */
	private static TimeSeriesRecord typedForecast(Path dir, String basinFile, Consumer<JOptionPane> typing) throws Exception {
		return typedForecast(dir, basinFile, typing, new InitialBaseflowAction(), "S-1");
	}

	private static TimeSeriesRecord typedForecast(Path dir, String basinFile, Consumer<JOptionPane> typing,
			javax.swing.Action action, String element) throws Exception {
		Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
		BasinModel model = project.importBasin(Files.writeString(dir.resolve("source.basin"), basinFile).toString(), "Upper");
		project.addMetProxy(new MetProxy(new MetModel("Met")));
		Forecast forecast = project.getForecastManager().createForecast("Today");
		forecast.setBasinName("Upper");
		forecast.setMetName("Met");
		forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0600"),
				new HecTime("01Jan2020", "1200"), 60);
		Basin basin = model.acquire();
		basin.setUnitSystem(2);
		ModelRegistry.setComputeSpecification(forecast, ForecastViewsFlowTest.class);

		DialogAnswers answers = DialogAnswers.start(typing);
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		assertTrue(answers.finish());

		assertEquals(0, forecast.compute());
		model.release();
		hms.MainWindowFlowTest.waitForTasks();
		return basin.getElement(element).getOutflow();
	}

	/** Types the value in the row of that parameter of the table the pane shows. */
	private static Consumer<JOptionPane> type(String parameter, String value) {
		return pane -> {
			JTable table = find(pane, JTable.class);
			for (int row = 0; row < table.getRowCount(); row++) {
				if (parameter.equals(table.getValueAt(row, 2))) {
					table.setValueAt(value, row, 3);
				}
			}
		};
	}
}
