/*
 * Runs a whole saved project, reopens it, and checks that gridded hybrid snow melts each grid cell
 * at that cell's own air temperature. open sets up a per-case preferences node, registry model and
 * project manager, and close tears them down in reverse. The case writes a basin file with a grid
 * cell file, 48 hourly temperature grids in a DSS store registered as Air, and the subbasin
 * outline in the basin's SQLite database through GDAL. It then builds a control, run and met
 * model, saves and reopens the project, fixes the sources the hybrid does not need, computes, and
 * sums the outlet's volume over the 48 hours.
 */
package hms.model.met.snow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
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
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.wind.WindMethod;
import hms.model.project.ControlHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gridded hybrid snow under a gridded air temperature reads the temperature at each of the
 * subbasin's grid cells: a 10 MM storm falls as snow on a first day at -5 DEG C; on the second day
 * one of the subbasin's two cells (each half of its 1 KM2) lies under a 10 DEG C cell of the grid
 * and the other under a -5 DEG C cell, so the warm cell's half of the pack melts (5,000 M3) and the
 * cold half stays (the grid's mean under the outline, -1.25 DEG C, melts about 1,600 M3).
 */
class GriddedSnowCellTemperatureTest {

    /**
     * Holds the project folder, the grid store and the GeoJSON outline.
     */
    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;

    @BeforeEach
    void open() {
        // A fresh node per case so program settings never carry over between runs.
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

    @Test
    void eachCellMeltsAtItsOwnTemperature() throws Exception {
        // The project gets its own folder under the temporary one.
        Path folder = Files.createDirectories(dir.resolve("Cells"));
        Project project = manager.createProject("Cells", folder.toString(), "");
        project.createNewBasin("Upper", "", false);
        // The subbasin's two grid cells, read through the basin file's Grid Cell File line.
        Files.writeString(folder.resolve("cells.mod"), String.join(System.lineSeparator(),
                "Subbasin: S-1", "     GridCell: 0 40 1.0 0.5", "     GridCell: 1 41 1.0 0.5", "End:", ""));
        // Overwrites the basin made by createNewBasin, with unit system 2, a 1 KM2 subbasin and an
        // Outlet junction.
        Files.writeString(folder.resolve("Upper.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "     Grid Cell File: " + folder.resolve("cells.mod"), "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                "Junction: Outlet", "End:", ""));
        // hourly grids: all cells at -5 DEG C on the first day; on the second the cell (1, 41) at 10
        String store = folder.resolve("air.dss").toString();
        HecTime hour = new HecTime("01Jan2020", "0000");
        // 48 hours covers the control's two days.
        for (int i = 0; i < 48; i++) {
            HecTime end = new HecTime(hour);
            end.addMinutes(60);
            GriddedData grid = new GriddedData();
            grid.setDSSFileName(store);
            grid.setPathname("/SHG/UPPER/TEMPERATURE///AIR/");
            grid.setGriddedTimeWindow(hour, end);
            SpecifiedGridInfo info = new SpecifiedGridInfo();
            info.setCellInfo(0, 40, 2, 2, 1f);
            info.setDataUnits("DEG C");
            info.setDataType(0);
            info.setGridTimes(hour, end);
            // Cells 0 to 2 stay at -5; cell 3 is -5 for hours 0 to 23 and 10 from hour 24 on.
            grid.storeGriddedData(info, new float[] {-5f, -5f, -5f, i < 24 ? -5f : 10f});
            grid.done();
            hour = end;
        }
        // Registered as Air, the grid name the met model's temperature method is given below.
        GridManager records = ModelRegistry.getDataStore();
        DataEntry air = new DataEntry("Air", "", GridType.TEMPERATURE, records);
        records.putGrid(air);
        air.setFileAndPathname(store, true, "/SHG/UPPER/TEMPERATURE/01JAN2020:0000/01JAN2020:0100/AIR/");
        // The basin is acquired only to find its database path and is released in the finally
        // block.
        BasinModel saved = project.getBasinProxy("Upper");
        try {
            // the subbasin's outline on the basin map covers the grid's four cells
            Path json = dir.resolve("outline.geojson");
            // A square from 0 to 2 E and 40 to 42 N over all four grid cells; its day-two mean is
            // (3 × −5 + 10) / 4 = −1.25 DEG C.
            Files.writeString(json, """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,42],[0,42],[0,40]]]}}]}
                """);
            Path db = BasinFiles.databasePath(saved.acquire());
            Files.createDirectories(db.getParent());
            DataSource in = ogr.Open(json.toString());
            // Copies the GeoJSON layer into the basin's SQLite database as subbasin2d.
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            // Deleting the data sources closes them, so the database is written before the project
            // opens it.
            out.delete();
            in.delete();
        } finally {
            saved.release();
        }
        // Two days at 60 minutes give 48 periods, matching the grids.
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
        // 10 MM over 1 KM2 is 10,000 M3, so the melted warm half is 5,000 M3.
        StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
        storm.setScsType(ScsType.SCS_TYPE_II);
        storm.getDepth().setValue(10.0);
        met.setSnowMethod(SnowMethod.GRIDDED_HYBRID, null);
        met.setTemperatureMethod(MetMethodType.GRID_TEMPERATURE);
        met.getDefaultSource().setGridName("Air");
        met.setShortwaveMethod(ShortwaveMethod.BRISTOW_CAMPBELL);
        met.setLongwaveMethod(LongwaveMethod.SATTERLUND);
        met.setWindMethod(WindMethod.GAGE_WIND);
        met.setPressureMethod(PressureMethod.ELEVATION_PRESSURE);
        met.setDewPointMethod(DewPointMethod.GAGE_HUMIDITY);
        // The save task is expected to return 0; the compute runs on the reopened project so it
        // uses what was written.
        assertEquals(0, new ProjectSaveTask(manager, false, project.getName(), project.getName()).call());

        manager.setProject(null);
        Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        // the hybrid reads no radiation or humidity; a light wind
        MetModel again = reopened.getMetProxy("Met").getModel();
        again.setShortwaveSource(null);
        again.setSource(null);
        again.setWindSource((place, step) -> 2.0);
        BasinModel model = reopened.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            // A return of 0 is expected for a finished compute.
            assertEquals(0, reopened.getRunManager().getRun("Run 1").compute());
            double volume = 0.0;
            // Periods 1 to 48 of the outlet flow in M3/S, each times 3,600 seconds, give the
            // volume in M3.
            for (int period = 1; period <= 48; period++) {
                volume += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
            }
            assertEquals(5000.0, volume, 1e-3);
        } finally {
            model.release();
        }
    }
}
