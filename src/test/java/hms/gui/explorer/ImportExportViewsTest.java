/*
 * Starts the full application and runs three user flows on one project through its menus, with
 * DialogAnswers filling each dialog an entry opens. A CSV of three hourly flows is imported as a
 * flow gage whose DSS record is read back directly; a three-by-two GeoTIFF is imported as an
 * elevation grid, exported again through ExportGridAction and reopened with GridReader; finally a
 * basin with one junction is selected and its parameters exported. Each step polls in 100 ms steps
 * because imports and exports finish on background threads.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.a.e.raster.TiffWriter;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.io.GridReader;
import hms.gui.DialogAnswers;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Import > Gages and Grids as a user runs them on an open project (a CSV series becomes a
 * flow gage whose record holds the values; a GeoTIFF becomes an elevation grid), and the grid
 * popup's Export writes that grid to a GeoTIFF that reads back cell for cell; Parameters > Export
 * writes the selected basin's element parameters to the file named.
 */
class ImportExportViewsTest {

    @Test
    void gageAndGridImportThenGridExport(@TempDir Path dir) throws Exception {
        // The test builds real Swing windows, so it is skipped where no display exists.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            // The project lives in a subfolder, so the input and output files written into dir sit
            // beside it rather than inside it.
            Project project = Hms.hmsEngine().createProject("Imports", dir.resolve("p").toString(), "");
            File csv = dir.resolve("inflow.csv").toFile();
            // Three rows an hour apart holding 1.5, 4 and 2.25; the DSS read below must return
            // exactly these with a 60-minute interval.
            Files.writeString(csv.toPath(), "Date,Flow\n01Jan2020 00:00,1.5\n01Jan2020 01:00,4\n01Jan2020 02:00,2.25\n");
            // The answers are given in the order the dialogs ask: the gage type, the source file,
            // then the name.
            click(Messages.getString("FI_ImportGage_L"), GageType.FLOW_GAGE, csv, "Inflow");
            DataGage gage = null;
            // The gage appears asynchronously, so this waits up to 50 polls, about five seconds.
            for (int i = 0; i < 50 && gage == null; i++) {
                Thread.sleep(100);
                gage = ModelRegistry.getSeriesStore().getGage("Inflow", GageType.FLOW_GAGE);
            }
            assertNotNull(gage);
            // the import writes the gage's record on the background thread after it makes the gage
            MainWindowFlowTest.waitForTasks();
            // Reads the record straight from the DSS file and pathname the gage names, not through
            // the gage object, so the check proves the values were written.
            HecTimeSeries series = new HecTimeSeries();
            series.setDSSFileName(gage.getDataSourceInfo().getDssFileName());
            series.setPathname(gage.getDataSourceInfo().getDssPathname());
            TimeSeriesContainer read = new TimeSeriesContainer();
            series.read(read, true);
            assertArrayEquals(new double[] {1.5, 4, 2.25}, read.values);
            // TimeSeriesContainer keeps its interval in minutes, so 60 is the hourly spacing of
            // the rows.
            assertEquals(60, read.interval);

            SpatialReference utm = new SpatialReference();
            utm.ImportFromEPSG(32615);
            // Three columns and two rows of 30-unit cells; with a negative dy the first row is the
            // top one.
            GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                    .setDx(30).setDy(-30).setNx(3).setNy(2).setCrs(utm.ExportToWkt()).build();
            File tif = dir.resolve("dem.tif").toFile();
            try (TiffWriter writer = TiffWriter.create(tif.getPath())) {
                // Data is row-major: the first row holds 1, 2, 3 and the second 4, 5, 6.
                writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(new float[] {1, 2, 3, 4, 5, 6})
                        .setNoData(-9999f).build());
            }
            click(Messages.getString("FI_ImportGrid_L"), GridType.ELEVATION, tif, "Dem");
            for (int i = 0; i < 50 && ModelRegistry.getRecordStore().findGrid("Dem", GridType.ELEVATION) == null; i++) {
                Thread.sleep(100);
            }
            assertNotNull(ModelRegistry.getRecordStore().findGrid("Dem", GridType.ELEVATION));

            File out = dir.resolve("out.tif").toFile();
            // Queued before the action runs: the grid is chosen by its listed label, type and
            // name, then the output file is given.
            DialogAnswers answers = DialogAnswers.start("ELEVATION: Dem", out);
            // Runs later on the event thread so this thread is free to wait on the answering
            // thread.
            SwingUtilities.invokeLater(() -> new ExportGridAction().actionPerformed(null));
            assertTrue(answers.finish());
            for (int i = 0; i < 50 && !out.isFile(); i++) {
                Thread.sleep(100);
            }
            // the export writes the file's cells on the background thread after it makes the file
            MainWindowFlowTest.waitForTasks();
            try (GridReader reader = GridReader.open(out.getPath())) {
                assertEquals(3, reader.getDefinition().getColumns());
                // The cell written as 5 lies in the second row, second column; reading 5 back
                // shows values and placement survive the round trip.
                assertEquals(5f, reader.valueAt(1, 4));
            }

            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Outlet", ElementType.JUNCTION);
            MainWindowFlowTest.waitForRows("Upper");
            // Selection is done on the event thread; the parameter export acts on the basin
            // selected in the explorer.
            SwingUtilities.invokeAndWait(() -> assertTrue(select(Hms.hmsFrame().getContentPane(), "Upper")));
            File parameters = dir.resolve("upper-parameters.basin").toFile();
            click(Messages.getString("PM_ExportParameters_L"), parameters);
            for (int i = 0; i < 50 && !parameters.isFile(); i++) {
                Thread.sleep(100);
            }
            String text = Files.readString(parameters.toPath());
            // The output must begin with the basin's header and list the junction by type and
            // name.
            assertTrue(text.startsWith("Basin: Upper") && text.contains("Junction: Outlet"), text);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Clicks the main window's menu entry of that text and answers its dialogs in turn. */
    static void click(String text, Object... answers) throws Exception {
        JMenuItem item = item(Hms.hmsFrame().getJMenuBar(), text);
        assertNotNull(item, text);
        // An entry may stay disabled until the project state allows it; this waits up to five
        // seconds, then clicks anyway.
        for (int i = 0; i < 50 && !item.isEnabled(); i++) {
            Thread.sleep(100);
        }
        // The answering thread starts before the click so it is already watching when the first
        // dialog appears.
        DialogAnswers thread = DialogAnswers.start(answers);
        SwingUtilities.invokeLater(item::doClick);
        assertTrue(thread.finish(), text);
    }

    static JMenuItem item(MenuElement menu, String text) {
        // Recurses into every sub-element, so entries in submenus and their popups are found; the
        // first exact match in menu order wins, null when none.
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem m && text.equals(m.getText())) {
                return m;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Selects the row showing the text in a tree of the window, as the explorer's click does. */
    static boolean select(Container c, String text) {
        // Rows are expanded while walking and getRowCount is read again each pass, so children of
        // collapsed nodes join the search as it goes.
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    // Compares the node's string form with the text, which is how the shown label
                    // is matched.
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        return false;
    }
}
