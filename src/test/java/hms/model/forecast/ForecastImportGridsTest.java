package hms.model.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import forecast.service.ForecastService;
import forecast.service.GridFile;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.et.GriddedHamon;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auto-forecast import of GFS (served on a free port, not the fixed one of ForecastImportJobTest):
 * the met model it makes reads its temperature grids.
 */
class ForecastImportGridsTest {

	private static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
			+ "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	/**
	 * GFS temperatures 0, 10 and 20 DEG C at 00:00, 01:00 and 02:00 (273.15 K and up): the met
	 * model's temperature over 01:00-01:30 is the time average of 10 at 01:00 and 15 at 01:30, 12.5.
	 */
	@Test
	void metModelReadsTheTemperatureGrids(@TempDir Path dir) throws Exception {
		GridFile gfs = new GridFile();
		gfs.time = new double[] {438288, 438289, 438290};
		gfs.lat = new double[17];
		gfs.lon = new double[17];
		float[][][] rate = new float[3][17][17];
		float[][][] kelvin = new float[3][17][17];
		for (int i = 0; i < 17; i++) {
			gfs.lat[i] = 33.0 + 0.25 * i;
			gfs.lon[i] = -97.0 + 0.25 * i;
		}
		for (int t = 0; t < 3; t++) {
			for (float[] row : kelvin[t]) {
				Arrays.fill(row, 273.15f + 10 * t);
			}
		}
		gfs.variables.put("Precipitation_rate_surface", rate);
		gfs.units.put("Precipitation_rate_surface", "kg.m-2.s-1");
		gfs.variables.put("Temperature_surface", kelvin);
		gfs.units.put("Temperature_surface", "K");
		gfs.write(Files.createDirectories(dir.resolve("service")).resolve("GFS.nc"));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String url = "http://localhost:" + port + "/forecast/";
		ForecastDataSource source = new ForecastDataSource() {
			public String getDatasetUrl() { return url + "dataset/GFS"; }
			public String getQueryUrl() { return url + "query/GFS?"; }
			public String getVariableName(ForecastVariable variable) { return GfsSource.create().getVariableName(variable); }
			public boolean isForecast() { return true; }
			public String toString() { return "GFS"; }
		};

		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		ForecastService service = ForecastService.start(dir.resolve("service"), port);
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.resolve("project").toString(), "");
			BasinModel model = project.importBasin(Files.writeString(dir.resolve("Upper.basin"), String.join(System.lineSeparator(),
					"Basin: Upper", "End:", "", "Subbasin: S-1", "     Canvas X: -95.05", "     Canvas Y: 35.05", "     Area: 10",
					"End:", "")).toString(), "Upper");
			model.acquire().getSpatialProperties().setCoordinateSystem(WGS84);
			ForecastImportJob.builder().withMetName("Today").withBasinName("Upper")
					.withOutputDir(dir.resolve("project").resolve("data").resolve("Today").toString())
					.addVariable(ForecastVariable.PRECIPITATION).addVariable(ForecastVariable.TEMPERATURE)
					.withCancelFlag(new AtomicBoolean(false)).addSource(source).build().execute();

			GriddedHamon hamon = (GriddedHamon) project.getMetProxy("Today").getModel().getEtMethod();
			float[] temperature = ModelRegistry.getRecordStore().getGridRecord(hamon.getTemperatureGridName(), GridType.TEMPERATURE)
					.getFloatRaster(TimeStep.of(LocalDateTime.of(2020, 1, 1, 1, 0), 30), 2).getBand(1);
			assertEquals(12.5, temperature[0], 1e-4);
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
}
