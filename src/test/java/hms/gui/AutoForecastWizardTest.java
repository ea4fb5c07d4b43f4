/*
 * Drives the auto-forecast wizard on the Swing event thread against a local forecast service, then
 * checks the forecast the wizard leaves in the project. The service serves two generated grid
 * files. The test first writes those grids, starts the service and the main window, and imports a
 * one-subbasin basin. It gives that basin a coordinate system and an outline table, and only then
 * opens the wizard. Each wizard step runs inside invokeAndWait, and a DialogAnswers thread,
 * started just before the step that raises them, answers its modal warnings. The finally block
 * always stops the service and disposes the main frame.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import forecast.service.ForecastService;
import forecast.service.GridFile;
import hms.Hms;
import hms.Messages;
import hms.core.BasinFiles;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.forecast.Forecast;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.vortex.geo.WktFactory;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auto-forecast wizard run end to end against the replacement service: a name, the basin
 * (its warnings answered yes), RTMA for the look back and GFS for the forecast; the import makes
 * the met model and the forecast alternative (RTMA up to 03:00, GFS after: the forecast time) and
 * the wizard closes; the forecast computes on the grids under the subbasin's outline.
 */
class AutoForecastWizardTest {

    /**
     * Basin text in the program's import format: subbasin S-1, area 10, draining to junction
     * Outlet. Both canvas points fall inside the outline square written later (x 80000 to 100000,
     * y 1318000 to 1338000); S-1 at 85934, 1332825 is one example.
     */
    private static final String BASIN_FILE = String.join(System.lineSeparator(),
            "Basin: Upper", "End:", "",
            "Subbasin: S-1", "     Canvas X: 85934", "     Canvas Y: 1332825", "     Area: 10",
            "     Downstream: Outlet", "End:", "",
            "Junction: Outlet", "     Canvas X: 95103", "     Canvas Y: 1321732", "End:", "");

