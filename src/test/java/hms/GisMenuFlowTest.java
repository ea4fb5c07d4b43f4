package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import app.reach.SubbasinRecord;
import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.BasinFiles;
import hms.core.GeometryConverter;
import hms.discretization.CellRecord;
import hms.discretization.source.DiscretizationStore;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.gui.basintable.ReachTableModel;
import hms.gui.basintable.SubbasinTableModel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.snow.GriddedSnowRunTest;
import hms.model.met.snow.SnowMethod;
import hms.subbasin.export.SubbasinStatisticsReader;
import hms.terrain.TerrainData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

import tech.units.indriya.AbstractUnit;

/**
 * The GIS menu as a user runs it on a basin selected in the explorer, its map open (View > Map): Identify Streams (its
 * threshold answered with 5 cells of 900 m²) and Delineate Elements (OK) make the basin's
 * elements. The DEM slopes to column 5 and south; the terrain programs run through mpiexec and
 * must be on the PATH (stubs/bin).
 */
public class GisMenuFlowTest {

    @Test
    void identifyStreamsThenDelineateFromTheGisMenu(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = delineated(dir);
            assertFalse(basin.getElements(ElementType.SUBBASIN).isEmpty());
        } finally {
            close();
        }
    }

    /**
     * GIS > Compute > Subbasin Characteristics, answered Continue: the table computes the
     * statistics of the delineated subbasins; Apply saves them, and a value edited and applied
     * again is saved over them.
     */
    @Test
    void subbasinCharacteristicsAreComputedAndSavedAgain(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = delineated(dir);
            run("ComputeSubbasinCharacteristicsAction", Messages.getString("STPM_Characteristics_L"),
                    Messages.getString("STPM_Characteristics_Continue"));
            JTable table = null;
            for (int i = 0; i < 100 && (table == null || table.getRowCount() == 0); i++) {
                Thread.sleep(100);
                table = table();
            }
            JTable rows = table;
            assertTrue(rows.getRowCount() > 0);
            Container frame = (Container) SwingUtilities.getWindowAncestor(rows);
            SwingUtilities.invokeAndWait(() -> click(frame, Messages.getString("Global_Apply")));
            String name = String.valueOf(rows.getModel().getValueAt(0, 0));
            SwingUtilities.invokeAndWait(() -> {
                rows.getModel().setValueAt("0.5", 0, 7);
                click(frame, Messages.getString("Global_Apply"));
            });
            List<?> saved = SubbasinStatisticsReader.builder()
                    .setDatabasePath(BasinFiles.databasePath(basin).toString()).build().read();
            SubbasinRecord record = saved.stream().map(SubbasinRecord.class::cast)
                    .filter(r -> r.getName().equals(name)).findFirst().orElseThrow();
            assertEquals(0.5, record.getFlowStats().convertTo(AbstractUnit.ONE), 1e-9);
        } finally {
            close();
        }
    }

    /**
     * The Subbasin and Reach Characteristics tables open on Hydrologic, so their rows come in the
     * basin's hydrologic order: subbasins have no inflows, so theirs is their creation order
     * (Subbasin-1 ... Subbasin-13); each reach comes after the reaches that flow into it.
     */
    @Test
    void characteristicsTablesListRowsInHydrologicOrder(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = delineated(dir);
            run("ComputeSubbasinCharacteristicsAction", Messages.getString("STPM_Characteristics_L"),
                    Messages.getString("STPM_Characteristics_Continue"));
            assertEquals(order(basin, ElementType.SUBBASIN), names(SubbasinTableModel.class));
            SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "ComputeReachCharacteristicsAction")::doClick);
            assertEquals(order(basin, ElementType.REACH), names(ReachTableModel.class));
        } finally {
            close();
        }
    }

    /**
     * GIS > Compute of a new basin with no terrain, as Parameters > Characteristics, opens no
     * table and throws nothing: Reach Characteristics, then Subbasin Characteristics (Continue).
     */
    @Test
    void characteristicsOfABasinWithNoTerrainOpenNothing(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            opened(dir, "");
            MainWindowFlowTest.waitForTasks();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
            SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "ComputeReachCharacteristicsAction")::doClick);
            MainWindowFlowTest.waitForTasks();
            run("ComputeSubbasinCharacteristicsAction", Messages.getString("STPM_Characteristics_L"),
                    Messages.getString("STPM_Characteristics_Continue"));
            MainWindowFlowTest.waitForTasks();
            assertEquals(List.of(), thrown);
            assertEquals(null, table(ReachTableModel.class));
            assertEquals(null, table());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            close();
        }
    }

    private static List<String> order(Basin basin, ElementType type) {
        return basin.getHydrologicOrder().stream().filter(e -> e.getElementType() == type)
                .map(e -> e.getName()).toList();
    }

    /** Column 0 of the showing table of that model, once it has rows. */
    private static List<String> names(Class<?> model) throws Exception {
        JTable table = null;
        for (int i = 0; i < 100 && (table == null || table.getRowCount() == 0); i++) {
            Thread.sleep(100);
            table = table(model);
        }
        List<String> names = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            names.add(String.valueOf(table.getModel().getValueAt(r, 0)));
        }
        return names;
    }

    /**
     * GIS > Export Elements after Identify Streams and delineation offers the streams and the
     * subbasins, and Finish writes the one chosen to the Shapefile named.
     */
    @ParameterizedTest
    @ValueSource(strings = {"GisExportWiz_ElemType_IdentifyStreams", "GisExportWiz_ElemType_Subbasins"})
    void streamsAreExportedFromTheGisMenu(String type, @TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            delineated(dir);
            String streams = Messages.get(type);
            String shapefile = dir.resolve("streams.shp").toString();
            JMenuItem export = item(Hms.hmsFrame().getJMenuBar(), "ExportElementsAction");
            SwingUtilities.invokeLater(export::doClick);
            JDialog steps = MainWindowFlowTest.dialog(Messages.get("GisExportWiz_TitleStep1"));
            assertNotNull(steps, "the export wizard shows");
            SwingUtilities.invokeAndWait(() -> {
                JComboBox<?> types = find(steps, JComboBox.class);
                types.setSelectedItem(streams);
                assertEquals(streams, types.getSelectedItem());
                click(steps, Messages.get("GisExportWizNext"));
                find(steps, JTextField.class).setText(shapefile);
                click(steps, Messages.get("GisExportWizFinish"));
            });
            DataSource source = ogr.Open(shapefile);
            assertTrue(source.GetLayer(0).GetNextFeature() != null);
            source.delete();
        } finally {
            close();
        }
    }

    /**
     * GIS > Terrain Reconditioning: a ditch down column 2 burned (buffer 1 cell, drop 4, sharp
     * drop 1) is 5 m lower in the sink-filled DEM of the basin's terrain.
     */
    @Test
    void burnedDitchIsLowerInTheFilledDem(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = opened(dir);
            String shapefile = dir.resolve("ditch.shp").toString();
            GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("ditch")
                    .setSrsWkt(basin.getSpatialProperties().getWkt())
                    .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                            .setGeometry(new GeometryFactory().toGeometry(new Envelope(500068, 500082, 4000000, 4000300)))
                            .addAttribute(StringKeyedValue.of("name", "ditch")).build()))
                    .build().write();
            JMenuItem recondition = item(Hms.hmsFrame().getJMenuBar(), "TerrainReconditioningAction");
            MainWindowFlowTest.waitLong(recondition::isEnabled);
            SwingUtilities.invokeLater(recondition::doClick);
            String title = Messages.getString("TerrainReconditionerWizNameBuildTitle");
            MainWindowFlowTest.waitLong(() -> dialog(title) != null);
            JDialog cards = dialog(title);
            assertTrue(cards != null, "the wizard shows");
            SwingUtilities.invokeAndWait(() -> click(cards, Messages.getString("TerrainReconditionerWizFinishBuild")));
            SwingUtilities.invokeAndWait(() -> {
                List<Component> fields = new ArrayList<>();
                showing(cards, fields);
                ((JTextField) fields.get(0)).setText(shapefile);
                ((JSpinner) fields.get(1)).setValue(1);
                ((JTextField) fields.get(2)).setText("4");
                ((JTextField) fields.get(3)).setText("1");
            });
            SwingUtilities.invokeLater(() -> click(cards, Messages.getString("TerrainReconditionerWizFinishBurn")));
            String computed = Messages.getString("TerrainReconditionerWizComputeTitle");
            MainWindowFlowTest.waitLong(() -> dialog(computed) != null);
            JDialog done = dialog(computed);
            assertTrue(done != null, "the wizard wrote the reconditioned terrain");
            SwingUtilities.invokeAndWait(done::dispose);
            MainWindowFlowTest.waitLong(() -> !cards.isShowing());
            assertFalse(cards.isShowing(), "the wizard ends with its compute message");

            TerrainData terrain = basin.getTerrainData().getTerrain();
            String projection = basin.getSpatialProperties().getWkt();
            terrain.computeDepressionless(projection);
            try (RasterSource source = RasterSource.open(terrain.getSinkFillPath(projection))) {
                float[] filled = source.toFloatGrid().getBand(1);
                // Row 4, column 2: 100 + 2 * 3 + 5 = 111 before, 106 burned.
                assertEquals(106f, filled[4 * 10 + 2], 1e-3);
                assertEquals(111f, filled[4 * 10 + 8], 1e-3);
            }
        } finally {
            close();
        }
    }

    /**
     * GIS > Georeference Elements in a U.S. customary basin gives a subbasin drawn on its map the
     * area of a 2.5 by 4 KM outline in MI2: 10 / 2.589988110336 = 3.861.
     */
    @Test
    void georeferencedAreaIsInSquareMilesInAUsBasin(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = opened(dir);
            basin.setUnitSystem(1);
            MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().getActiveMapPanel() != null);
            BasinMapFlowTest.tool(2); // the subbasin tool
            BasinMapFlowTest.click(Hms.hmsFrame().getActiveMapPanel(), 100, 100, 1);
            MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-1") != null);
            String shapefile = dir.resolve("outline.shp").toString();
            GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("outline")
                    .setSrsWkt(basin.getSpatialProperties().getWkt())
                    .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                            .setGeometry(new GeometryFactory().toGeometry(new Envelope(500000, 502500, 4000000, 4004000)))
                            .addAttribute(StringKeyedValue.of("name", "Subbasin-1")).build()))
                    .build().write();
            SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "GeoreferenceElementsAction")::doClick);
            BasinMapFlowTest.respond(ElementType.SUBBASIN);
            JFileChooser[] chooser = new JFileChooser[1];
            MainWindowFlowTest.waitFor(() -> (chooser[0] = BasinMapFlowTest.fileChooser()) != null);
            SwingUtilities.invokeAndWait(() -> {
                chooser[0].setSelectedFile(new File(shapefile));
                chooser[0].approveSelection();
            });
            BasinMapFlowTest.respond("name");
            ParamRange area = basin.getElement("Subbasin-1").getArea();
            MainWindowFlowTest.waitLong(area::hasValue);
            assertEquals(10 / 2.589988110336, area.getHecValue().value(), 1e-3);
        } finally {
            close();
        }
    }

    /**
     * GIS > Identify Streams in a U.S. basin takes the threshold in MI2: 0.0045 MI2 is 11,655 m², 12 cells
     * of 900 m² (not 5, as 0.0045 KM2). Column 5 drains 16 cells at row 3 (9 at row 2) and row 9's
     * cell of column 4 15, so 8 cells are streams.
     */
    @Test
    void streamThresholdOfAUsBasinIsInSquareMiles(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = opened(dir);
            basin.setUnitSystem(1);
            MainWindowFlowTest.waitLong(item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction")::isEnabled);
            run("IdStreamsAction", "IdStreams_QuestionTitle", "OK");
            TerrainData terrain = basin.getTerrainData().getTerrain();
            try (RasterSource source = RasterSource.open(terrain.getStreamsPath(basin.getSpatialProperties().getWkt()))) {
                float[] streams = source.toFloatGrid().getBand(1);
                int cells = 0;
                for (float cell : streams) {
                    cells += cell > 0f ? 1 : 0; // a stream cell keeps its drained area, the others none
                }
                assertEquals(8, cells);
            }
        } finally {
            close();
        }
    }

    /**
     * Gridded energy budget in a U.S. basin whose subbasin (0.3861 MI2) is one 1 KM2 cell: the SI
     * met model's storm of 100 MM (3.937 IN) falls as snow at -5 DEG C and stays, so the subbasin's
     * SWE, its cells' mean by area, is that less the little the pack loses to the air, not 2.59 times it.
     */
    @Test
    void griddedEnergyBudgetSweOfAUsBasinIsItsCellsMean(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            opened(dir);
            CellRecord cell = CellRecord.builder().setId("S-1").setColumn(5).setRow(7).setArea(1.0).setElevation(0.5)
                    .setWkb(GeometryConverter.toWkb(new GeometryFactory().toGeometry(new Envelope(500150, 500180, 4000060, 4000090))))
                    .setSpatialRefCode(32615).build();
            DiscretizationStore.builder().setDestination(dir.resolve("cells.sqlite").toString()).setCells(List.of(cell))
                    .setLayerName("discretization").build().write();
            Project first = Hms.hmsEngine().project();
            ResultsReopenFlowTest.save();
            Files.writeString(dir.resolve("B1.basin"), String.join("\n",
                    "Basin: B1", "     Unit System: 1", "     Terrain: Valley", "     Grid Cell File: cells.sqlite", "End:", "",
                    "Subbasin: S-1", "     Area: 0.386102158542", "     Downstream: Outlet", "End:", "",
                    "Junction: Outlet", "End:", ""));
            Project project = Hms.hmsEngine().openProject(new File(first.projectFileName()), new HashMap<>());
            MainWindowFlowTest.waitLong(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project() != first);
            MetModel met = project.createNewMet("Met", "", false).getModel();
            GriddedSnowRunTest.setMethods(met, SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0);
            GriddedSnowRunTest.setSources(met, step -> -5.0, step -> 0.0);
            Run run = ModifiedPulsEditorFlowTest.dayRun(project);
            run.setBasinName("B1");
            MainWindowFlowTest.computeSelected(run);
            double[] swe = ResultsUnitsFlowTest.stored(run, "/SWE/").values;
            assertEquals(100.0 / 25.4, swe[swe.length - 1], 0.02);
        } finally {
            close();
        }
    }

    /** The text fields and spinners showing in the container, in order. */
    static void showing(Container c, List<Component> fields) {
        for (Component k : c.getComponents()) {
            if ((k instanceof JTextField || k instanceof JSpinner) && k.isShowing()) {
                fields.add(k);
            } else if (k instanceof Container inner) {
                showing(inner, fields);
            }
        }
    }

    /**
     * Starts the program on a new project and a DEM of 10 by 10 cells sloping to column 5 and
     * south, selects the basin, opens its map, and runs Identify Streams and Delineate Elements.
     */
    static Basin delineated(Path dir) throws Exception {
        Basin basin = opened(dir);
        JMenuItem streams = item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction");
        for (int i = 0; i < 50 && !streams.isEnabled(); i++) {
            Thread.sleep(100);
        }
        run("IdStreamsAction", "IdStreams_QuestionTitle", "OK");
        run("DelineateElementsAction", "GS_DelineateElements_L", "OK");
        for (int i = 0; i < 100 && basin.getElements(ElementType.SUBBASIN).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return basin;
    }

    /** Starts the program on a new project and the DEM, selects the basin and opens its map. */
    public static Basin opened(Path dir) throws Exception {
        return opened(dir, "Valley");
    }

    /** As above; the basin is tied to the terrain named (none for "") by code. */
    static Basin opened(Path dir, String terrainName) throws Exception {
        float[] dem = new float[100];
        for (int i = 0; i < 100; i++) {
            dem[i] = 100f + 2f * Math.abs(i % 10 - 5) + (9 - i / 10);
        }
        return opened(dir, terrainName, dem);
    }

    /** As above with the DEM's elevations (M), row by row from the north, on 10 by 10 cells of 30 M. */
    public static Basin opened(Path dir, String terrainName, float[] dem) throws Exception {
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        Project project = Hms.hmsEngine().createProject("QaGis", dir.toString(), "");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                .setDx(30).setDy(-30).setNx(10).setNy(10).setCrs(utm.ExportToWkt()).build();
        String input = dir.resolve("dem.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
        }
        TerrainData terrain = ModelRegistry.getDataAccess().createTerrain("Valley");
        terrain.setDirectory(dir.resolve("terrain").toString());
        terrain.setMetric();
        terrain.importTerrain(input, true);
        Basin basin = project.createNewBasin("B1", "", false).acquire();
        if (!terrainName.isEmpty()) {
            basin.getTerrainReference().setName(terrainName);
            basin.getSpatialProperties().setCoordinateSystem(terrain.getTerrainCrs());
        }
        // the explorer shows the new basin's node once it has heard of it
        boolean[] selected = new boolean[1];
        for (int i = 0; i < 600 && !selected[0]; i++) {
            SwingUtilities.invokeAndWait(() -> selected[0] = select(Hms.hmsFrame().getContentPane(), "B1"));
            Thread.sleep(selected[0] ? 0 : 100);
        }

        JMenuItem map = item(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        MainWindowFlowTest.waitLong(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        return basin;
    }

    /** Disposes every window the test left open, the main window among them. */
    public static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The GIS flow tests' setup (GisTerrainFlowTest, GisTerrainFaultsFlowTest): each needs a display and closes the windows it leaves. */
    interface Windows {
        @BeforeEach
        default void display() {
            assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        }

        @AfterEach
        default void closeWindows() throws Exception {
            close();
        }
    }

    static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                return d;
            }
        }
        return null;
    }

    /** The showing table of subbasin characteristics, or null. */
    private static JTable table() {
        return table(SubbasinTableModel.class);
    }

    private static JTable table(Class<?> model) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                JTable t = find(w, JTable.class);
                if (t != null && model.isInstance(t.getModel())) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            if (k instanceof Container inner) {
                T found = find(inner, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton b && text.equals(b.getText())) {
                b.doClick();
                return;
            } else if (k instanceof Container inner) {
                click(inner, text);
            }
        }
    }

    /** Fires the GIS item of that action and answers its dialog of that title: the threshold, then the button. */
    static void run(String action, String title, String button) throws Exception {
        JMenuItem item = item(Hms.hmsFrame().getJMenuBar(), action);
        SwingUtilities.invokeLater(item::doClick);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                    SwingUtilities.invokeAndWait(() -> answer(d, button));
                    // the job the answer starts runs on the background thread
                    MainWindowFlowTest.waitForTasks();
                    return;
                }
            }
        }
    }

    private static void answer(Container c, String button) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent text && text.isEditable()) {
                text.setText("0.0045");
            } else if (k instanceof JButton b && b.getText().endsWith(button)) {
                b.doClick();
                return;
            } else if (k instanceof Container inner) {
                answer(inner, button);
            }
        }
    }

    public static JMenuItem item(MenuElement menu, String action) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && it.getAction() != null
                    && it.getAction().getClass().getSimpleName().equals(action)) {
                return it;
            }
            JMenuItem found = item(e, action);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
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
