/*
 * Drives the running main window through File > Open of projects whose gage, file grid or paired
 * data read store files that do not exist. Each test then waits for the data-source manager, types
 * a new path into the third column of the element's row and clicks Apply. It checks that the
 * element reads the new path, or that the saved project text keeps it. The application is started
 * once for the class. Each test builds its own project in a JUnit temp directory with the shared
 * engine, saves it and opens it again through the menu, answering the file chooser with
 * DialogAnswers. Component lookups come from MainWindowFlowTest, and the manager window is found
 * by its title through manager().
 */
package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hms.copy.ProjectSaveTask;
import hms.gui.DialogAnswers;
import hms.model.Project;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridEntryType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValueData;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data-source manager from the main window: File > Open of a project whose gage reads a
 * missing store file shows the manager with that file (ProjectOpener); the path typed in its
 * row and applied repoints the gage, and the project file keeps it.
 */
class DataSourceManagerFlowTest {

    @BeforeAll
    static void start() throws Exception {
        // Hms.main opens real frames, so without a display the whole class is skipped rather than
        // failing.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Later menu lookups go through Hms.hmsFrame(), so nothing runs until the main frame is
        // actually showing.
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        // Each window, the main frame included, is disposed on the event thread so none outlives
        // this class.
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    @Test
    void openListsTheMissingFileAndRepointsIt(@TempDir Path dir) throws Exception {
        // The project lives in the temp directory, so its store, project and .gage files are all
        // under dir.
        Project project = Hms.hmsEngine().createProject("Sources", dir.toString(), "");
        DataGage gage = ModelRegistry.getGageManager().addGage("Rain", "", GageType.FLOW_GAGE);
        // The gage interval of 60 matches series.interval below, and the series is written through
        // the gage's active variant. This creates the project's store file, as the assertion after
        // it checks.
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        // Three hourly values starting at 01:00, so the value at 02:00 is 2, which is what the
        // read at the end expects.
        series.values = new double[] {1, 2, 3};
        series.numberValues = 3;
        series.startTime = new HecTime("01Jan2020", "0100").value();
        series.interval = 60;
        series.units = "M3/S";
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        // The project's own store path is used twice: as the file holding the series and as the
        // path typed into the manager later.
        String store = project.projectDSSFileName();
        assertTrue(new File(store).isFile());
        // The "moved" folder is never created, so this path cannot exist when the project is
        // opened.
        String gone = dir.resolve("moved").resolve("rain.dss").toString();
        // read from a store file outside the project's
        gage.setSourceType(GridEntryType.EXTERNAL_DSS);
        gage.setDssFileName(gone, false, false);
        // The project is saved with the external source before reopening; the assertion expects
        // call() to return 0.
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Sources", "Sources").call());
        String projectFile = project.projectFileName();

        // File > Open of the project
        DialogAnswers answers = DialogAnswers.start(new File(projectFile));
        // The click is queued with invokeLater because the chooser it opens waits on the event
        // thread. invokeAndWait would block the test thread that has to answer it.
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        // A one-slot array lets the polling lambda keep the frame it found; waitFor repeats
        // manager() until it returns a window.
        Frame[] shown = new Frame[1];
        MainWindowFlowTest.waitFor(() -> (shown[0] = manager()) != null);
        assertNotNull(shown[0], "the data-source manager shows");
        try {
            // The manager's first table: the assertions read column 0 as the element name and
            // column 2 as its path.
            JTable table = (JTable) MainWindowFlowTest.find(shown[0], JTable.class, 0);
            // A value of -1 means no row was found. It is set inside the event-thread lambda
            // because a local cannot be assigned there.
            int[] row = {-1};
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    if ("Rain".equals(table.getValueAt(r, 0))) {
                        row[0] = r;
                        assertEquals(gone, table.getValueAt(r, 2).toString());
                    }
                }
            });
            assertTrue(row[0] >= 0, "the gage of the missing file is listed");
            // editCellAt starts the path cell's editor, and setText fills its text field.
            // stopCellEditing commits the text to the table model, without which Apply would still
            // see the missing path.
            SwingUtilities.invokeAndWait(() -> {
                table.editCellAt(row[0], 2);
                ((JTextField) MainWindowFlowTest.find((Container) table.getEditorComponent(), JTextField.class, 0)).setText(store);
                table.getCellEditor().stopCellEditing();
                MainWindowFlowTest.findButton(shown[0], Messages.getString("Global_Apply")).doClick();
            });
            // The gage is looked up again by name and type. Both paths go through File.getPath so
            // separators are compared in one form.
            DataGage reopened = ModelRegistry.getGageManager().getGage("Rain", GageType.FLOW_GAGE);
            assertEquals(new File(store).getPath(), new File(reopened.getSourceDssName()).getPath());
            // the gage reads the store it now names: 2 at 02:00
            doubleContainer value = new doubleContainer();
            // Reading from 01:00 to 02:00 is expected to return 1 and leave 2.0, the series'
            // second value, in value. This shows the gage now reads the project's store.
            assertEquals(1, reopened.getAccumulatedValue(new HecTime("01Jan2020", "0100").getLocalDateTime(),
                    new HecTime("01Jan2020", "0200").getLocalDateTime(), 2, 0, value));
            assertEquals(2.0, value.value, 1e-9);
            // Sources.gage sits beside the project file; finding the store path in it shows the
            // repointing was saved, not only applied in memory.
            String gageFile = Files.readString(Path.of(projectFile).resolveSibling("Sources.gage"));
            assertTrue(gageFile.contains(store), gageFile);
        } finally {
            // The manager is disposed in finally, so a failed assertion leaves no window to be
            // mistaken for the manager in the next test.
            SwingUtilities.invokeAndWait(shown[0]::dispose);
        }
    }

    /**
     * File > Open of a project whose file grid and stored paired data read missing files lists
     * both in the manager the first time it shows; the grid's path applied is kept in the project.
     */
    @Test
    void listsFileGridsAndPairedData(@TempDir Path dir) throws Exception {
        // The grid's source names gone.asc, which is never written, and the paired data below
        // names gone.dss. Both are missing when the project is opened.
        Hms.hmsEngine().createProject("Grids", dir.toString(), "");
        ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName("Dem")
                .setType(GridType.values()[0])
                .setDataSource(new ChangeNotifier(dir.resolve("gone.asc").toString())).build());
        // The first paired-data kind whose class is ParameterValueData is used; orElseThrow fails
        // the test if no kind has it.
        PairedDataType kind = Arrays.stream(PairedDataType.values())
                .filter(t -> t.getPairedDataClass() == ParameterValueData.class).findFirst().orElseThrow();
        ModelRegistry.getPointStore().createData("Values", "", kind)
                .indexOfPart(dir.resolve("gone.dss").toString(), false, "//VALUES/PARAMETER///TABLE/", false);
        // Saving through the menu writes Grids.hms and the component files that the Open below
        // reads.
        SwingUtilities.invokeAndWait(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        // A one-cell ASCII grid written only after the save, so the grid still reads a missing
        // file when opened; its path is the one applied below.
        Path asc = Files.writeString(dir.resolve("dem.asc"), "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\n5\n");
        DialogAnswers answers = DialogAnswers.start(dir.resolve("Grids.hms").toFile());
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        Frame[] shown = new Frame[1];
        MainWindowFlowTest.waitFor(() -> (shown[0] = manager()) != null);
        try {
            JTable table = (JTable) MainWindowFlowTest.find(shown[0], JTable.class, 0);
            // Each row's name maps to its index; if two rows share a name, the later one is kept.
            Map<String, Integer> rows = new HashMap<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    rows.put(String.valueOf(table.getValueAt(r, 0)), r);
                }
            });
            assertTrue(rows.keySet().containsAll(List.of("Dem", "Values")), rows.toString());
            SwingUtilities.invokeAndWait(() -> {
                table.editCellAt(rows.get("Dem"), 2);
                ((JTextField) MainWindowFlowTest.find((Container) table.getEditorComponent(), JTextField.class, 0)).setText(asc.toString());
                table.getCellEditor().stopCellEditing();
                MainWindowFlowTest.findButton(shown[0], Messages.getString("Global_Apply")).doClick();
            });
            // Grids.grid must name the applied file on its "File Name: " line, so the new path
            // survives in the project files.
            assertTrue(Files.readString(dir.resolve("Grids.grid")).contains("File Name: " + asc), Files.readString(dir.resolve("Grids.grid")));
        } finally {
            SwingUtilities.invokeAndWait(shown[0]::dispose);
        }
    }

    /**
     * A storage-outflow table read from a missing store file, shown in its editor after File >
     * Open, then pointed by the manager at the store holding it (0, 10 and 5, 20): the table
     * gives those rows.
     */
    @Test
    void tableShownThenRepointedReadsTheNewStore(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Tables", dir.toString(), "");
        // One record path serves both the table's index into the missing file and the record
        // written to pond.dss, so the new store holds exactly what the table asks for.
        String record = "//POND/STOR-FLOW///TABLE/";
        ModelRegistry.getPairedDataManager().createTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE)
                .indexOfPart(dir.resolve("gone.dss").toString(), false, record, false);
        SwingUtilities.invokeAndWait(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        HecPairedData data = new HecPairedData();
        data.setDSSFileName(dir.resolve("pond.dss").toString());
        PairedDataContainer table = new PairedDataContainer();
        table.fullName = record;
        // One curve of two ordinates: x 0 and 5 with y 10 and 20, the rows the table should give
        // after repointing.
        table.xOrdinates = new double[] {0, 5};
        table.yOrdinates = new double[][] {{10, 20}};
        table.numberOrdinates = 2;
        table.numberCurves = 1;
        data.write(table);
        data.done();
        DialogAnswers answers = DialogAnswers.start(dir.resolve("Tables.hms").toFile());
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        Frame[] shown = new Frame[1];
        MainWindowFlowTest.waitFor(() -> (shown[0] = manager()) != null);
        try {
            // Pond's editor is opened while its file is still missing, so the check covers a table
            // already shown before the path changes.
            ComponentEditorsFlowTest.edit("Pond");
            JTable rows = (JTable) MainWindowFlowTest.find(shown[0], JTable.class, 0);
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < rows.getRowCount(); r++) {
                    // The row is matched by containment rather than equality, and every matching
                    // row gets the new path before a single Apply.
                    if (String.valueOf(rows.getValueAt(r, 0)).contains("Pond")) {
                        rows.editCellAt(r, 2);
                        ((JTextField) MainWindowFlowTest.find((Container) rows.getEditorComponent(), JTextField.class, 0))
                                .setText(dir.resolve("pond.dss").toString());
                        rows.getCellEditor().stopCellEditing();
                    }
                }
                MainWindowFlowTest.findButton(shown[0], Messages.getString("Global_Apply")).doClick();
            });
            HecDoubleArray x = new HecDoubleArray();
            HecDoubleArray y = new HecDoubleArray();
            // getValues is expected to report 2 ordinates; the second y, y.value(1), must be 20
            // from the new store.
            assertEquals(2, ModelRegistry.getPairedDataManager().getTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE).getValues(x, y));
            assertEquals(20.0, y.value(1), 1e-9);
        } finally {
            SwingUtilities.invokeAndWait(shown[0]::dispose);
        }
    }

    /**
     * A file grid validated from its popup after File > Open (its ASCII file has a .prj: valid),
     * then pointed by the manager at a file with none: validated again, it is not valid (ERROR 23416).
     */
    @Test
    void gridValidatedThenRepointedChecksTheNewFile(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Checks", dir.toString(), "");
        // Both grid files get the same one-cell content, so the only difference between them is
        // the .prj beside dem.asc.
        String cells = "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 40\ncellsize 1\n5\n";
        Path dem = Files.writeString(dir.resolve("dem.asc"), cells);
        Path bare = Files.writeString(dir.resolve("bare.asc"), cells);
        Files.writeString(dir.resolve("dem.prj"), "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
                + "6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]");
        ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName("Dem").setType(GridType.ELEVATION)
                .setDataSource(new ChangeNotifier(dem.toString())).build());
        // This paired data reads a missing file, so the manager shows up on Open, while the Dem
        // grid itself is present and valid.
        PairedDataType kind = Arrays.stream(PairedDataType.values())
                .filter(t -> t.getPairedDataClass() == ParameterValueData.class).findFirst().orElseThrow();
        ModelRegistry.getPointStore().createData("Values", "", kind)
                .indexOfPart(dir.resolve("gone.dss").toString(), false, "//VALUES/PARAMETER///TABLE/", false);
        SwingUtilities.invokeAndWait(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        DialogAnswers answers = DialogAnswers.start(dir.resolve("Checks.hms").toFile());
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        Frame[] shown = new Frame[1];
        MainWindowFlowTest.waitFor(() -> (shown[0] = manager()) != null);
        try {
            // The component tree of the main window; validation runs from the grid's popup there
            // once its Dem row appears.
            JTree components = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
            MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(components).contains("Dem"));
            // GridFlowTest.validate returns the message text; its ending tells valid from not
            // valid.
            String before = GridFlowTest.validate(components, "Dem");
            assertTrue(before.endsWith("Grid Dem is valid."), before);
            JTable rows = (JTable) MainWindowFlowTest.find(shown[0], JTable.class, 0);
            // every row, the grid's file being there
            SwingUtilities.invokeAndWait(MainWindowFlowTest.findButton(shown[0], Messages.getString("DataSourceAllButton"))::doClick);
            // The Dem row is searched for only after the All button has run on the event thread,
            // so the table already lists it.
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < rows.getRowCount(); r++) {
                    if ("Dem".equals(rows.getValueAt(r, 0))) {
                        rows.editCellAt(r, 2);
                        ((JTextField) MainWindowFlowTest.find((Container) rows.getEditorComponent(), JTextField.class, 0)).setText(bare.toString());
                        rows.getCellEditor().stopCellEditing();
                    }
                }
                MainWindowFlowTest.findButton(shown[0], Messages.getString("Global_Apply")).doClick();
            });
            // The same popup validation is run after Apply; it now has to check bare.asc, which
            // has no .prj, and report not valid.
            String after = GridFlowTest.validate(components, "Dem");
            assertTrue(after.endsWith("Grid Dem is not valid."), after);
        } finally {
            SwingUtilities.invokeAndWait(shown[0]::dispose);
        }
    }

    /** The data-source manager's window, when showing. */
    private static Frame manager() {
        // The manager is the first showing frame whose title is the DataSourceMissingTitle bundle
        // text. Returning null while none shows makes waitFor keep polling.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && Messages.getString("DataSourceMissingTitle").equals(f.getTitle())) {
                return f;
            }
        }
        return null;
    }
}
