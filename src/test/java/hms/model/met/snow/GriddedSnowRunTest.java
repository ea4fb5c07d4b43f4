package hms.model.met.snow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.model.GridListener;
import hms.model.Locatable;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.GriddedLossRunTest;
import hms.model.basin.SubbasinElement;
import hms.model.basin.snow.GriddedSnowModel;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.MetSource;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.met.radiation.bristowcampbell.RadiationRecord;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.temperature.MetMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.wind.WindMethod;
import hms.model.project.ControlHandle;
import hms.util.PropertyEntry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The met model's gridded snow methods feed a subbasin (1 KM2, no loss or transform) through the
 * subbasin's gridded snow: an SCS storm falls on the first day at -5 DEG C and is kept as snow;
 * the second day decides what melts. Gridded hybrid: a second day at -5 DEG C keeps the whole
 * pack (no flow), one at 10 DEG C melts it all (the storm's 10 MM, 10,000 M3). Gridded energy
 * budget: at 10 DEG C, 90 % humidity and 2 M/S of wind, 800 W/M2 of short-wave radiation melts
 * more of a 100 MM pack than 200 W/M2, and a Stefan-Boltzmann long-wave of emissivity 1 more than
 * one of 0.7. The met model's methods and the subbasin's hybrid
 * parameters are saved in their files and read back.
 */
public class GriddedSnowRunTest {

	@TempDir
	Path dir;
	private Preferences node;
	private ProjectManager manager;
	/** The Stefan-Boltzmann long-wave's emissivity; Satterlund's long-wave where NaN. */
	private double emissivity = Double.NaN;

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

	/** The first day's value, then the second's. */
	private static double byDay(TimeStep step, double first, double second) {
		return step.getStart().getDayOfMonth() == 1 ? first : second;
	}

	/** The outlet's hourly flows (M3/S) over two days, with the met model saved and reopened. */
	private double[] flows(String name, SnowMethod method, double depth, double secondDay, double radiation)
			throws Exception {
		Path folder = Files.createDirectories(dir.resolve(name));
		Project project = manager.createProject(name, folder.toString(), "");
		project.createNewBasin("Upper", "", false);
		Files.writeString(folder.resolve("Upper.basin"), String.join(System.lineSeparator(),
				"Basin: Upper", "     Unit System: 2",
				"     Grid Cell File: " + GriddedLossRunTest.oneCell(folder, 1.0, "S-1"), "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
				"Junction: Outlet", "End:", ""));
		BasinModel saved = project.getBasinProxy("Upper");
		try {
			SubbasinElement subbasin = (SubbasinElement) saved.acquire().getElement("S-1");
			if (method == SnowMethod.GRIDDED_HYBRID) {
				((GriddedSnowModel) subbasin.getGriddedSnow(method)).checkParameterB("0.4");
			}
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
		setMethods(met, method, depth);
		if (!Double.isNaN(emissivity)) {
			met.setLongwaveMethod(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
			((RadiationSource) met.getLongwaveSource()).setCoefficient("Emissivity", emissivity);
		}
		assertEquals(0, new ProjectSaveTask(manager, false, project.getName(), project.getName()).call());

		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		MetModel again = reopened.getMetProxy("Met").getModel();
		assertEquals(method, again.getSnowMethod());
		assertEquals(WindMethod.GAGE_WIND, again.getWindMethod());
		assertEquals(DewPointMethod.GAGE_HUMIDITY, again.getDewPointMethod());
		// the met model's values at the subbasin: air temperature, radiation, wind and humidity
		setSources(again, step -> byDay(step, -5.0, secondDay), step -> byDay(step, 0.0, radiation));

		BasinModel model = reopened.getBasinProxy("Upper");
		Basin basin = model.acquire();
		try {
			SubbasinElement subbasin = (SubbasinElement) basin.getElement("S-1");
			if (method == SnowMethod.GRIDDED_HYBRID) {
				// the hybrid's melt factor came back from the basin file
				assertEquals(0.4, ((GriddedSnowModel) subbasin.getGriddedSnow()).getParameterB().doubleValue(), 1e-9);
			}
			return TemperatureIndexRunTest.runFlows(reopened, basin);
		} finally {
			model.release();
		}
	}

	/**
	 * The met model's methods for the snow method, in SI units: an SCS type II storm of the depth
	 * (MM), a temperature, Bristow-Campbell short-wave, Satterlund long-wave, gage wind, pressure by
	 * elevation and gage humidity.
	 */
	public static void setMethods(MetModel met, SnowMethod method, double depth) {
		met.setUnitSystem(2);
		StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
		storm.setScsType(ScsType.SCS_TYPE_II);
		storm.getDepth().setValue(depth);
		met.setSnowMethod(method, null);
		met.setTemperatureMethod(MetMethodType.GRID_TEMPERATURE);
		met.setShortwaveMethod(ShortwaveMethod.BRISTOW_CAMPBELL);
		met.setLongwaveMethod(LongwaveMethod.SATTERLUND);
		met.setWindMethod(WindMethod.GAGE_WIND);
		met.setPressureMethod(PressureMethod.ELEVATION_PRESSURE);
		met.setDewPointMethod(DewPointMethod.GAGE_HUMIDITY);
	}

	/**
	 * The met model's values at every subbasin: the air temperature (DEG C) and short-wave radiation
	 * (W/M2) of each step, a wind of 2 M/S and a relative humidity of 90 %.
	 */
	public static void setSources(MetModel met, ToDoubleFunction<TimeStep> temperature,
			ToDoubleFunction<TimeStep> shortwave) {
		met.setDefaultSource(new MetMethod(met) {
			@Override
			public double getValue(Locatable place, TimeStep step) {
				return temperature.applyAsDouble(step);
			}

			@Override
			public double[] getValues(Locatable[] places, TimeStep step) {
				return new double[] {temperature.applyAsDouble(step)};
			}

			@Override
			public void readParameters(List<PropertyEntry> entries) {
			}
		});
		met.setShortwaveSource(new RadiationMethod(met) {
			@Override
			public RadiationMethodType getMethodType() {
				return null;
			}

			@Override
			public boolean isSubbasinBased() {
				return true;
			}

			@Override
			public RadiationRecord createRecord(MetRecord record) {
				return null;
			}

			@Override
			public RadiationRecord copyRecord(RadiationRecord old, MetRecord record) {
				return null;
			}

			@Override
			public double computeValue(Locatable place, TimeStep step) {
				return shortwave.applyAsDouble(step);
			}

			@Override
			public void readProperties(List<PropertyEntry> properties) {
			}

			@Override
			public RadiationRecord getRecord(String identifier) {
				return new RadiationRecord() {
					@Override
					public double getValueAt(TimeStep step) {
						return computeValue(null, step);
					}

					@Override
					public void clear() {
					}
				};
			}
		});
		met.setWindSource((place, step) -> 2.0);
		met.setSource(new MetSource() {
			@Override
			public double getValue(Locatable location, TimeStep step) {
				return Double.NaN;
			}

			@Override
			public double[] getValues(Locatable[] locations, TimeStep step) {
				return new double[] {Double.NaN};
			}

			@Override
			public double getRelativeHumidity(Locatable location, TimeStep step) {
				return 0.9;
			}

			@Override
			public double[] getRelativeHumidities(Locatable[] locations, TimeStep step) {
				return new double[] {0.9};
			}
		});
	}

	@Test
	void hybridKeepsSnowWhenColdAndMeltsItWhenWarm() throws Exception {
		double[] cold = flows("HCold", SnowMethod.GRIDDED_HYBRID, 10.0, -5.0, 0.0);
		double[] warm = flows("HWarm", SnowMethod.GRIDDED_HYBRID, 10.0, 10.0, 0.0);
		assertEquals(0.0, Arrays.stream(cold).sum(), 1e-12);
		// nothing leaves on the cold first day, the whole storm on the warm second
		assertEquals(0.0, Arrays.stream(warm, 0, 24).sum(), 1e-12);
		assertEquals(10000.0, Arrays.stream(warm).sum() * 3600.0, 1e-6);
	}

	@Test
	void energyBudgetMeltsMoreUnderMoreRadiation() throws Exception {
		double[] dim = flows("EDim", SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0, 10.0, 200.0);
		double[] bright = flows("EBright", SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0, 10.0, 800.0);
		double dimVolume = Arrays.stream(dim).sum() * 3600.0;
		double brightVolume = Arrays.stream(bright).sum() * 3600.0;
		assertEquals(0.0, Arrays.stream(bright, 0, 24).sum(), 1e-12);
		assertTrue(dimVolume > 0.0, "some melt at 200 W/M2");
		assertTrue(brightVolume > dimVolume + 10000.0, dimVolume + " M3 at 200 W/M2, " + brightVolume + " at 800");
		// a pack of 100 MM cannot give more than its water
		assertTrue(brightVolume < 100000.0);
	}

	@Test
	void lumpedEnergyBudgetKeepsThePackWhenColdAndMeltsItUnderWarmAirAndSun() throws Exception {
		assertEquals(0.0, Arrays.stream(flows("LCold", SnowMethod.ENERGY_BUDGET, 100.0, -5.0, 0.0)).sum(), 1e-12);
		double[] warm = flows("LSun", SnowMethod.ENERGY_BUDGET, 100.0, 10.0, 800.0);
		assertEquals(0.0, Arrays.stream(warm, 0, 24).sum(), 1e-12);
		double volume = Arrays.stream(warm).sum() * 3600.0;
		assertTrue(volume > 10000.0 && volume < 100000.0, volume + " M3 from a 100 MM pack");
	}

	@Test
	void energyBudgetMeltsMoreUnderMoreLongwave() throws Exception {
		emissivity = 0.7;
		double dull = Arrays.stream(flows("LDull", SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0, 10.0, 200.0)).sum() * 3600.0;
		emissivity = 1.0;
		double warm = Arrays.stream(flows("LWarm", SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0, 10.0, 200.0)).sum() * 3600.0;
		// 0.3 sigma (283 K)^4, about 110 W/M2 more over the warm day, melts some 28 MM more
		assertTrue(warm > dull + 10000.0, dull + " M3 at emissivity 0.7, " + warm + " at 1");
	}
}
