package hms.model.met.snow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.gui.met.table.SnowParamRow;
import hms.gui.met.table.SubbasinRow;
import hms.model.GridListener;
import hms.model.Locatable;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetDataset;
import hms.model.met.MetElement;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.met.temperature.MetMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.project.ControlHandle;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model whose snowmelt method is temperature index feeds a subbasin (1 KM2, no loss or
 * transform) with rain and melt of its snow band: the same 10 MM SCS storm on a 100 MM pack gives
 * no flow over two days at -5 DEG C (the storm falls as snow, nothing melts), and at 10 DEG C the
 * rain plus 4 MM/DEG C-DAY x 10 DEG C = 40 MM of melt a day, 1.6667 MM an hour. The subbasin's
 * snow method and band are saved in the basin file and read back; with no air temperature the
 * run fails with the temperature index snow's error.
 */
class TemperatureIndexRunTest {

	@TempDir
	Path dir;
	private Preferences node;
	private ProjectManager manager;

	@BeforeEach
	void open() {
		node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		manager = new ProjectManager(node);
	}

	@AfterEach
	void close() throws Exception {
		manager.setProject(null);
		ModelRegistry.setModel(null);
		node.removeNode();
	}

	/** The met model's air temperature: the same at every place and step. */
	private static void airTemperature(MetModel met, double celsius) {
		met.setDefaultSource(new MetMethod(met) {
			@Override
			public double getValue(Locatable place, TimeStep step) {
				return celsius;
			}

			@Override
			public double[] getValues(Locatable[] places, TimeStep step) {
				return new double[] {celsius};
			}

			@Override
			public void readParameters(List<PropertyEntry> entries) {
			}
		});
	}

	/** The outlet's hourly flows (M3/S) over two days, with the met model saved and reopened. */
	private double[] flows(double celsius) throws Exception {
		String name = Double.isNaN(celsius) ? "PNone" : "P" + (int) (celsius + 100);
		Path folder = Files.createDirectories(dir.resolve(name));
		Project project = manager.createProject(name, folder.toString(), "");
		project.createNewBasin("Upper", "", false);
		Files.writeString(folder.resolve("Upper.basin"), String.join(System.lineSeparator(),
				"Basin: Upper", "     Unit System: 2", "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
				"Junction: Outlet", "End:", ""));
		BasinModel saved = project.getBasinProxy("Upper");
		try {
			SubbasinElement subbasin = (SubbasinElement) saved.acquire().getElement("S-1");
			subbasin.setSnowMethod(hms.model.basin.SnowMethod.TEMPERATURE_INDEX);
			((hms.model.basin.SnowMethod.TempIndexSnow) ((hms.model.basin.SnowMethod.LumpedSnow) subbasin
					.getRoutingComponent()).getElements().get(0)).setInitSwe("100");
			saved.save();
		} finally {
			saved.release();
		}
		ControlHandle control = project.createNewControl("Jan", "", false);
		control.setStartTime(new HecTime("01Jan2020", "0000"));
		control.setEndTime(new HecTime("03Jan2020", "0000"));
		control.setTimeInterval(60);
		project.saveControl();
		Run run = project.getRunManager().createRun("Run 1");
		run.setBasinName("Upper");
		run.setMetName("Met");
		run.setControlName("Jan");
		MetModel met = project.createNewMet("Met", "", false).getModel();
		met.setUnitSystem(2);
		StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
		storm.setScsType(ScsType.SCS_TYPE_II);
		storm.getDepth().setValue(10.0);
		met.setSnowMethod(SnowMethod.TEMPERATURE_INDEX, null);
		MetMethodType temperature = Double.isNaN(celsius) ? MetMethodType.NO_TEMPERATURE : MetMethodType.GRID_TEMPERATURE;
		met.setTemperatureMethod(temperature);
		SubbasinRow snow = new SubbasinRow("S-1");
		snow.setPxTemperature("0");
		snow.setBaseTemperature("0");
		snow.setDryRate("4");
		snow.setRainMeltRate("4");
		snow.setColdDecayFactor("0.5");
		snow.setLiquidWaterCapacity("0");
		MetElement element = new MetElement("S-1");
		element.setSnowData(snow);
		met.addElement(element);
		assertEquals(0, new ProjectSaveTask(manager, false, project.getName(), project.getName()).call());

		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		MetModel again = reopened.getMetProxy("Met").getModel();
		assertEquals(SnowMethod.TEMPERATURE_INDEX, again.getSnowMethod());
		assertEquals(temperature, again.getTemperatureMethod());
		assertEquals(snow.getValues(), ((SubbasinRow) again.getElement("S-1").getSnowData()).getValues());
		if (!Double.isNaN(celsius)) {
			airTemperature(again, celsius);
		}

		BasinModel model = reopened.getBasinProxy("Upper");
		Basin basin = model.acquire();
		try {
			// the subbasin's snow method and band came back from the basin file
			SubbasinElement subbasin = (SubbasinElement) basin.getElement("S-1");
			assertEquals(hms.model.basin.SnowMethod.TEMPERATURE_INDEX, subbasin.getSnowMethod());
			assertEquals(100.0, ((hms.model.basin.SnowMethod.TempIndexSnow) ((hms.model.basin.SnowMethod.LumpedSnow)
					subbasin.getRoutingComponent()).getElements().get(0)).getInitSwe().doubleValue(), 1e-9);
			if (Double.isNaN(celsius)) {
				// no air temperature: the run fails and says why
				assertNotEquals(0, reopened.getRunManager().getRun("Run 1").compute());
				return null;
			}
			return runFlows(reopened, basin);
		} finally {
			model.release();
		}
	}

