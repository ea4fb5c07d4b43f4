/*
 * Builds a whole project in a temporary directory and computes one run. The basin file is written
 * as text, six hourly grids go into a DSS file with a grid record pointing at them, and GDAL
 * copies the subbasin outline into the basin's SQLite database. A six-hour control at 60 minutes
 * and a gridded met model complete the run. The preferences node and the ModelRegistry model are
 * process-wide, so they are set first and cleared in the outer finally.
 */
package hms.model.met.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hms.core.BasinFiles;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gridded precipitation in a run: a subbasin of 1 KM2 whose outline covers a 2 x 2 grid of hourly
 * precipitation (1, 2, 2 and 3 MM, their mean 2 MM) with no loss or transform sends 2 MM on 1 KM2
 * each hour to the outlet: 2000 M3 in 3600 S.
 */
class GriddedPrecipRunTest {

    @Test
    void subbasinTakesTheMeanOfTheCellsUnderItsOutline(@TempDir Path dir) throws Exception {
        // The nanoTime suffix keeps each run's settings node separate, and the node is removed at
        // the end.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        ProjectManager manager = new ProjectManager(node);
        try {
            Project project = manager.createProject("Rain", dir.toString(), "");
            project.createNewBasin("Upper", "", false);
            // Overwrites the basin file that createNewBasin wrote, giving subbasin S-1 an area of
            // 1 that drains to the junction Outlet.
            Files.writeString(dir.resolve("Upper.basin"), String.join(System.lineSeparator(),
                    "Basin: Upper", "     Unit System: 2", "End:", "",
                    "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                    "Junction: Outlet", "End:", ""));
            String store = dir.resolve("precipitation.dss").toString();
            HecTime hour = new HecTime("01Jan2020", "0000");
            // Six one-hour grids cover 00:00 to 06:00, the control window. Each end is a copy of
            // the start, so addMinutes does not move the start, and that end becomes the next
            // start.
            for (int i = 0; i < 6; i++) {
                HecTime end = new HecTime(hour);
                end.addMinutes(60);
                GriddedData grid = new GriddedData();
                grid.setDSSFileName(store);
                grid.setPathname("/SHG/UPPER/PRECIPITATION///TEST/");
                grid.setGriddedTimeWindow(hour, end);
                SpecifiedGridInfo info = new SpecifiedGridInfo();
                info.setCellInfo(0, 40, 2, 2, 1f);
                info.setDataUnits("MM");
                info.setDataType(1); // PER-CUM
                info.setGridTimes(hour, end);
                // Four cell values whose mean is (1 + 2 + 2 + 3) / 4 = 2 MM per hour.
                grid.storeGriddedData(info, new float[] {1f, 2f, 2f, 3f});
                grid.done();
                hour = end;
            }
            GridManager records = ModelRegistry.getDataStore();
            DataEntry rain = new DataEntry("Rain", "", GridType.PRECIPITATION, records);
            records.putGrid(rain);
            // The record is registered in the data store before the run, pointing at the first
            // hour's pathname.
            rain.setFileAndPathname(store, true, "/SHG/UPPER/PRECIPITATION/01JAN2020:0000/01JAN2020:0100/TEST/");

            BasinModel model = project.getBasinProxy("Upper");
            Basin basin = model.acquire();
            // the subbasin's outline on the basin map covers the grid's four cells
            Path json = dir.resolve("outline.geojson");
            Files.writeString(json, """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,42],[0,42],[0,40]]]}}]}
                """);
            Path db = BasinFiles.databasePath(basin);
            Files.createDirectories(db.getParent());
            // Copies the GeoJSON feature into a layer named subbasin2d at the basin's database
            // path. Deleting both data sources closes them, so the file is complete before the run
            // opens it.
            DataSource in = ogr.Open(json.toString());
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            out.delete();
            in.delete();

            ControlHandle control = project.createNewControl("Jan", "", false);
            control.setStartTime(new HecTime("01Jan2020", "0000"));
            control.setEndTime(new HecTime("01Jan2020", "0600"));
            control.setTimeInterval(60);
            project.saveControl();
            MetModel met = project.createNewMet("Met", "", false).getModel();
            met.setUnitSystem(2);
            ((GriddedPrecipitation) met.setPrecipMethod(PrecipMethod.GRIDDED_PRECIP)).setGridName("Rain");
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Met");
            run.setControlName("Jan");
            try {
                // Zero is the expected result of the compute.
                assertEquals(0, run.compute());
                // 2 MM on 1 KM2 is 0.002 M times 1,000,000 M2, or 2000 M3 per hour; over 3600 S
                // that is about 0.5556 M3/S at period 3.
                assertEquals(2000.0 / 3600.0, basin.getElement("Outlet").getOutflow().getValue(3), 1e-6);
            } finally {
                // Releases the basin acquired above even when an assertion fails.
                model.release();
            }
        } finally {
            // Clears the open project and the registry model, then deletes the preferences node.
            manager.setProject(null);
            ModelRegistry.setModel(null);
            node.removeNode();
        }
    }
}