    @Test
    void wizardImportsTheForecast(@TempDir Path dir) throws Exception {
        // The wizard and its dialogs are real Swing windows, so with no display the test is
        // skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path data = Files.createDirectories(dir.resolve("service"));
        // RTMA (analysis) 00:00-03:00, GFS (forecast) 00:00-09:00, hourly
        dataset(0, 4, "Total_precipitation_Forecast_altitude_above_msl_1_Hour_Accumulation", "kg.m-2",
                "Temperature_Analysis_height_above_ground").write(data.resolve("RTMA.nc"));
        // GFS spans ten hourly steps against RTMA's four (hours 0 to 3), so the forecast time
        // asserted below, 03:00, falls at the last RTMA hour. GFS precipitation is given as a
        // rate, RTMA's as a one-hour accumulation.
        dataset(0, 10, "Precipitation_rate_surface", "kg.m-2.s-1", "Temperature_surface").write(data.resolve("GFS.nc"));
        // The service has to be running before the wizard's import step; the finally block stops
        // it.
        ForecastService service = ForecastService.start(data, ForecastService.DEFAULT_PORT);
        Hms.main(new String[0]);
        // An empty task run through invokeAndWait returns only after the event thread has worked
        // through what main queued, so the window is set up before the project is created.
        SwingUtilities.invokeAndWait(() -> { });
        try {
            Project project = Hms.hmsEngine().createProject("Wizard", dir.resolve("project").toString(), "");
            BasinModel model = project.importBasin(Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE).toString(), "Upper");
            // the basin in the SHG (at 95 W, 35 N), S-1's outline a 20 km square on its map
            Basin basin = model.acquire();
            basin.getSpatialProperties().setCoordinateSystem(WktFactory.shg());
            Path json = Files.writeString(dir.resolve("outline.geojson"), """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},"geometry":{"type":"Polygon",
                 "coordinates":[[[80000,1318000],[100000,1318000],[100000,1338000],[80000,1338000],[80000,1318000]]]}}]}
                """);
            // The outline is copied from the GeoJSON into the basin's SQLite database as layer
            // subbasin2d. The database's folder is created first so the data source can be made in
            // it.
            Files.createDirectories(BasinFiles.databasePath(basin).getParent());
            DataSource in = ogr.Open(json.toString());
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(BasinFiles.databasePath(basin).toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            // delete() on each OGR data source closes it, so the copied layer is written out
            // before the wizard runs.
            out.delete();
            in.delete();

            // A one-element array lets code run on the event thread hand the wizard back to this
            // thread, since a lambda can only capture effectively final locals.
            AutoForecastWizard[] wizard = new AutoForecastWizard[1];
            SwingUtilities.invokeAndWait(() -> {
                wizard[0] = new AutoForecastWizard();
                // The first text field is the name; a lone space is set so the next advance meets
                // a blank name.
                find(wizard[0], JTextField.class).get(0).setText(" ");
            });
            // an empty name is refused with a warning
            DialogAnswers refused = DialogAnswers.start("ok");
            SwingUtilities.invokeAndWait(() -> wizard[0].advance());
            assertTrue(refused.finish());
            SwingUtilities.invokeAndWait(() -> {
                find(wizard[0], JTextField.class).get(0).setText("Today");
                wizard[0].advance();
                // Row 0 is the project's only basin, Upper.
                find(wizard[0], JTable.class).get(0).setRowSelectionInterval(0, 0);
            });
            // not discretized, no gridding, no loss method: both warnings are answered yes
            DialogAnswers answers = DialogAnswers.start("yes", "yes");
            SwingUtilities.invokeAndWait(() -> wizard[0].advance());
            assertTrue(answers.finish());
            SwingUtilities.invokeAndWait(() -> {
                // Every box is visited: only the RTMA look-back and GFS forecast boxes end up
                // ticked, and every other box is cleared whatever its default.
                for (JCheckBox box : find(wizard[0], JCheckBox.class)) {
                    box.setSelected(box.getText().equals(Messages.getString("AutoForecastWizLookBackRtma"))
                            || box.getText().equals(Messages.getString("AutoForecastWizForecastGfs")));
                }
                // Two further advances take the wizard past its last pages, after which the import
                // runs.
                wizard[0].advance();
                wizard[0].advance();
            });
            // Polls up to 200 times at 100 ms, about 20 seconds, for the wizard to stop being
            // displayable. If it never closes, the loop simply ends and the assertions below
            // report the failure.
            for (int i = 0; i < 200 && wizard[0].isDisplayable(); i++) {
                Thread.sleep(100);
            }
            Forecast forecast = project.getForecastManager().getForecast("Today");
            assertNotNull(forecast);
            assertEquals("Upper", forecast.getBasinName());
            assertEquals("Today", forecast.getMetName());
            assertEquals("01 January 2020, 03:00", forecast.getForecastTime().dateAndTime(4));
            // The imported precipitation lands as a DSS file under data/Today in the project
            // folder, named after the forecast.
            assertTrue(Files.isRegularFile(dir.resolve("project").resolve("data").resolve("Today").resolve("precipitation.dss")));
            // precipitation (20103) and stops, rather than failing on the missing shape
            assertEquals(0, forecast.compute());
            // Pairs with the acquire above.
            model.release();
        } finally {
            service.stop();
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** A dataset over 33-37 N, 97-93 W by 0.25 degrees, from 1 Jan 2020 at the hours given. */
    private static GridFile dataset(int firstHour, int count, String precipitation, String precipitationUnits,
            String temperature) {
        // Builds the grid in memory: count hourly times, a 17 by 17 lattice of points, and
        // constant fields of 0.5 precipitation and 280 K temperature, stored under the variable
        // names and units given.
        GridFile file = new GridFile();
        file.time = new double[count];
        file.lat = new double[17];
        file.lon = new double[17];
        for (int i = 0; i < count; i++) {
            // Times count up by one from the constant 438288 plus firstHour; for example,
            // firstHour 0 and count 4 give 438288 to 438291.
            file.time[i] = 438288 + firstHour + i;
        }
        for (int i = 0; i < 17; i++) {
            // Seventeen points 0.25 degrees apart span 4 degrees: latitude 33.0 to 37.0 and
            // longitude -97.0 to -93.0.
            file.lat[i] = 33.0 + 0.25 * i;
            file.lon[i] = -97.0 + 0.25 * i;
        }
        // The last two dimensions are 17 by 17 to match the lattice; the first is the time step.
        float[][][] p = new float[count][17][17];
        float[][][] t = new float[count][17][17];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 17; j++) {
                Arrays.fill(p[i][j], 0.5f);
                Arrays.fill(t[i][j], 280.0f);
            }
        }
        file.variables.put(precipitation, p);
        file.units.put(precipitation, precipitationUnits);
        file.variables.put(temperature, t);
        file.units.put(temperature, "K");
        return file;
    }

    /**
     * Depth-first search that also looks inside a matching component, so a nested match follows
     * its parent in the list. Callers rely on this order when they take get(0).
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container inner) {
                found.addAll(find(inner, type));
            }
        }
        return found;
    }
}