	/** Run 1 of the project computed: the flows of the basin's outlet in its 48 hours. */
	static double[] runFlows(Project project, Basin basin) {
		assertEquals(0, project.getRunManager().getRun("Run 1").compute());
		double[] flows = new double[48];
		for (int period = 1; period <= 48; period++) {
			flows[period - 1] = basin.getElement("Outlet").getOutflow().getValue(period);
		}
		return flows;
	}

	@Test
	void coldKeepsSnowWarmMeltsIt() throws Exception {
		double[] cold = flows(-5.0);
		double[] warm = flows(10.0);
		assertEquals(0.0, Arrays.stream(cold).sum(), 1e-12);
		// the storm's 10 MM and 48 hours of melt, 80 MM, 1,000 M3 for each MM
		assertEquals(90000.0, Arrays.stream(warm).sum() * 3600.0, 1e-6);
		// an hour with no rain on the second day: 4 x 10 / 24 MM of melt over 3,600 S
		assertEquals(4.0 * 10.0 / 24.0 * 1000.0 / 3600.0, warm[40], 1e-9);
	}

	@Test
	void noAirTemperatureIsReported() throws Exception {
		List<String> messages = new ArrayList<>();
		Logger log = Logger.getLogger("hms");
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		log.addHandler(handler);
		try {
			flows(Double.NaN);
		} finally {
			log.removeHandler(handler);
		}
		assertTrue(messages.stream().anyMatch(m -> m.startsWith("ERROR 21453")), messages.toString());
	}

	/**
	 * The snow water (MM) that leaves a 1 KM2 subbasin in a run of two days, the first at -5 DEG C,
	 * the second at 10 DEG C, no precipitation, in the unit system given (1 U.S., 2 SI), 4 MM/DEG C-DAY,
	 * cold content ATI factor 0.5: a day of cold builds a cold content that the warm day's melt first satisfies.
	 */
	private double coldThenWarm(int units, SnowMethod method) throws Exception {
		return coldThenWarm(units, units, method);
	}

	/** The gridded packs' initial liquid water (percent of the SWE) in coldThenWarm. */
	private String liquid = "";

