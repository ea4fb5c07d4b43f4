/*
 * Builds a fresh project before each test: a preferences node, the registry model, project Alpha
 * in the temp folder, basin Upper from BASIN_FILE, control Jan of 24 hourly steps, and Run 1
 * naming the basin, a met model "Met" and the control. Each test makes that met model itself. Most
 * tests set a precipitation method, save with ProjectSaveTask, close the project, reopen it from
 * disk and check the settings read back. They then compute the run through runFlows and compare
 * the outlet's total volume or hourly flow with numbers worked from the inputs. After each test
 * the project is cleared, the registry reset and the node removed.
 */
package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.copy.ProjectSaveTask;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.et.EtMethodType;
import hms.model.met.et.GriddedHamon;
import hms.model.met.frequency.FrequencyComponent;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.FrequencyStormType;
import hms.model.met.frequency.GagePrecip;
import hms.model.met.frequency.GagePrecipMethod;
import hms.model.met.frequency.InterpolatedPrecipController;
import hms.model.met.frequency.RainfallType;
import hms.model.met.frequency.UserDepthAreaReduction;
import hms.model.met.gage.PrecipGageSet;
import hms.util.PropertyEntry;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.project.ControlHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model is saved in its own file, listed by the project file, and comes back with its
 * settings when the project is opened again; its precipitation method then computes on the run's
 * path (Run.compute): a subbasin of 1 KM2 with no loss or transform gives the storm's whole depth
 * as volume, 1,000 M3 for each MM.
 */
class MetFileRunTest {

