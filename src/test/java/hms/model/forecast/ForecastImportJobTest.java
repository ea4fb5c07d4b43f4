/*
 * Runs a forecast import job from start to finish against a local ForecastService that serves a
 * temporary folder. Each test gives itself a fresh preferences node, sets a registry model before
 * the ProjectManager is built, and makes the project and basin. It then builds the job, records
 * the property events the job fires and calls execute. The first test fills the service folder
 * with a gridded dataset and a gage CSV, then checks the cut file, the forecast, the met model and
 * the gage series. The second serves an empty folder and expects an error and no forecast. The
 * finally block stops the service, clears the project, resets the registry and removes the node.
 */
package hms.model.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import forecast.service.ForecastService;
import forecast.service.GridFile;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.et.GriddedHamon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import hec.io.TimeSeriesContainer;

/**
 * The auto-forecast import against the replacement service (stubs/ forecast.service): the GFS
 * dataset's time span is asked, its precipitation and temperature are cut to the basin's box and
 * converted into the store, and the job makes the met model and the forecast over that span; the
 * flow gage's station series is retrieved at 30 minutes.
 */
class ForecastImportJobTest {

	/**
	 * Well-known text for WGS 84 degrees; it is given to the basin so that its canvas X and Y
	 * below read as longitude and latitude.
	 */
	private static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
			+ "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	/**
	 * One subbasin and one junction, 0.1 degree apart near 95 W, 35 N; the test expects the cut
	 * latitudes to run from 34.0 to 36.0 around them, inside the 33 to 37 grid.
	 */
	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Subbasin: S-1",
			"     Canvas X: -95.05",
			"     Canvas Y: 35.05",
			"     Area: 10",
			"     Downstream: Outlet",
			"End:",
			"",
			"Junction: Outlet",
			"     Canvas X: -94.95",
			"     Canvas Y: 34.95",
			"End:",
			"");

	@Test
	void importMakesTheMetModelAndForecastFromTheService(@TempDir Path dir) throws Exception {
		// The service reads from a subfolder of its own, apart from the project folder made later
		// under the same temp folder.
		Path data = Files.createDirectories(dir.resolve("service"));
		GridFile gfs = new GridFile();
		// 1 Jan 2020 00:00 to 06:00, hourly; a 0.25 degree grid over 33-37 N, 97-93 W
		gfs.time = new double[7];
		for (int i = 0; i < 7; i++) {
			// The values are consecutive and one apart; the cut must keep all seven, as the
			// assertion on cut.time checks.
			gfs.time[i] = 438288 + i;
		}
		// axis(33.0, 17) gives 33.0 to 37.0 in 0.25 steps, since 33 + 0.25 * 16 = 37.
		gfs.lat = axis(33.0, 17);
		gfs.lon = axis(-97.0, 17);
		// Each array holds 7 time slices of 17 by 17 cells, one slice for each entry of gfs.time.
		float[][][] rate = new float[7][17][17];
		float[][][] kelvin = new float[7][17][17];
		for (int t = 0; t < 7; t++) {
			for (float[] row : rate[t]) {
				// The rate is the same over every cell and grows by 0.001 kg.m-2.s-1 each hour; it
				// is zero at the first hour.
				Arrays.fill(row, 0.001f * t);
			}
			for (float[] row : kelvin[t]) {
				// 273.15 K plus 10 per hour is 10 * t DEG C: 0 at 00:00, 10 at 01:00, 20 at 02:00,
				// the values the Hamon check at the end works from.
				Arrays.fill(row, 273.15f + 10 * t);
			}
		}
		gfs.variables.put("Precipitation_rate_surface", rate);
		gfs.units.put("Precipitation_rate_surface", "kg.m-2.s-1");
		gfs.variables.put("Temperature_surface", kelvin);
		gfs.units.put("Temperature_surface", "K");
		// A third variable that the job does not ask for, so the assertion on the cut's key set
		// shows that only the requested variables are downloaded; it reuses the temperature array.
		gfs.variables.put("Wind_speed", kelvin);
		gfs.write(data.resolve("GFS.nc"));
		Files.createDirectories(data.resolve("gages"));
		// The file name matches the station id given to the flow gage below. The first row gives
		// the units, and the two readings lie two hours apart.
		Files.writeString(data.resolve("gages").resolve("07010000.csv"),
				"units,M3/S\n2020-01-01T00:00:00,10\n2020-01-01T02:00:00,30\n");

		// A node with a unique name keeps this run's settings apart from other runs; it is removed
		// in finally.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		// Left null until it is built, so that finally clears a project only if a manager exists.
		ProjectManager manager = null;
		// Started before try, so if start throws there is no service to stop.
		ForecastService service = ForecastService.start(data, ForecastService.DEFAULT_PORT);
		try {
			// The registry model is set before the ProjectManager is created, and it is cleared
			// again in finally.
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.resolve("project").toString(), "");
			// Files.writeString returns the path it wrote, so the basin file is written and
			// imported in one step.
			BasinModel model = project.importBasin(Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE).toString(), "Upper");
			// The basin stays acquired while its coordinate system is set and the job runs;
			// model.release() lets it go after the checks.
			Basin basin = model.acquire();
			basin.getSpatialProperties().setCoordinateSystem(WGS84);
			DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
			gage.setStationId("07010000");

			// Each event is kept as "name newValue", so that a completion with no value shows up
			// as "complete null".
			List<String> events = new ArrayList<>();
			// The name "Today" is used for both the met model and the forecast. The output folder
			// is the one the cut GFS.nc is read back from.
			ForecastImportJob job = ForecastImportJob.builder().withMetName("Today").withBasinName("Upper")
					.withOutputDir(dir.resolve("project").resolve("data").resolve("Today").toString())
					.addVariable(ForecastVariable.PRECIPITATION).addVariable(ForecastVariable.TEMPERATURE)
					.withCancelFlag(new AtomicBoolean(false)).addSource(GfsSource.create()).build();
			job.addPropertyChangeListener(evt -> events.add(evt.getPropertyName() + " " + evt.getNewValue()));
			// The checks read results straight after this call, so the job is expected to have
			// finished when execute returns.
			job.execute();

			assertTrue(events.contains("complete null"), events.toString());
			// the download holds the two variables asked for, over the box around the basin
			GridFile cut = GridFile.read(dir.resolve("project").resolve("data").resolve("Today").resolve("GFS.nc"));
			// List.copyOf keeps the key set's iteration order, so the assertion also checks that
			// precipitation comes before temperature.
			assertEquals(List.of("Precipitation_rate_surface", "Temperature_surface"), List.copyOf(cut.variables.keySet()));
			assertEquals(34.0, cut.lat[0], 1e-9);
			assertEquals(36.0, cut.lat[cut.lat.length - 1], 1e-9);
			assertEquals(7, cut.time.length);
			Forecast forecast = project.getForecastManager().getForecast("Today");
			assertNotNull(forecast);
			assertEquals("Upper", forecast.getBasinName());
			assertTrue(project.getMetNameList().contains("Today"));
			// 10 at 00:00 and 30 at 02:00 give 20 at 01:00 at 30 minutes
			TimeSeriesContainer observed = new TimeSeriesContainer();
			gage.getSeriesFor(gage.getDataSource().getActiveVariant()).read(observed, true);
			// With the series at 30 minutes from 00:00, values[2] is 01:00, halfway between 10 and
			// 30: 10 + (30 - 10) / 2 = 20.
			assertEquals(20.0, observed.values[2], 1e-9);
			// the met model reads the temperature grids: 10 DEG C at 01:00 and 20 at 02:00 give 12.5 over 01:00-01:30
			GriddedHamon hamon = (GriddedHamon) project.getMetProxy("Today").getModel().getEtMethod();
			// Temperature rises from 10 to 20 over the hour, so it is 15 at 01:30, and the mean
			// over 01:00 to 01:30 is (10 + 15) / 2 = 12.5. All cells are equal, so the first cell
			// of band 1 stands for the grid.
			assertEquals(12.5, ModelRegistry.getRecordStore().getGridRecord(hamon.getTemperatureGridName(), GridType.TEMPERATURE)
					.getFloatRaster(TimeStep.of(LocalDateTime.of(2020, 1, 1, 1, 0), 30), 2).getBand(1)[0], 1e-4);
			model.release();
		} finally {
			service.stop();
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** A source the service holds no dataset of: the job reports it and makes no forecast. */
	@Test
	void missingDatasetIsReported(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		// The service folder is empty, so the source's dataset cannot be found.
		ForecastService service = ForecastService.start(Files.createDirectories(dir.resolve("service")),
				ForecastService.DEFAULT_PORT);
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Beta", dir.resolve("project").toString(), "");
			BasinModel model = project.importBasin(Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE).toString(), "Upper");
			List<String> events = new ArrayList<>();
			ForecastImportJob job = ForecastImportJob.builder().withMetName("Today").withBasinName("Upper")
					.withOutputDir(dir.resolve("out").toString()).addVariable(ForecastVariable.PRECIPITATION)
					.withCancelFlag(new AtomicBoolean(false)).addSource(NamSource.create()).build();
			job.addPropertyChangeListener(evt -> events.add(evt.getPropertyName() + " " + evt.getNewValue()));
			job.execute();
			// The expected message is built from a second NamSource, whose dataset URL must match
			// the one the job used.
			assertTrue(events.contains("error Could not access " + NamSource.create().getDatasetUrl()), events.toString());
			assertTrue(!events.contains("complete null"));
			assertEquals(null, project.getForecastManager().getForecast("Today"));
			model.release();
		} finally {
			service.stop();
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/**
	 * Returns n values from first in steps of 0.25 degree.
	 */
	private static double[] axis(double first, int n) {
		double[] axis = new double[n];
		for (int i = 0; i < n; i++) {
			axis[i] = first + 0.25 * i;
		}
		return axis;
	}
}