	/** The same with the met model in its own unit system (metUnits). */
	private double coldThenWarm(int units, int metUnits, SnowMethod method) throws Exception {
		boolean english = units == 1;
		boolean metEnglish = metUnits == 1;
		Path file = dir.resolve("b" + units + metUnits + method + ".basin");
		Files.writeString(file, String.join(System.lineSeparator(), "Basin: B", "     Unit System: " + units, "End:", "",
				"Subbasin: S-1", "     Area: " + (english ? 0.386102158542 : 1.0), "     Downstream: Outlet", "End:", "",
				"Junction: Outlet", "End:", ""));
		Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
		SubbasinElement subbasin = (SubbasinElement) basin.getElement("S-1");
		subbasin.setUnitSystem(units);
		subbasin.setSnowMethod(hms.model.basin.SnowMethod.TEMPERATURE_INDEX);
		hms.model.basin.SnowMethod.TempIndexSnow band = (hms.model.basin.SnowMethod.TempIndexSnow)
				((hms.model.basin.SnowMethod.LumpedSnow) subbasin.getRoutingComponent()).getElements().get(0);
		band.setInitSwe(english ? "3.937007874" : "100");
		band.setInitCcAti(english ? "32" : "0");
		HecTime start = new HecTime("01Jan2020", "0000");
		HecTime end = new HecTime("03Jan2020", "0000");
		MetModel met = new MetModel("Met");
		met.setUnitSystem(metUnits);
		MetDataset dataset = new MetDataset(met, subbasin);
		PrecipComputation rain = new PrecipComputation(metUnits, dataset);
		dataset.setComputation(rain);
		met.addRecord(dataset);
		rain.getOutput().setTimeWindow(start, end, 60);
		for (int i = 1; i <= 48; i++) {
			rain.getOutput().setValue(i, 0.0);
		}
		met.setSnowMethod(method, null);
		met.setTemperatureMethod(MetMethodType.GRID_TEMPERATURE);
		met.setDefaultSource(new MetMethod(met) {
			@Override
			public double getValue(Locatable place, TimeStep step) {
				return step.getStart().getDayOfMonth() == 1 ? -5.0 : 10.0;
			}

			@Override
			public double[] getValues(Locatable[] places, TimeStep step) {
				return new double[] {getValue(null, step)};
			}

			@Override
			public void readParameters(List<PropertyEntry> entries) {
			}
		});
		SubbasinRow snow = new SubbasinRow("S-1");
		if (method == SnowMethod.GRIDDED_TEMPERATURE_INDEX) {
			SnowParamRow cells = new SnowParamRow("S-1");
			cells.setInitSwe("100");
			cells.setInitCcAti("0");
			cells.setInitLw(liquid);
			snow = cells;
		}
		snow.setPxTemperature(metEnglish ? "32" : "0");
		snow.setBaseTemperature(metEnglish ? "32" : "0");
		snow.setDryRate(metEnglish ? String.valueOf(4.0 / 45.72) : "4");
		snow.setRainMeltRate(metEnglish ? String.valueOf(4.0 / 45.72) : "4");
		snow.setColdDecayFactor("0.5");
		snow.setLiquidWaterCapacity("0");
		MetElement element = new MetElement("S-1");
		element.setSnowData(snow);
		met.addElement(element);
		assertEquals(0, new SimulationCompute(basin, met, new Project2(start, end, 60),
				new RunOutputStore(dir.resolve("run" + units + metUnits + method + ".dss").toString())).compute());
		double volume = 0.0;
		for (int period = 1; period <= 48; period++) {
			volume += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
		}
		return english ? volume * Math.pow(0.3048, 3) / 1000.0 : volume / 1000.0;
	}

	/** The cold content builds below freezing in DEG F as in DEG C (it stayed 0 in U.S. units: 0 was taken as freezing). */
	@Test
	void coldContentInUsUnitsAsInSi() throws Exception {
		double si = coldThenWarm(2, SnowMethod.TEMPERATURE_INDEX);
		// the day's 40 MM of melt less 4 x 5 / 24 MM refrozen in its first hour (the cold day's
		// 1.67 MM of cold content, half of it given back as the cold content ATI warms)
		assertEquals(40.0 - 5.0 / 6.0, si, 1e-6);
		assertEquals(si, coldThenWarm(1, SnowMethod.TEMPERATURE_INDEX), 1e-6 * si);
	}

	/** Gridded temperature index melts the met model's pack the same on a subbasin of one cell (it computed nothing: the pack was ignored). */
	@Test
	void griddedTemperatureIndexMeltsThePack() throws Exception {
		assertEquals(40.0 - 5.0 / 6.0, coldThenWarm(2, SnowMethod.GRIDDED_TEMPERATURE_INDEX), 1e-6);
	}

	/** Gridded temperature index takes the SI met model's initial pack (100 MM, cold content ATI 0 DEG C) into a U.S. subbasin's units (it read them as 100 IN and 0 DEG F). */
	@Test
	void griddedTemperatureIndexInitialPackOfAnSiMetModelOverAUsBasin() throws Exception {
		assertEquals(40.0 - 5.0 / 6.0, coldThenWarm(1, 2, SnowMethod.GRIDDED_TEMPERATURE_INDEX), 1e-6);
	}

	/** The SI met model's initial liquid water of 5 percent of the 100 MM pack, 5 MM, leaves a U.S. subbasin first (it was taken as 5 IN). */
	@Test
	void griddedTemperatureIndexInitialLiquidWaterIsAPercentOfThePack() throws Exception {
		liquid = "5";
		assertEquals(5.0 + 40.0 - 5.0 / 6.0, coldThenWarm(1, 2, SnowMethod.GRIDDED_TEMPERATURE_INDEX), 1e-6);
	}
}