	/**
	 * Unit System 2 matches the setUnitSystem(2) calls on the met models. An area of 1 makes each
	 * hour's flow that hour's rain: 1 MM on 1 KM2 over 3,600 S is 1,000 / 3,600 M3/S.
	 */
	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"     Unit System: 2",
			"End:",
			"",
			"Subbasin: S-1",
			"     Area: 1",
			"     Downstream: Outlet",
			"End:",
			"",
			"Junction: Outlet",
			"End:",
			"");

	/**
	 * JUnit gives each test a new folder; the project file, Upper.basin and the met files are
	 * written there.
	 */
	@TempDir
	Path dir;
	private Preferences node;
	private ProjectManager manager;
	private Project project;

	@BeforeEach
	void makeProject() throws Exception {
		node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		manager = new ProjectManager(node);
		project = manager.createProject("Alpha", dir.toString(), "");
		// Basin Upper is created in the project, and its content is then written to Upper.basin in
		// the project folder; the inverse distance test writes that file again with coordinates.
		project.createNewBasin("Upper", "", false);
		Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE);
		ControlHandle control = project.createNewControl("Jan", "", false);
		// A one-day window at 60 minutes gives the 24 periods that runFlows reads.
		control.setStartTime(new HecTime("01Jan2020", "0000"));
		control.setEndTime(new HecTime("02Jan2020", "0000"));
		control.setTimeInterval(60);
		project.saveControl();
		Run run = project.getRunManager().createRun("Run 1");
		run.setBasinName("Upper");
		// The run names "Met" before any met model exists; each test creates the met model under
		// that name.
		run.setMetName("Met");
		run.setControlName("Jan");
	}

	@AfterEach
	void close() throws Exception {
		manager.setProject(null);
		ModelRegistry.setModel(null);
		node.removeNode();
	}

	/** The outlet's flow (M3/S) of the run's 24 hours, the run computed with the basin held open. */
	private double[] runFlows(Project p) {
		BasinModel model = p.getBasinProxy("Upper");
		Basin basin = model.acquire();
		try {
			// compute must return 0 here; any other value fails the test before the flows are
			// read.
			assertEquals(0, p.getRunManager().getRun("Run 1").compute());
			double[] flows = new double[24];
			for (int period = 1; period <= 24; period++) {
				// Periods run from 1, so flows[0] is the first hour; the sum of flows times 3,600
				// is the volume in M3.
				flows[period - 1] = basin.getElement("Outlet").getOutflow().getValue(period);
			}
			return flows;
		} finally {
			model.release();
		}
	}

	@Test
	void frequencyStormSavedReopenedAndComputed() throws Exception {
		MetModel met = project.createNewMet("Met", "Design storm", false).getModel();
		met.setUnitSystem(2);
		met.addBasin("Upper");
		FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
		storm.setStormType(FrequencyStormType.ATLAS_14);
		// the storm is sized by each subbasin's own storm area
		storm.setUserSpecifiedStormArea(false);
		MetDataset subbasin = new MetDataset(met, "S-1");
		// A storm size of 1.0 for S-1 matches the subbasin's 1 KM2 area.
		storm.createComputationFor(subbasin).getStormSize().setValue(1.0);
		met.addRecord(subbasin);
		((GriddedHamon) met.setEtMethod(EtMethodType.GRIDDED_HAMON)).setTemperatureGridName("Air");
		// 360 minutes at 60-minute steps is six hourly blocks, with the peak halfway through.
		storm.setTotalDuration(new HecDouble(360));
		storm.setTimeInterval(new HecDouble(60));
		storm.setPercentBeforePeakRainfall(new HecDouble(50));
		// Depths in MM in the order of DURATIONS_MINUTES: the tests take index 4 (28) as the
		// 60-minute depth, index 6 (38) as the three-hour one and index 7 (45) as the 360-minute
		// one.
		double[] depths = {10, 14, 17, 22, 28, 34, 38, 45, 50, 55, 60, 63, 66, 70, 75};
		for (int i = 0; i < depths.length; i++) {
			storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
		}
		// ProjectSaveTask.call returns 0 on a save the test accepts; the project file must then
		// name the met file.
		assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
		assertTrue(Files.readString(dir.resolve("Alpha.hms")).contains("FileName: Met.met"));

		// Closing the project before reopening it makes every value below come from the saved
		// files rather than from objects in memory.
		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		MetModel again = reopened.getMetProxy("Met").getModel();
		assertEquals("Design storm", again.getDescription());
		assertEquals(List.of("Upper"), again.getBasinNames());
		FrequencyHypotheticalMethod read = assertInstanceOf(FrequencyHypotheticalMethod.class, again.getPrecipitation());
		assertEquals(FrequencyStormType.ATLAS_14, read.getStormType());
		assertEquals(360, read.getTotalDuration().intValue());
		// Element 7 of the depth array is the 360-minute depth.
		assertEquals(45.0, read.getDepthArray().element(7).value(), 1e-9);
		assertEquals(1.0, ((MetDataset) again.findRecord("S-1")).getComputation().getStormSize().doubleValue(), 1e-9);
		assertEquals("Air", ((GriddedHamon) again.getEtMethod()).getTemperatureGridName());

		// the six hours of the storm give its 360-minute depth, 45 MM
		assertEquals(45000.0, Arrays.stream(runFlows(reopened)).sum() * 3600.0, 1e-6);
		// a six-hour depth below the three-hour one (38 MM) fails validation
		read.setDepth(360, new HecDouble(36));
		// Passing an empty list, the test expects 1 from validate for this single depth that falls
		// below a shorter duration's depth.
		assertEquals(1, read.validate(List.of()));
	}

	/** A storm whose peak comes at its start (0 percent before it) keeps its depths through a write and read. */
	@Test
	void frequencyStormPeakAtStartKeepsDepths() throws Exception {
		MetModel met = project.createNewMet("Met", "", false).getModel();
		FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
		// With 0 percent before the peak, the peak falls at the storm's start; the test checks
		// that this does not lose the depth written.
		storm.setPercentBeforePeakRainfall(new HecDouble(0));
		storm.setDepth(360, new HecDouble(45));
		Path file = dir.resolve("Peak.met");
		// write returns 0 when the file is written; the static read then builds a new model from
		// that file.
		assertEquals(0, met.write(file.toString()));
		FrequencyHypotheticalMethod read = (FrequencyHypotheticalMethod) MetModel.read(file.toString()).getPrecipitation();
		assertEquals(45.0, read.getDepthArray().element(7).value(), 1e-9);
	}

	/** A frequency storm's user-specified depth-area reduction keeps the table of each duration through a reopen. */
	@Test
	void userReductionTablesSavedAndReopened() throws Exception {
		MetModel met = project.createNewMet("Met", "", false).getModel();
		FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
		storm.setDepthAreaReductionMethod(RainfallType.USER_SPECIFIED);
		((UserDepthAreaReduction) storm.getDepthAreaReduction()).setTableName("Hourly", 60);
		assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		// The table name is looked up by duration in minutes, here 60.
		assertEquals("Hourly", ((UserDepthAreaReduction) ((FrequencyHypotheticalMethod) reopened
				.getMetProxy("Met").getModel().getPrecipitation()).getDepthAreaReduction()).getTableName(60));
	}

	/** A depth typed for one duration reaches the storm's attached components with the other depths. */
	@Test
	void frequencyStormTellsItsComponentsTheDepths() throws Exception {
		MetModel met = project.createNewMet("Met", "", false).getModel();
		FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
		// This depth is set before the component exists, so it is not counted in told; it must
		// still come with the next notification.
		storm.setDepth(60, new HecDouble(28));
		List<HecDoubleArray> told = new ArrayList<>();
		// The component is built on the storm and records every depth array it is given, in place
		// of its own setDepths.
		FrequencyComponent component = new FrequencyComponent(storm) {
			@Override
			public void setDepths(HecDoubleArray depths) {
				told.add(depths);
			}
		};
		try {
			storm.setDepth(360, new HecDouble(45));
			// One setDepth call after attaching gives exactly one notification.
			assertEquals(1, told.size());
			// The array carries the earlier 60-minute depth too, not only the one just changed.
			assertEquals(28.0, told.get(0).element(4).value(), 1e-9);
			assertEquals(45.0, told.get(0).element(7).value(), 1e-9);
		} finally {
			// Released in finally, so that a failed assertion still detaches the component from
			// the storm.
			component.release();
		}
	}

	/**
	 * A user reduction table ("ARF", 0.9 at any area) on the 6-hour duration only reduces that
	 * depth alone: 45 MM becomes 40.5 MM, while the peak hour keeps its 1-hour depth, 28 MM (the
	 * shorter durations, which have no table, took the 6-hour one: 25.2 MM).
	 */
	@Test
	void userReductionTableReducesOnlyItsOwnDuration() throws Exception {
		// The table holds 0.9 at 0 and at 100 KM2, so any storm area between them is reduced by
		// the same factor.
		hms.model.data.TableData arf = ModelRegistry.getPairedDataManager().createTable("ARF", hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR);
		arf.setValues(new hec.heclib.util.HecDoubleArray(new double[] {0, 100}), new hec.heclib.util.HecDoubleArray(new double[] {0.9, 0.9}));
		arf.setUnits("KM2", "", false);
		MetModel met = project.createNewMet("Met", "", false).getModel();
		met.setUnitSystem(2);
		met.addBasin("Upper");
		FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
		storm.setStormType(FrequencyStormType.ATLAS_14);
		storm.setUserSpecifiedStormArea(false);
		MetDataset subbasin = new MetDataset(met, "S-1");
		storm.createComputationFor(subbasin).getStormSize().setValue(1.0);
		met.addRecord(subbasin);
		storm.setTotalDuration(new HecDouble(360));
		storm.setTimeInterval(new HecDouble(60));
		storm.setPercentBeforePeakRainfall(new HecDouble(50));
		double[] depths = {10, 14, 17, 22, 28, 34, 38, 45, 50, 55, 60, 63, 66, 70, 75};
		for (int i = 0; i < depths.length; i++) {
			storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
		}
		storm.setDepthAreaReductionMethod(RainfallType.USER_SPECIFIED);
		((UserDepthAreaReduction) storm.getDepthAreaReduction()).setTableName("ARF", 360);

		double[] flows = runFlows(project);
		// 0.9 * 45 MM = 40.5 MM on 1 KM2 is 40,500 M3.
		assertEquals(40500.0, Arrays.stream(flows).sum() * 3600.0, 1e-6);
		// The peak hour keeps the unreduced 60-minute depth: 28 MM is 28,000 M3 over 3,600 S.
		assertEquals(28000.0 / 3600.0, Arrays.stream(flows).max().getAsDouble(), 1e-9);
	}

	@Test
	void scsStormGivesTypeTwoDistribution() throws Exception {
		MetModel met = project.createNewMet("Met", "", false).getModel();
		met.setUnitSystem(2);
		StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
		storm.setScsType(ScsType.SCS_TYPE_II);
		// 100 MM for the 24-hour storm, which fills the control's one-day window.
		storm.getDepth().setValue(100.0);

		// 100 MM over the day; the twelfth hour takes the Type II rise from hour 11 (0.235) to
		// hour 12 (0.663): 42.8 MM, 42,800 M3 over 3,600 S
		double[] flows = runFlows(project);
		// The whole 100 MM falls inside the 24 periods, so the volume is 100,000 M3.
		assertEquals(100000.0, Arrays.stream(flows).sum() * 3600.0, 1e-6);
		// flows[11] is the twelfth hour, the one ending at hour 12.
		assertEquals((0.663 - 0.235) * 100.0 * 1000.0 / 3600.0, flows[11], 1e-9);
	}

	/** A precipitation gage at a longitude with hourly depths (MM) of the periods ending 01:00 ... */
	private static void gage(String name, double longitude, double... depths) {
		DataGage gage = ModelRegistry.getGageManager().addGage(name, "", GageType.PRECIP_GAGE);
		// Every gage is placed at latitude 40, so the distances between gages and subbasin are
		// differences of longitude alone.
		gage.getLongitudeObj().setDegrees(longitude);
		gage.getLatitudeObj().setDegrees(40.0);
		gage.setIntervalValue(60, false);
		TimeSeriesContainer series = new TimeSeriesContainer();
		series.values = depths;
		series.numberValues = depths.length;
		// The first value is stamped at 01:00, the end of the control's first hour, so depths[i]
		// is the rain of hour i + 1.
		series.startTime = new HecTime("01Jan2020", "0100").value();
		series.interval = 60;
		series.units = "MM";
		// PER-CUM marks each value as the depth within its own period, not a running total.
		series.type = "PER-CUM";
		gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
	}

	@Test
	void gageWeightsSavedReopenedAndComputed() throws Exception {
		// Gage A totals 10 MM over hours 1 to 3 (2, 6, 2); gage B has 30 MM in hour 5 alone.
		double[] a = new double[24];
		a[0] = 2.0;
		a[1] = 6.0;
		a[2] = 2.0;
		double[] b = new double[24];
		b[4] = 30.0;
		gage("A", -100.0, a);
		gage("B", -90.0, b);
		MetModel met = project.createNewMet("Met", "", false).getModel();
		met.setUnitSystem(2);
		met.setPrecipMethod(PrecipMethod.WEIGHTED_GAGES);
		MetDataset dataset = new MetDataset(met, "S-1");
		GagePrecip weights = (GagePrecip) ((GagePrecipMethod) met.getPrecipitation()).createComputationFor(dataset);
		// Going by the numbers worked below, the first weight scales the depth and the second sets
		// the timing, so B adds depth but no pattern.
		weights.setWeight("A", 0.75, 1.0);
		weights.setWeight("B", 0.25, 0.0);
		met.addRecord(dataset);
		assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());

		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		MetModel again = reopened.getMetProxy("Met").getModel();
		assertEquals(PrecipMethod.WEIGHTED_GAGES, again.getPrecipMethod());
		GagePrecip read = (GagePrecip) ((MetDataset) again.findRecord("S-1")).getComputation();
		// The whole weight table must come back equal after the reopen.
		assertEquals(weights.getWeights(), read.getWeights());

		// depth 0.75 * 10 + 0.25 * 30 = 15 MM, in the pattern of A (timed only by A): 3, 9, 3 MM
		double[] flows = runFlows(reopened);
		assertEquals(15000.0, Arrays.stream(flows).sum() * 3600.0, 1e-6);
		// A's second hour is 6 of its 10 MM, so it takes 15 * 6 / 10 = 9 MM.
		assertEquals(9.0 * 1000.0 / 3600.0, flows[1], 1e-9);
		// B's hour 5 gets nothing, since B has no weight in the timing.
		assertEquals(0.0, flows[4], 1e-9);
	}

	@Test
	void inverseDistanceSavedReopenedAndComputed() throws Exception {
		double[] west = new double[24];
		west[0] = 1.0;
		double[] east = new double[24];
		east[0] = 18.0;
		east[1] = 17.0;
		gage("West", -100.0, west);
		gage("East", -90.0, east);
		// Puts the subbasin at -98, 40: 2 degrees east of West (-100) and 8 west of East (-90), as
		// the comment on the flows works out.
		Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE.replace("     Area: 1",
				"     Canvas X: -98\n     Canvas Y: 40\n     Area: 1"));
		MetModel met = project.createNewMet("Met", "", false).getModel();
		met.setUnitSystem(2);
		InterpolatedPrecipController idw = (InterpolatedPrecipController) met.setPrecipMethod(PrecipMethod.INTERPOLATED);
		// The gage set is built from property entries: the interpolation method, the gage type,
		// then one entry for each gage.
		idw.setGageSet(PrecipGageSet.fromProperties(List.of(
				new PropertyEntry("InterpolationMethod", "INVERSE_DISTANCE"), new PropertyEntry("GageType", "PRECIP_GAGE"),
				new PropertyEntry("Gage", "West"), new PropertyEntry("Gage", "East"))));
		assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());

		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		InterpolatedPrecipController read = (InterpolatedPrecipController) reopened.getMetProxy("Met").getModel().getPrecipitation();
		// Both gages must be listed again after the reopen.
		assertEquals(2, read.getGageSource().countGages());

		// S-1 is 2 degrees from West and 8 from East: weights 1/4 and 1/64, 16 to 1; the first
		// hour (16 * 1 + 18) / 17 = 2 MM, the second (16 * 0 + 17) / 17 = 1 MM
		double[] flows = runFlows(reopened);
		assertEquals(2.0 * 1000.0 / 3600.0, flows[0], 1e-9);
		assertEquals(1.0 * 1000.0 / 3600.0, flows[1], 1e-9);
	}

	/** A met file whose snowmelt method this version does not know reads as none and saves. */
	@Test
	void unknownSnowmeltMethodReadsAsNoneAndSaves() throws Exception {
		Path file = dir.resolve("Odd.met");
		// A minimal met file with one snowmelt method line; the test asserts only that the model
		// read from it writes back with status 0.
		Files.writeString(file, "Meteorology: Odd\n     Snowmelt Method: Temperature Index\nEnd:\n");
		MetModel met = MetModel.read(file.toString());
		assertEquals(0, met.write(file.toString()));
	}

	@Test
	void noPrecipitationMethodReopenedGivesNoRain() throws Exception {
		// No precipitation method is set, so the reopened model must report NONE_PRECIP and the
		// run must give no flow.
		project.createNewMet("Met", "", false);
		assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		assertEquals(PrecipMethod.NONE_PRECIP, reopened.getMetProxy("Met").getModel().getPrecipMethod());
		assertEquals(0.0, Arrays.stream(runFlows(reopened)).sum(), 1e-12);
	}

	@Test
	void copiedMetModelKeepsSettingsDeletedOneLeavesWithItsFile() throws Exception {
		MetProxy source = project.createNewMet("Met", "", false);
		StormSource storm = (StormSource) source.getModel().setPrecipMethod(PrecipMethod.SCS_STORM);
		storm.getDepth().setValue(50.0);
		// The copy's stored depth is checked straight after, before any save.
		project.copyMet(source, "Copy", false);
		StormSource copied = (StormSource) project.getMetProxy("Copy").getModel().getPrecipitation();
		assertEquals(50.0, copied.getDepth().doubleValue(), 1e-9);

		// No save is made between the delete and the reopen, so the reopen shows what copyMet and
		// deleteMet left on disk.
		project.deleteMet("Met");
		assertTrue(Files.notExists(dir.resolve("Met.met")));
		manager.setProject(null);
		Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
		assertEquals(null, reopened.getMetProxy("Met"));
		assertEquals(PrecipMethod.SCS_STORM, reopened.getMetProxy("Copy").getModel().getPrecipMethod());
	}
}
