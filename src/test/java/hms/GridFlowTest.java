package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.popup;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.grid.io.GridReader;
import hms.gui.DialogAnswers;
import hms.gui.GridValidationDialog;
import hms.gui.NewGridDataDialog;
import hms.gui.explorer.ExplorerPane;
import hms.model.Project;
import hms.model.data.DataEntry;
import hms.model.data.GridEntryType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A grid's editor and popup in the explorer: the store file and record applied, and validation. */
class GridFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** The store file and record typed in the grid's editor are the grid's after Apply, through a save and reopen. */
    @Test
    void gridEditorAppliesStoreFileAndRecord(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Grids", dir.toString(), "");
        String store = dir.resolve("radar.dss").toString();
        String record = "/SHG/BASIN/PRECIPITATION/01JAN2020:0000/01JAN2020:0100/RADAR/";
        rainNamesInItsEditor("Rain", store, record);
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        GridRecord reopened = (GridRecord) ModelRegistry.getDataStore().findGrid("Rain", GridType.PRECIPITATION);
        assertEquals(store, reopened.getFileName());
        assertEquals(record, reopened.getDssPathname());
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * File > Rename Project (P to Q) of a project whose grid "Rain" names the project's own store
     * P.dss in its editor: reopened, the grid reads Q.dss, its cells 1, 2, 2, 3 read back (it still
     * named P.dss, deleted by the rename: ERROR 15108 and the data source manager).
     */
    @Test
    void renamedProjectsGridReadsTheRenamedStore(@TempDir Path dir) throws Exception {
        rainIn("Rain", Hms.hmsEngine().createProject("P", dir.toString(), "").projectDSSFileName());
        DialogAnswers.start("Q");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "RenameProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "Q".equals(Hms.hmsEngine().project().getName()));
        MainWindowFlowTest.waitForTasks();
        assertEquals(dir.resolve("Q.dss") + " [1.0, 2.0, 2.0, 3.0]", rainReopened(dir.resolve("Q.hms"), "Rain"));
    }

    /**
     * File > Save As (P in a to Q in b) of a project whose grid "Rain" names the project's own
     * store a/P.dss and grid "Radar" a file of its folder, a/radar.dss: the copy reopened, "Rain"
     * reads the copy's store b/Q.dss and "Radar" the copied b/radar.dss, cells 1, 2, 2, 3 (they
     * named the original's a/P.dss and a/radar.dss, and wrote there).
     */
    @Test
    void savedAsProjectsGridReadsTheCopysStore(@TempDir Path dir) throws Exception {
        rainIn("Rain", Hms.hmsEngine().createProject("P", dir.resolve("a").toString(), "").projectDSSFileName());
        rainIn("Radar", dir.resolve("a").resolve("radar.dss").toString());
        DialogAnswers answers = DialogAnswers.start("Q", dir.resolve("b").toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAsAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsEngine().project() != null && "Q".equals(Hms.hmsEngine().project().getName()));
        MainWindowFlowTest.waitForTasks();
        assertEquals(dir.resolve("b").resolve("Q.dss") + " [1.0, 2.0, 2.0, 3.0]", rainReopened(dir.resolve("b").resolve("Q.hms"), "Rain"));
        assertEquals(dir.resolve("b").resolve("radar.dss") + " [1.0, 2.0, 2.0, 3.0]", rainReopened(dir.resolve("b").resolve("Q.hms"), "Radar"));
    }

    /** Grid of the name in the open project, cells 1, 2, 2, 3 in the store, named in its editor; saved. */
    private static void rainIn(String name, String store) throws Exception {
        String record = "/SHG/BASIN/PRECIPITATION/01JAN2020:0000/01JAN2020:0100/RADAR/";
        GriddedData grid = new GriddedData();
        grid.setDSSFileName(store);
        grid.setPathname(record);
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo(0, 40, 2, 2, 1f);
        info.setDataUnits("MM");
        info.setGridTimes(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"));
        grid.storeGriddedData(info, new float[] {1f, 2f, 2f, 3f});
        grid.done();
        rainNamesInItsEditor(name, store, record);
        ResultsReopenFlowTest.save();
    }

    /** The store that the grid of the name names, and its cells, once the project file is opened anew. */
    private static String rainReopened(Path projectFile, String name) throws Exception {
        Hms.hmsEngine().openProject(projectFile.toFile(), new HashMap<>());
        GridRecord reopened = (GridRecord) ModelRegistry.getDataStore().findGrid(name, GridType.PRECIPITATION);
        float[] cells = new float[4];
        try (GridReader reader = GridReader.open(reopened.getFileName(), reopened.getDssPathname())) {
            for (int i = 0; i < 4; i++) {
                cells[i] = reader.valueAt(1, i);
            }
        }
        return reopened.getFileName() + " " + Arrays.toString(cells);
    }

    /** Grid of the name made in the open project, the store file and record typed in its editor and applied. */
    private static void rainNamesInItsEditor(String name, String store, String record) throws Exception {
        ModelRegistry.getDataStore().putGrid(new DataEntry(name, "", GridType.PRECIPITATION, ModelRegistry.getDataStore()));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains(name));
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        SwingUtilities.invokeAndWait(() -> select(pane, name));
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0);
        Container editor = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(editor, JTextField.class, 1)).setText(store);
            ((JTextField) find(editor, JTextField.class, 2)).setText(record);
            for (int i = 0; find(editor, JButton.class, i) instanceof JButton b; i++) {
                if (b.getText().equals(Messages.getString("Global_Apply"))) {
                    b.doClick();
                }
            }
        });
    }

    /** A wind speed grid copied from its popup keeps its reference height, 2.00 M, through a save and reopen. */
    @Test
    void gridCopiedFromItsPopupKeepsItsReferenceHeight(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Heights", dir.toString(), "");
        DataEntry breeze = new DataEntry("Breeze", "", GridType.WIND_SPEED, ModelRegistry.getDataStore());
        // as the grid file's "Reference Height: 2.00" line sets it
        breeze.setReferenceHeight(new HecDouble(2.0));
        ModelRegistry.getDataStore().putGrid(breeze);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Breeze"));
        MainWindowFlowTest.fill("Gust");
        popup(components, "Breeze", "PE1_Popup_Grid_Copy");
        waitFor(() -> rows(components).contains("Gust"));
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        GridRecord copy = (GridRecord) ModelRegistry.getDataStore().findGrid("Gust", GridType.WIND_SPEED);
        assertEquals(2.0, copy.getReferenceHeight().value(), 1e-9);
        MainWindowFlowTest.waitForTasks();
    }

    /** A wind speed grid copied from its popup onto the name of another (Breeze onto Gust) makes no grid: the two are all there is. */
    @Test
    void gridCopyOntoATakenNameIsRefused(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Taken", dir.toString(), "");
        for (String name : new String[] {"Breeze", "Gust"}) {
            ModelRegistry.getDataStore().putGrid(new DataEntry(name, "", GridType.WIND_SPEED, ModelRegistry.getDataStore()));
        }
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Gust"));
        MainWindowFlowTest.fill("Gust");
        popup(components, "Breeze", "PE1_Popup_Grid_Copy");
        MainWindowFlowTest.waitForTasks();
        assertEquals(List.of("Breeze", "Gust"), ModelRegistry.getDataStore().getItems(GridType.WIND_SPEED).stream().map(DataItem::getName3).sorted().toList());
    }

    /** Components > Create Grid Data opens the new grid dialog; OK makes the grid named there, listed in the explorer. */
    @Test
    void createGridDataOpensTheNewGridDialog(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("NewGrid", dir.toString(), "");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "CreateGridDataAction")::doClick);
        NewGridDataDialog[] shown = new NewGridDataDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                shown[0] = w instanceof NewGridDataDialog d && d.isShowing() ? d : shown[0];
            }
            return shown[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(shown[0].getContentPane(), JTextField.class, 0)).setText("Radar");
            MainWindowFlowTest.findButton(shown[0].getContentPane(), Messages.get("NewGridData_OK")).doClick();
        });
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Radar"));
        assertTrue(ModelRegistry.getDataStore().findGrid("Radar", GridType.PRECIPITATION) != null);
    }

    /**
     * File > Import > Grids offers the kinds the new grid dialog offers, 32 of GridType's 36: not
     * Evapotranspiration or Unknown, which the store has no place for (the import threw and made no
     * grid), nor Porosity or Saturation, which the explorer does not list.
     */
    @Test
    void importGridsOffersTheNewGridDialogsKinds(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Kinds", dir.toString(), "");
        JMenuItem item = actionItem(Hms.hmsFrame().getJMenuBar(), "ImportGridAction");
        waitFor(item::isEnabled);
        SwingUtilities.invokeLater(item::doClick);
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                pane[0] = w instanceof JDialog d && d.isShowing()
                        && find(d.getContentPane(), JOptionPane.class, 0) instanceof JOptionPane p ? p : pane[0];
            }
            return pane[0] != null;
        });
        List<Object> kinds = List.of(pane[0].getSelectionValues());
        MainWindowFlowTest.answer(JOptionPane.CANCEL_OPTION);
        waitFor(() -> !pane[0].isShowing());
        assertEquals(32, kinds.size());
        assertFalse(kinds.contains(GridType.EVAPOTRANSPIRATION) || kinds.contains(GridType.UNKNOWN)
                || kinds.contains(GridType.POROSITY) || kinds.contains(GridType.SATURATION), kinds.toString());
        MainWindowFlowTest.waitForTasks();
    }

    /** An ASCII file chosen as the grid's data source in its editor: the editor shows the grid again, with its file. */
    @Test
    void editorFollowsTheDataSourceChosen(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Source", dir.toString(), "");
        Path file = Files.writeString(dir.resolve("dem.asc"), "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 10\n1\n");
        ModelRegistry.getDataStore().putGrid(new DataEntry("Dem", "", GridType.ELEVATION, ModelRegistry.getDataStore()));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Dem"));
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        SwingUtilities.invokeAndWait(() -> select(pane, "Dem"));
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0);
        Container editor = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        DialogAnswers answers = DialogAnswers.start(file.toFile());
        // the entry type's second choice, ASCII, asks for its file
        SwingUtilities.invokeLater(() -> ((JComboBox<?>) find(editor, JComboBox.class, 0)).setSelectedIndex(1));
        assertTrue(answers.finish());
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0
                && ((Container) pane.getBottomComponent()).getComponent(0) != editor);
        Container shown = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        assertEquals(file.toString(), ((JTextField) find(shown, JTextField.class, 1)).getText());
    }

    /**
     * Validate on an ASCII grid's popup shows the check's result: a grid with a .prj beside its
     * file is valid; one with no coordinate system is not, with the run's own refusal (ERROR 23416).
     */
    @Test
    void asciiGridIsValidatedFromItsPopup(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Check", dir.toString(), "");
        for (String name : new String[] {"Dem", "Bare"}) {
            Path file = dir.resolve(name + ".asc");
            Files.writeString(file, "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 40\ncellsize 1\nNODATA_value -9999\n1 2\n3 4\n");
            DataEntry grid = new DataEntry(name, "", GridType.ELEVATION, ModelRegistry.getDataStore());
            ModelRegistry.getDataStore().putGrid(grid);
            // as the grid editor's data-source choice does
            ModelRegistry.getRecordStore().putDerivedGrid(grid, GridEntryType.ASCII, file.toString());
        }
        Files.writeString(dir.resolve("Dem.prj"), "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
                + "6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Bare"));
        String messages = validate(components, "Dem");
        assertTrue(messages.endsWith("Grid Dem is valid."), messages);
        String bare = validate(components, "Bare");
        assertTrue(bare.contains(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 23416, new Object[] {"Bare"})), bare);
        assertTrue(bare.endsWith("Grid Bare is not valid."), bare);
    }

    /** Validate from the grid's popup: the validation dialog's messages once the check ended. */
    static String validate(JTree components, String name) throws Exception {
        popup(components, name, "PE1_Popup_Grid_Validate");
        GridValidationDialog[] shown = new GridValidationDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof GridValidationDialog d && d.isShowing()) {
                    shown[0] = d;
                }
            }
            return shown[0] != null && shown[0].getMessages().endsWith("valid.");
        });
        String messages = shown[0].getMessages();
        SwingUtilities.invokeAndWait(shown[0]::dispose);
        return messages;
    }

    /**
     * Export on the popup of an ASCII grid whose file has no NODATA_value line: the GeoTIFF written
     * holds its cells 1, 2, 3, 4 (the export stopped on the missing no-data value and wrote nothing).
     */
    @Test
    void gridIsExportedFromItsPopup(@TempDir Path dir) throws Exception {
        assertEquals("[1.0, 2.0, 3.0, 4.0]", exported(dir, "1 2\n3 4\n", "Dem.tif", "Dem.tif"));
    }

    /** Export to a name ending in ".TIF", which the GeoTIFF writer does not take: "Dem.TIF.tif" holds the cells 5, 6, 7, 8 (nothing was written). */
    @Test
    void gridIsExportedToAnUpperCaseName(@TempDir Path dir) throws Exception {
        assertEquals("[5.0, 6.0, 7.0, 8.0]", exported(dir, "5 6\n7 8\n", "Dem.TIF", "Dem.TIF.tif"));
    }

    /**
     * A 2 x 2 ASCII grid of those rows (no NODATA_value line) exported from the popup of its grid
     * "Dem" to the name given; the cells of the file written, read back in order.
     */
    private static String exported(Path dir, String rows, String name, String written) throws Exception {
        Hms.hmsEngine().createProject("Export", dir.toString(), "");
        Path file = Files.writeString(dir.resolve("dem.asc"), "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 10\n" + rows);
        DataEntry grid = new DataEntry("Dem", "", GridType.ELEVATION, ModelRegistry.getDataStore());
        ModelRegistry.getDataStore().putGrid(grid);
        // as the grid editor's data-source choice does
        ModelRegistry.getRecordStore().putDerivedGrid(grid, GridEntryType.ASCII, file.toString());
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Dem"));
        DialogAnswers answers = DialogAnswers.start("ELEVATION: Dem", dir.resolve(name).toFile());
        popup(components, "Dem", Messages.getString("PE1_Popup_Grid_Export"));
        assertTrue(answers.finish());
        MainWindowFlowTest.waitForTasks();
        float[] cells = new float[4];
        try (GridReader reader = GridReader.open(dir.resolve(written).toString())) {
            for (int i = 0; i < 4; i++) {
                cells[i] = reader.valueAt(1, i);
            }
        }
        return Arrays.toString(cells);
    }
}
