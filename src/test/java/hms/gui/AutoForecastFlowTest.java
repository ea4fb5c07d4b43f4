package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import forecast.service.ForecastService;
import forecast.service.GridFile;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.copy.ProjectSaveTask;
import hms.core.BasinFiles;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataEntry;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManagerObserver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.vortex.geo.WktFactory;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

/**
 * The auto-forecast wizard from the main window (Compute > Create) against the replacement
 * service, RTMA observing 4 mm an hour up to 03:00 and GFS forecasting 2.88 mm an hour: the
 * imported forecast keeps the observed hours before the forecast time, its grids cover the
 * subbasin's outline (not only the elements' map places), and reopened it reads its
 * grids without an error and computes into the project's store; on a basin with no coordinate
 * system the import fails, the message list says why, no met model is left and the wizard goes back.
 */
class AutoForecastFlowTest {

    private static final String BASIN_FILE = String.join(System.lineSeparator(),
            "Basin: Upper", "End:", "",
            "Subbasin: S-1", "     Canvas X: 85934", "     Canvas Y: 1332825", "     Area: 10",
            "     Downstream: Outlet", "End:", "",
            "Junction: Outlet", "     Canvas X: 95103", "     Canvas Y: 1321732", "End:", "");

    private static ForecastService service;
    private static Path served;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // RTMA (analysis) 00:00-03:00 at 4 mm an hour, GFS (forecast) 00:00-09:00 at 0.0008 mm a second (2.88 an hour)
        dataset(4, "Total_precipitation_Forecast_altitude_above_msl_1_Hour_Accumulation", "kg.m-2", 4.0f,
                "Temperature_Analysis_height_above_ground").write(dir.resolve("RTMA.nc"));
        dataset(10, "Precipitation_rate_surface", "kg.m-2.s-1", 0.0008f, "Temperature_surface").write(dir.resolve("GFS.nc"));
        served = dir;
        service = ForecastService.start(dir, ForecastService.DEFAULT_PORT);
        Hms.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void stop() throws Exception {
        if (service != null) {
            service.stop();
        }
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** A project with the basin Upper; in the SHG with S-1's outline a 20 km square on its map when located. */
    private static Project project(Path dir, boolean located) throws Exception {
        Project project = Hms.hmsEngine().createProject("Wizard", dir.resolve("project").toString(), "");
        BasinModel model = project.importBasin(Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE).toString(), "Upper");
        if (located) {
            Basin basin = model.acquire();
            basin.getSpatialProperties().setCoordinateSystem(WktFactory.shg());
            Path json = Files.writeString(dir.resolve("outline.geojson"), """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},"geometry":{"type":"Polygon",
                 "coordinates":[[[80000,1318000],[100000,1318000],[100000,1338000],[80000,1338000],[80000,1318000]]]}}]}
                """);
            Files.createDirectories(BasinFiles.databasePath(basin).getParent());
            DataSource in = ogr.Open(json.toString());
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(BasinFiles.databasePath(basin).toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            out.delete();
            in.delete();
            model.release();
        }
        return project;
    }

    /** Opens the wizard from Compute > Create and takes it to the import of "Today" on Upper from RTMA and GFS. */
    private static AutoForecastWizard runWizard() throws Exception {
        return runWizard(w -> { });
    }

    /** As runWizard(), the wizard first given to the hook. */
    private static AutoForecastWizard runWizard(Consumer<AutoForecastWizard> hook) throws Exception {
        SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), Messages.getString("AutoForecastWizNameTitle"))::doClick);
        AutoForecastWizard wizard = (AutoForecastWizard) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AutoForecastWizard && w.isShowing()).findFirst().orElseThrow();
        hook.accept(wizard);
        SwingUtilities.invokeAndWait(() -> {
            find(wizard, JTextField.class).get(0).setText("Today");
            wizard.advance();
            find(wizard, JTable.class).get(0).setRowSelectionInterval(0, 0);
        });
        // not discretized, no gridding, no loss method: both warnings are answered yes
        DialogAnswers answers = DialogAnswers.start("yes", "yes");
        SwingUtilities.invokeAndWait(wizard::advance);
        assertTrue(answers.finish());
        SwingUtilities.invokeAndWait(() -> {
            for (JCheckBox box : find(wizard, JCheckBox.class)) {
                box.setSelected(box.getText().equals(Messages.getString("AutoForecastWizLookBackRtma"))
                        || box.getText().equals(Messages.getString("AutoForecastWizForecastGfs")));
            }
            wizard.advance();
            wizard.advance();
        });
        return wizard;
    }

    @Test
    void importKeepsTheObservedHoursAndReopens(@TempDir Path dir) throws Exception {
        Project project = project(dir, true);
        AutoForecastWizard wizard = runWizard();
        MainWindowFlowTest.waitFor(() -> !wizard.isDisplayable());
        Forecast forecast = project.getForecastManager().getForecast("Today");
        assertEquals("01 January 2020, 03:00", forecast.getForecastTime().dateAndTime(4));
        assertEquals(0, forecast.compute());
        // S-1's 10 km2 at 30 minutes from 31 Dec 23:00: 4 mm an hour give 2 mm / 1800 s = 11.11 M3/S up
        // to 03:00 (02:30 and 03:00 from RTMA, not GFS), 2.88 mm an hour 8.00 M3/S after
        TimeSeriesRecord flow = DepthAreaAnalysis.storedSeries(forecast.getStoreFile(),
                "S-1", "FLOW", "FORECAST:Today", forecast.getTimeWindow());
        assertEquals(List.of(11.11, 11.11, 8.0), Arrays.stream(flow.getValues()).skip(7).limit(3)
                .map(v -> Math.round(v * 100) / 100.0).boxed().toList());
        // the first grid covers S-1's outline (2 km cells 40-49 by 659-668), each at RTMA's 4 mm
        String grids = dir.resolve("project").resolve("data").resolve("Today").resolve("precipitation.dss").toString();
        GriddedData record = new GriddedData();
        record.setDSSFileName(grids);
        record.setPathname("/SHG//PRECIPITATION/31DEC2019:2300/31DEC2019:2400//");
        GridData grid = new GridData();
        record.retrieveGriddedData(true, grid, new int[1]);
        GridInfo info = grid.getGridInfo();
        assertEquals(List.of(40, 659, 10, 10), List.of(info.getLowerLeftCellX(), info.getLowerLeftCellY(),
                info.getNumberOfCellsX(), info.getNumberOfCellsY()));
        for (float value : grid.getData()) {
            assertEquals(4.0, value, 1e-5);
        }

        // reopened from another project, the met model reads its grid with no error, and the forecast computes into the project's store
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Wizard", "Wizard").call());
        Hms.hmsEngine().createProject("Other", dir.resolve("other").toString(), "");
        JTextArea messages = messages();
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        Forecast again = reopened.getForecastManager().getForecast("Today");
        assertEquals(0, again.compute());
        assertTrue(new HecDssCatalog(again.getStoreFile()).getCatalog(true, "/*/OUTLET/FLOW-CUMULATIVE/*/*/FORECAST:TODAY/").length > 0);
        assertFalse(messages.getText().contains("20136"), messages.getText());
        assertEquals(List.of(), Arrays.stream(new HecDssCatalog(grids).getCatalog(true, "/*/*/*/*/*/*/"))
                .filter(p -> !p.contains("/PRECIPITATION/")).toList());
        Hms.hmsEngine().setProject(null);
    }

    /**
     * On a basin with no coordinate system the downloads are empty: the message list and the page
     * say the import of the forecast failed and why, the wizard's error dialog says why, its
     * downloads and met model are not left, and Back then Next work.
     */
    @Test
    void failedImportIsReportedAndGoesBack(@TempDir Path dir) throws Exception {
        Project project = project(dir, false);
        JTextArea messages = messages();
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        AutoForecastWizard wizard = runWizard();
        String[] error = new String[2];
        DialogAnswers dialog = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
            error[0] = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle();
            error[1] = String.valueOf(pane.getMessage());
        });
        assertTrue(dialog.finish());
        String failed = MessageFormat.format(Messages.getString("AutoForecast_ImportFailed"), "Today", "Cannot open variable");
        assertEquals(Messages.getString("AutoForecastWizError"), error[0]);
        assertTrue(error[1].startsWith("Cannot open variable"), error[1]);
        MainWindowFlowTest.waitFor(() -> messages.getText().contains(failed));
        assertTrue(messages.getText().contains(failed), messages.getText());
        assertTrue(find(wizard, JLabel.class).stream().anyMatch(label -> label.getText().startsWith(failed)));
        JButton back = find(wizard, JButton.class).stream().filter(b -> b.getText().equals(Messages.getString("AutoForecastWizBack")))
                .findFirst().orElseThrow();
        MainWindowFlowTest.waitFor(back::isEnabled);
        assertFalse(project.getMetNameList().contains("Today"));
        assertFalse(dir.resolve("project").resolve("data").resolve("Today").toFile().exists());
        SwingUtilities.invokeAndWait(back::doClick);
        assertTrue(find(wizard, JButton.class).stream().filter(b -> b.getText().equals(Messages.getString("AutoForecastWizNext")))
                .findFirst().orElseThrow().isEnabled());
        SwingUtilities.invokeAndWait(wizard::dispose);
        Hms.hmsEngine().setProject(null);
    }

    /**
     * Cancel pressed while the downloads are converted into the store, the first variable's grid
     * made (75%: 3 of 4 conversions, 2 variables by 2 sources): the import stops and leaves no met model "Today" in
     * the project (the name can be taken again), nor its grid under Grid Data (0 grids, as before).
     */
    @Test
    void cancelDuringConversionLeavesNoMetModel(@TempDir Path dir) throws Exception {
        Project project = project(dir, true);
        boolean[] generating = new boolean[1];
        runWizard(wizard -> {
            JButton cancel = find(wizard, JButton.class).stream()
                    .filter(b -> b.getText().equals(Messages.getString("AutoForecastWizCancel"))).findFirst().orElseThrow();
            atProgress(wizard, 75, cancel::doClick);
            find(wizard, JLabel.class).forEach(label -> label.addPropertyChangeListener("text", e ->
                generating[0] |= Messages.getString("AF_Generating").equals(e.getNewValue())));
        });
        MainWindowFlowTest.waitFor(() -> generating[0]);
        // the met model goes before its grids (MetDeleteTask)
        MainWindowFlowTest.waitFor(() -> !project.getMetNameList().contains("Today") && ModelRegistry.getDataStore().countAllGrids() == 0);
        assertTrue(generating[0]);
        assertFalse(project.getMetNameList().contains("Today"));
        assertEquals(0, ModelRegistry.getDataStore().countAllGrids());
        Hms.hmsEngine().setProject(null);
    }

    /**
     * Cancel at 75% of an import whose GFS runs 20 hours, then "Today" imported again on GFS's 10
     * hours: its precipitation holds only its own 10 hourly records (31 Dec 23:00 to 1 Jan 09:00),
     * not the cancelled one's 20, and the forecast ends 01 January 2020, 09:00.
     */
    @Test
    void reimportAfterCancelHoldsOnlyItsOwnRecords(@TempDir Path dir) throws Exception {
        Project project = project(dir, true);
        dataset(20, "Precipitation_rate_surface", "kg.m-2.s-1", 0.0008f, "Temperature_surface").write(served.resolve("GFS.nc"));
        AutoForecastWizard cancelled = runWizard(w -> atProgress(w, 75, find(w, JButton.class).stream()
                .filter(b -> b.getText().equals(Messages.getString("AutoForecastWizCancel"))).findFirst().orElseThrow()::doClick));
        Path data = dir.resolve("project").resolve("data").resolve("Today");
        MainWindowFlowTest.waitFor(() -> !cancelled.isDisplayable() && !project.getMetNameList().contains("Today") && !data.toFile().exists());
        dataset(10, "Precipitation_rate_surface", "kg.m-2.s-1", 0.0008f, "Temperature_surface").write(served.resolve("GFS.nc"));
        AutoForecastWizard wizard = runWizard();
        MainWindowFlowTest.waitFor(() -> !wizard.isDisplayable());
        assertEquals(10, new HecDssCatalog(data.resolve("precipitation.dss").toString()).getCatalog(true, "/*/*/*/*/*/*/").length);
        assertEquals("01 January 2020, 09:00", project.getForecastManager().getForecast("Today").getEndTime().dateAndTime(4));
        Hms.hmsEngine().setProject(null);
    }

    /**
     * Cancel pressed while the forecast is generated, its record just added: neither the forecast
     * nor the met model "Today" nor its data folder is left (the name can be taken again).
     */
    @Test
    void cancelWhileGeneratingLeavesNoForecast(@TempDir Path dir) throws Exception {
        Project project = project(dir, true);
        boolean[] added = new boolean[1];
        runWizard(w -> new ForecastManagerObserver(project.getForecastManager()) {
            @Override
            public void forecastAdded(Forecast forecast) {
                try {
                    SwingUtilities.invokeAndWait(find(w, JButton.class).stream()
                            .filter(b -> b.getText().equals(Messages.getString("AutoForecastWizCancel"))).findFirst().orElseThrow()::doClick);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                added[0] = true;
            }
        });
        Path data = dir.resolve("project").resolve("data").resolve("Today");
        MainWindowFlowTest.waitFor(() -> added[0] && !project.getMetNameList().contains("Today") && !data.toFile().exists());
        assertTrue(added[0]);
        assertEquals(null, project.getForecastManager().getForecast("Today"));
        assertFalse(project.getMetNameList().contains("Today"));
        assertFalse(data.toFile().exists());
        Hms.hmsEngine().setProject(null);
    }

    /**
     * The conversion fails on the second variable (its RTMA download gone at 75%), the first
     * variable's grid made: the failure is reported and neither the met model "Today" nor its grid
     * under Grid Data is left (0 grids, as before).
     */
    @Test
    void failedConversionLeavesNoGrid(@TempDir Path dir) throws Exception {
        Project project = project(dir, true);
        AutoForecastWizard wizard = runWizard(w -> atProgress(w, 75, () ->
                dir.resolve("project").resolve("data").resolve("Today").resolve("RTMA.nc").toFile().delete()));
        DialogAnswers dialog = DialogAnswers.start("ok");
        assertTrue(dialog.finish());
        SwingUtilities.invokeAndWait(wizard::dispose);
        assertFalse(project.getMetNameList().contains("Today"));
        assertEquals(0, ModelRegistry.getDataStore().countAllGrids());
        Hms.hmsEngine().setProject(null);
    }

    /**
     * A precipitation grid "Today" of the user's (description "mine"): Next on the name "Today" is
     * refused with the wizard's warning, as for a met model or forecast of that name (the import
     * put its own grid in the user's place, its description blank).
     */
    @Test
    void nameOfAGridIsRefused(@TempDir Path dir) throws Exception {
        project(dir, true);
        ModelRegistry.getDataStore().putGrid(new DataEntry("Today", "mine", GridType.PRECIPITATION, ModelRegistry.getDataStore()));
        SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), Messages.getString("AutoForecastWizNameTitle"))::doClick);
        AutoForecastWizard wizard = (AutoForecastWizard) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AutoForecastWizard && w.isShowing()).findFirst().orElseThrow();
        DialogAnswers refused = DialogAnswers.start("ok");
        SwingUtilities.invokeLater(() -> {
            find(wizard, JTextField.class).get(0).setText("Today");
            wizard.advance();
        });
        assertTrue(refused.finish());
        SwingUtilities.invokeAndWait(wizard::dispose);
        assertEquals("mine", ModelRegistry.getDataStore().getGrid("Today", GridType.PRECIPITATION).getDescription());
        Hms.hmsEngine().setProject(null);
    }

    /** Runs the action on the event thread when the wizard's progress bar reaches the percentage. */
    private static void atProgress(AutoForecastWizard wizard, int percent, Runnable action) {
        JProgressBar bar = find(wizard, JProgressBar.class).get(0);
        bar.addChangeListener(e -> {
            if (bar.getValue() == percent) {
                try {
                    SwingUtilities.invokeAndWait(action);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
    }

    /** A dataset over 33-37 N, 97-93 W by 0.25 degrees, hourly from 1 Jan 2020 00:00, its precipitation at that value. */
    private static GridFile dataset(int count, String precipitation, String precipitationUnits, float value, String temperature) {
        GridFile file = new GridFile();
        file.time = new double[count];
        file.lat = new double[17];
        file.lon = new double[17];
        for (int i = 0; i < count; i++) {
            file.time[i] = 438288 + i;
        }
        for (int i = 0; i < 17; i++) {
            file.lat[i] = 33.0 + 0.25 * i;
            file.lon[i] = -97.0 + 0.25 * i;
        }
        float[][][] p = new float[count][17][17];
        float[][][] t = new float[count][17][17];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 17; j++) {
                Arrays.fill(p[i][j], value);
                Arrays.fill(t[i][j], 280.0f);
            }
        }
        file.variables.put(precipitation, p);
        file.units.put(precipitation, precipitationUnits);
        file.variables.put(temperature, t);
        file.units.put(temperature, "K");
        return file;
    }

    /** The main window's message list. */
    private static JTextArea messages() {
        return find(Hms.hmsFrame().getContentPane(), JTextArea.class).get(0);
    }

    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            JMenuItem found = e instanceof JMenuItem it && text.equals(it.getText()) ? it : item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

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
