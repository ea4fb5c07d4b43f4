package hms;

import static hms.GisMenuFlowTest.click;
import static hms.GisMenuFlowTest.dialog;
import static hms.GisMenuFlowTest.find;
import static hms.GisMenuFlowTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.BasinFiles;
import hms.discretization.GridCell;
import hms.discretization.source.GridSource;
import hms.discretization.source.SubbasinFileQuery;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.gui.basin.discretization.StructuredBasinTableModel;
import hms.gui.basintable.ReachTableModel;
import hms.gui.basintable.SubbasinTableModel;
import hms.gui.filter.NoFilter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.terrain.TerrainData;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The terrain of a basin as a user ties it from the main window: GIS > Coordinate System names the
 * terrain data (and gives the basin its coordinate system); GIS > Process Sinks then fills the
 * terrain's sinks, and the basin file keeps the terrain's name.
 */
class GisTerrainFlowTest implements GisMenuFlowTest.Windows {

    @Test
    void terrainTiedFromTheGisMenuIsProcessedAndKeptInTheBasinFile(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        JMenuItem system = item(Hms.hmsFrame().getJMenuBar(), "CoordinateSystemAction");
        SwingUtilities.invokeLater(system::doClick);
        MainWindowFlowTest.waitFor(() -> dialog(Messages.getString("GS_CoordinateSystem_L")) != null);
        JDialog d = dialog(Messages.getString("GS_CoordinateSystem_L"));
        SwingUtilities.invokeAndWait(() -> {
            find(d, JComboBox.class).setSelectedItem("Valley");
            click(d, UIManager.getString("OptionPane.okButtonText"));
        });
        MainWindowFlowTest.waitFor(() -> !basin.getSpatialProperties().getCoordinateSystem().isEmpty());
        assertEquals("Valley", basin.getTerrainReference().getName());
        TerrainData terrain = basin.getTerrainData().getTerrain();
        assertEquals(terrain.getTerrainCrs(), basin.getSpatialProperties().getCoordinateSystem());

        SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
        Path filled = Path.of(terrain.getSinkFillPath(basin.getSpatialProperties().getWkt()));
        MainWindowFlowTest.waitFor(() -> Files.exists(filled));
        assertTrue(Files.exists(filled));

        Path file = dir.resolve("kept.basin");
        assertEquals(0, basin.write(file.toString()));
        assertEquals("Valley", Basin.open(file.toString(), dir.toString(), null, false, false)
                .getTerrainReference().getName());
    }

    /**
     * A terrain of 100 M elevations on a grid in feet (Texas Central, US survey feet), tied from GIS >
     * Coordinate System to a basin in UTM zone 14: Process Sinks fills the terrain warped to metres,
     * whose elevations are 100 M again (not the feet of the imported grid, 328.08).
     */
    @Test
    void terrainInFeetReprojectedToTheBasinsMetresKeepsItsElevations(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        SpatialReference feet = new SpatialReference();
        feet.ImportFromEPSG(2277);
        float[] dem = new float[100];
        Arrays.fill(dem, 100f);
        String input = dir.resolve("plain.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(2296600).setOriginY(9843500)
                    .setDx(100).setDy(-100).setNx(10).setNy(10).setCrs(feet.ExportToWkt()).build())
                    .setBands(1).setData(dem).setNoData(-9999f).build());
        }
        TerrainData plain = ModelRegistry.getDataAccess().createTerrain("Plain");
        plain.setDirectory(dir.resolve("plain").toString());
        plain.setMetric();
        plain.importTerrain(input, true);
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32614);
        SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "CoordinateSystemAction")::doClick);
        MainWindowFlowTest.waitFor(() -> dialog(Messages.getString("GS_CoordinateSystem_L")) != null);
        JDialog d = dialog(Messages.getString("GS_CoordinateSystem_L"));
        SwingUtilities.invokeAndWait(() -> {
            find(d, JComboBox.class).setSelectedItem("Plain");
            find(d, JTextArea.class).setText(utm.ExportToWkt());
            click(d, UIManager.getString("OptionPane.okButtonText"));
        });
        MainWindowFlowTest.waitFor(() -> "Plain".equals(basin.getTerrainReference().getName()));
        SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
        Path filled = Path.of(plain.getSinkFillPath(basin.getSpatialProperties().getWkt()));
        MainWindowFlowTest.waitLong(() -> Files.exists(filled));
        // the fill runs on the background thread: its grid is read once it has ended
        MainWindowFlowTest.waitForTasks();
        try (RasterSource source = RasterSource.open(filled.toString())) {
            FloatRaster raster = source.toFloatGrid();
            float highest = -Float.MAX_VALUE;
            for (float cell : raster.getBand(1)) {
                highest = cell == raster.getNoDataValue() ? highest : Math.max(highest, cell);
            }
            assertEquals(100f, highest, 1e-3);
        }
    }

    /**
     * A DEM in latitude and longitude (10 by 10 cells of 0.0003 DEG, the valley of GisMenuFlowTest)
     * tied to a basin in UTM zone 15: Process Sinks and Identify Streams at 0.0045 KM2 mark the
     * cells that drain 4 or more of the basin's cells.
     */
    @Test
    void geographicTerrainGivesStreamsInTheBasinsSystem(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        TerrainData geo = geographicStreams(dir, basin, utm);
        try (RasterSource source = RasterSource.open(geo.getStreamsPath(basin.getSpatialProperties().getWkt()))) {
            FloatRaster streams = source.toFloatGrid();
            float[] cells = streams.getBand(1);
            double cell = streams.getGrid().getDx() * streams.getGrid().getDx() / 1e6;
            // 0.0045 KM2 is 4.9 of the basin's warped cells (about 30.3 M), 4 whole cells
            assertEquals(4 * cell, IntStream.range(0, cells.length).filter(i -> cells[i] != streams.getNoDataValue())
                    .mapToDouble(i -> cells[i]).min().orElse(0), 1e-6);
        }
    }

    /**
     * The DEM in latitude and longitude above tied to a basin in the terrain's own EPSG:4326: Identify
     * Streams can't count its threshold in degree cells and makes no streams, and its progress
     * dialog closes.
     */
    @Test
    void failedIdentifyStreamsClosesItsProgress(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        SpatialReference wgs = new SpatialReference();
        wgs.ImportFromEPSG(4326);
        TerrainData geo = geographicStreams(dir, basin, wgs);
        assertTrue(!new File(geo.getStreamsPath(basin.getSpatialProperties().getWkt())).exists());
        SwingUtilities.invokeAndWait(() -> assertNull(dialog(Messages.getString("IdStreams_Process_Title") + " [B1]")));
    }

    /**
     * Ties the DEM in latitude and longitude of the tests above to the basin in the coordinate
     * system given (GIS > Coordinate System), then runs Process Sinks and Identify Streams at 0.0045.
     */
    private static TerrainData geographicStreams(Path dir, Basin basin, SpatialReference system) throws Exception {
        SpatialReference wgs = new SpatialReference();
        wgs.ImportFromEPSG(4326);
        float[] dem = new float[100];
        for (int i = 0; i < 100; i++) {
            dem[i] = 100f + 2f * Math.abs(i % 10 - 5) + (9 - i / 10);
        }
        String input = dir.resolve("geo.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(-93).setOriginY(36)
                    .setDx(0.0003).setDy(-0.0003).setNx(10).setNy(10).setCrs(wgs.ExportToWkt()).build())
                    .setBands(1).setData(dem).setNoData(-9999f).build());
        }
        TerrainData geo = ModelRegistry.getDataAccess().createTerrain("Geo");
        geo.setDirectory(dir.resolve("geo").toString());
        geo.setMetric();
        geo.importTerrain(input, true);
        SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "CoordinateSystemAction")::doClick);
        MainWindowFlowTest.waitFor(() -> dialog(Messages.getString("GS_CoordinateSystem_L")) != null);
        JDialog d = dialog(Messages.getString("GS_CoordinateSystem_L"));
        SwingUtilities.invokeAndWait(() -> {
            find(d, JComboBox.class).setSelectedItem("Geo");
            find(d, JTextArea.class).setText(system.ExportToWkt());
            click(d, UIManager.getString("OptionPane.okButtonText"));
        });
        MainWindowFlowTest.waitFor(() -> "Geo".equals(basin.getTerrainReference().getName()));
        SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
        MainWindowFlowTest.waitForTasks();
        GisMenuFlowTest.run("IdStreamsAction", "IdStreams_QuestionTitle", "OK");
        return geo;
    }

    /**
     * GIS > Coordinate System answered OK with text that is no coordinate system: the user is told
     * so, and the basin keeps its coordinate system.
     */
    @Test
    void coordinateSystemThatIsNoProjectionIsRefused(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir);
        String crs = basin.getSpatialProperties().getCoordinateSystem();
        String title = Messages.getString("GS_CoordinateSystem_L");
        SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "CoordinateSystemAction")::doClick);
        MainWindowFlowTest.waitFor(() -> dialog(title) != null);
        SwingUtilities.invokeLater(() -> {
            JDialog d = dialog(title);
            find(d, JTextArea.class).setText("UTM zone 15 north");
            click(d, UIManager.getString("OptionPane.okButtonText"));
        });
        String refused = Messages.getString("GS_CoordinateSystem_Invalid");
        MainWindowFlowTest.waitFor(() -> shows(dialog(title), refused));
        assertTrue(shows(dialog(title), refused));
        assertEquals(crs, basin.getSpatialProperties().getCoordinateSystem());
    }

    /**
     * Delineate Elements run again, after GIS > Insert Break Points put a break point at the head of the
     * valley's stream, replaces the earlier elements: one subbasin more, the same 0.09 km² in all; the
     * explorer shows every element, those whose names the earlier ones had among them.
     */
    @Test
    void secondDelineationReplacesTheElementsAndSplitsAtTheBreakPoint(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        int first = basin.getElements(ElementType.SUBBASIN).size();
        assertEquals(0.09, area(basin), 1e-9);
        SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "InsertBreakPointsAction")::doClick);
        MainWindowFlowTest.waitFor(() -> dialog(Messages.getString("GS_InsertBreakPoints_L")) != null);
        JDialog d = dialog(Messages.getString("GS_InsertBreakPoints_L"));
        SwingUtilities.invokeAndWait(() -> {
            List<Component> fields = new ArrayList<>();
            GisMenuFlowTest.showing(d, fields);
            ((JTextField) fields.get(0)).setText("Middle");
            ((JTextField) fields.get(1)).setText("500165");
            ((JTextField) fields.get(2)).setText("4000195");
            click(d, UIManager.getString("OptionPane.okButtonText"));
        });
        GisMenuFlowTest.run("DelineateElementsAction", "GS_DelineateElements_L", "OK");
        MainWindowFlowTest.waitFor(() -> basin.getElements(ElementType.SUBBASIN).size() == first + 1);
        assertEquals(first + 1, basin.getElements(ElementType.SUBBASIN).size());
        assertEquals(0.09, area(basin), 1e-9);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        List<String> names = basin.getElementNames();
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(tree).containsAll(names));
        assertTrue(MainWindowFlowTest.rows(tree).containsAll(names), MainWindowFlowTest.rows(tree) + " " + names);
    }

    /**
     * GIS > Merge of two delineated subbasins that drain to the same junction, selected in the
     * explorer: the explorer shows the merged subbasin's name and neither old one, and the merged
     * subbasin drains to the junction.
     */
    @Test
    void mergedSubbasinsAreShownUnderTheMergedNameAndDrainToTheJunction(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        int count = basin.getElements(ElementType.SUBBASIN).size();
        BasinElement4 junction = basin.getElement("Subbasin-1").getDownstreamBasinElement();
        assertEquals(junction, basin.getElement("Subbasin-2").getDownstreamBasinElement());
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        List<String> rows = MainWindowFlowTest.rows(tree);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRows(new int[] {
            rows.indexOf("Subbasin-1"), rows.indexOf("Subbasin-2") }));
        JMenuItem merge = item(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        MainWindowFlowTest.waitFor(merge::isEnabled);
        SwingUtilities.invokeAndWait(merge::doClick);
        MainWindowFlowTest.waitFor(() -> basin.getElements(ElementType.SUBBASIN).size() == count - 1);
        String merged = basin.getElements(ElementType.SUBBASIN).stream().map(BasinElement4::getName)
                .filter(n -> !rows.contains(n)).findFirst().orElseThrow();
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(tree).contains(merged));
        List<String> shown = MainWindowFlowTest.rows(tree);
        assertTrue(shown.contains(merged) && !shown.contains("Subbasin-1") && !shown.contains("Subbasin-2"), shown.toString());
        assertEquals(junction, basin.getElement(merged).getDownstreamBasinElement());
    }

    /**
     * Once delineated, Parameters > Characteristics offers the subbasins and the reaches; the
     * reach table opens with a row per reach, under its title, and text that is no number leaves
     * a cell as it was.
     */
    @Test
    void characteristicsAreOfferedAndReachRowsShownAndKeptFromBadText(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        JMenuItem subbasins = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_SubbasinCharacteristics_L"));
        JMenuItem reaches = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_ReachCharacteristics_L"));
        JTable rows = reachTable();
        assertTrue(subbasins.isEnabled() && reaches.isEnabled());
        assertTrue(rows.getRowCount() > 0);
        assertEquals(basin.getElements(ElementType.REACH).size(), rows.getRowCount());
        assertEquals(Messages.getString("GlobalReachCharacteristicsTitle") + " [B1]",
                ((JFrame) SwingUtilities.getWindowAncestor(rows)).getTitle());
        Object slope = rows.getValueAt(0, 2);
        SwingUtilities.invokeAndWait(() -> rows.setValueAt("abc", 0, 2));
        assertEquals(slope, rows.getValueAt(0, 2));
    }

    /**
     * Reach Characteristics opened with Reach-1 selected in the explorer shows its row alone; its
     * length 123 applied there, No Filter chosen then shows the delineation's 5 reaches, Reach-1's
     * length 123, and the basin's features database keeps the 5.
     */
    @Test
    void reachTableShowsTheSelectionAndEveryReachWithNoFilter(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        MainWindowFlowTest.waitForRows("Reach-1");
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Reach-1"));
        JTable rows = reachTable();
        assertEquals(1, rows.getRowCount());
        assertEquals("Reach-1", rows.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> {
            rows.setValueAt("123", 0, 1);
            click(SwingUtilities.getWindowAncestor(rows), Messages.getString("Global_Apply"));
            find(SwingUtilities.getWindowAncestor(rows), JComboBox.class).setSelectedItem(NoFilter.getFilterName());
        });
        assertEquals(5, rows.getRowCount());
        assertEquals(List.of("123.00000"), IntStream.range(0, 5).filter(r -> "Reach-1".equals(rows.getValueAt(r, 0)))
                .mapToObj(r -> rows.getValueAt(r, 1)).toList());
        assertEquals(5, basin.getAnalysis().getSummary().load(false).size());
    }

    /**
     * Reach-1's length 123 applied in Reach Characteristics (No Filter), Recompute gives it its
     * length on the terrain again, one 30 M cell: 0.03 KM (it kept the 123 stored).
     */
    @Test
    void recomputeGivesAnEditedReachItsTerrainLength(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.delineated(dir);
        JTable rows = reachTable();
        Window frame = SwingUtilities.getWindowAncestor(rows);
        SwingUtilities.invokeAndWait(() -> find(frame, JComboBox.class).setSelectedItem(NoFilter.getFilterName()));
        int r = IntStream.range(0, rows.getRowCount()).filter(i -> "Reach-1".equals(rows.getValueAt(i, 0))).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            rows.setValueAt("123", r, 1);
            click(frame, Messages.getString("Global_Apply"));
            click(frame, Messages.getString("Global_Recompute"));
        });
        MainWindowFlowTest.waitFor(() -> rows.getRowCount() == 5);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("0.03000"), IntStream.range(0, 5).filter(i -> "Reach-1".equals(rows.getValueAt(i, 0)))
                .mapToObj(i -> rows.getValueAt(i, 1)).toList());
    }

    /**
     * Reach-2 deleted from its popup after Reach Characteristics stored its figures, Apply in that
     * table, a new Reach-2 made on Reach-5's line: Reach Characteristics (No Filter), opened again
     * without a reopen, shows
     * the new one that line's length, 0.02121 KM (it showed the deleted one's 0.03000). Reach-1,
     * renamed Reach-9 meanwhile, keeps its row of figures under that name when Apply stores the
     * table (Apply wrote Reach-1 back in place of it).
     */
    @Test
    void reachMadeOnADeletedOnesNameHasNoOldCharacteristics(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        Window stored = SwingUtilities.getWindowAncestor(reachTable());
        MainWindowFlowTest.answer(javax.swing.JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0),
                "Reach-2", "PE1_Popup_Reach_Delete");
        MainWindowFlowTest.waitFor(() -> basin.getElement("Reach-2") == null);
        SwingUtilities.invokeAndWait(() -> { click(stored, Messages.getString("Global_Apply")); stored.dispose(); });
        org.gdal.ogr.Feature line = BasinFiles.getFeature(basin, basin.getElement("Reach-5"));
        line.SetField("name", "Reach-2");
        BasinFiles.addFeature(basin, ElementType.REACH, line);
        basin.createElement("Reach-2", ElementType.REACH);
        basin.renameElement("Reach-1", "Reach-9");
        JTable rows = reachTable();
        SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(rows), JComboBox.class)
                .setSelectedItem(NoFilter.getFilterName()));
        assertEquals(List.of("0.02121"), IntStream.range(0, rows.getRowCount()).filter(i -> "Reach-2".equals(rows.getValueAt(i, 0)))
                .mapToObj(i -> rows.getValueAt(i, 1)).toList());
        SwingUtilities.invokeAndWait(() -> click(SwingUtilities.getWindowAncestor(rows), Messages.getString("Global_Apply")));
        org.gdal.ogr.DataSource source = basin.getFileManager().openVectorSource(false);
        org.gdal.ogr.Layer stats = source.GetLayerByName("reach_statistics");
        assertEquals(List.of("Reach-2", "Reach-3", "Reach-4", "Reach-5", "Reach-9"), java.util.stream.Stream.iterate(stats.GetNextFeature(),
                java.util.Objects::nonNull, f -> stats.GetNextFeature()).map(f -> f.GetFieldAsString("reach_name")).sorted().toList());
        source.delete();
    }

    /**
     * Reach-1 renamed R9 from its popup while Reach Characteristics shows, Apply there, then No
     * Filter: R9's row keeps Reach-1's figures, one 30 M cell, 0.03000 KM (the row was gone).
     */
    @Test
    void reachRenamedWhileTheTableShowsKeepsItsRow(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        JTable rows = reachTable();
        MainWindowFlowTest.answer("R9");
        MainWindowFlowTest.popup((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0),
                "Reach-1", "PE1_Popup_Reach_Rename");
        MainWindowFlowTest.waitFor(() -> basin.getElement("R9") != null);
        SwingUtilities.invokeAndWait(() -> {
            click(SwingUtilities.getWindowAncestor(rows), Messages.getString("Global_Apply"));
            find(SwingUtilities.getWindowAncestor(rows), JComboBox.class).setSelectedItem(NoFilter.getFilterName());
        });
        assertEquals(List.of("0.03000"), IntStream.range(0, rows.getRowCount()).filter(i -> "R9".equals(rows.getValueAt(i, 0)))
                .mapToObj(i -> rows.getValueAt(i, 1)).toList());
    }

    /**
     * Reach Characteristics open across a popup Delete of Reach-2 (one 30 M cell): a new Reach-2
     * given a 240 M line by GIS > Georeference Elements, Apply in that table stores for it 240 M
     * (it stored the deleted one's 30 M).
     */
    @Test
    void reachTableOpenAcrossADeleteStoresNoOldFiguresForANewOneOfItsName(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        Window table = SwingUtilities.getWindowAncestor(reachTable());
        MainWindowFlowTest.answer(javax.swing.JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0),
                "Reach-2", "PE1_Popup_Reach_Delete");
        MainWindowFlowTest.waitFor(() -> basin.getElement("Reach-2") == null);
        basin.createElement("Reach-2", ElementType.REACH);
        georeferenced(basin, "Reach-2", dir);
        SwingUtilities.invokeAndWait(() -> click(table, Messages.getString("Global_Apply")));
        assertEquals(240, stored(basin, "reach_statistics", "reach_name", "Reach-2", "reach_length"), 1e-6);
    }

    /**
     * A Reach-6 made while Reach Characteristics shows, given a 240 M line by GIS > Georeference
     * Elements: No Filter there lists it with that length, 0.24000 KM (it had no row until Recompute).
     */
    @Test
    void reachGeoreferencedWhileTheTableShowsHasItsRow(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        JTable rows = reachTable();
        basin.createElement("Reach-6", ElementType.REACH);
        georeferenced(basin, "Reach-6", dir);
        SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(rows), JComboBox.class)
                .setSelectedItem(NoFilter.getFilterName()));
        assertEquals(List.of("0.24000"), IntStream.range(0, rows.getRowCount()).filter(i -> "Reach-6".equals(rows.getValueAt(i, 0)))
                .mapToObj(i -> rows.getValueAt(i, 1)).toList());
    }

    /** GIS > Georeference Elements gives the reach a line 240 M due east, from (500030, 4000150). */
    private static void georeferenced(Basin basin, String reach, Path dir) throws Exception {
        String shapefile = dir.resolve("line.shp").toString();
        GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("line")
                .setSrsWkt(basin.getSpatialProperties().getWkt())
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                        .setGeometry(new GeometryFactory().createLineString(new Coordinate[] {
                                new Coordinate(500030, 4000150), new Coordinate(500270, 4000150)}))
                        .addAttribute(StringKeyedValue.of("name", reach)).build()))
                .build().write();
        BasinMapFlowTest.georeference(ElementType.REACH, shapefile);
        MainWindowFlowTest.waitForTasks();
    }

    /** The field of the element's row in the statistics layer of the basin's features database. */
    private static double stored(Basin basin, String layer, String nameField, String name, String field) {
        org.gdal.ogr.DataSource source = basin.getFileManager().openVectorSource(false);
        try {
            org.gdal.ogr.Layer stats = source.GetLayerByName(layer);
            for (org.gdal.ogr.Feature f = stats.GetNextFeature(); f != null; f = stats.GetNextFeature()) {
                if (name.equals(f.GetFieldAsString(nameField))) {
                    return f.GetFieldAsDouble(field);
                }
            }
            return Double.NaN;
        } finally {
            source.delete();
        }
    }

    /**
     * Reach Characteristics of the delineation's outlet reach Reach-5 (No Filter): its link is
     * the outlet cell (row 9, column 5, 100 M, no lower neighbour) alone, drains out of the grid to
     * the south-west (d8flowdir's first code off the grid, 6) and ends half that D8 step past its
     * centre: 0.5 * 30 * sqrt(2) = 21.213 M = 0.02121 KM, straight (sinuosity 1), relief and slope 0
     * (its end on the grid's border takes the outlet cell's elevation).
     */
    @Test
    void outletReachEndsHalfAStepPastItsCell(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.delineated(dir);
        JTable rows = reachTable();
        SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(rows), JComboBox.class)
                .setSelectedItem(NoFilter.getFilterName()));
        int r = IntStream.range(0, rows.getRowCount()).filter(i -> "Reach-5".equals(rows.getValueAt(i, 0))).findFirst().orElseThrow();
        assertEquals(List.of("0.02121", "0.00000", "0.00000", "1.00000"),
                IntStream.range(1, 5).mapToObj(c -> rows.getValueAt(r, c)).toList());
    }

    /**
     * The delineation's outlet junction Junction-6 sits where the outlet reach Reach-5 ends, half a
     * D8 step south-west of the outlet cell's centre (500165, 4000015): at (500150, 4000000), not on
     * Junction-5 at that centre, where Reach-5 begins (it was drawn under Junction-5).
     */
    @Test
    void outletJunctionSitsAtTheOutletReachsEnd(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        BasinElement4 outlet = basin.getElement("Junction-6");
        assertEquals(outlet, basin.getElement("Reach-5").getDownstreamBasinElement());
        assertEquals(List.of(500150.0, 4000000.0), List.of(outlet.getModel().getX(), outlet.getModel().getY()));
    }

    /** File > Save, the project reopened and, once its tree lists the element, the map of basin B1 opened. */
    private static void reopenedMap(String element) throws Exception {
        Project project = Hms.hmsEngine().project();
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitFor(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project() != project);
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(),
                JTree.class, 0)).contains(element));
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "B1"));
        JMenuItem map = item(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        MainWindowFlowTest.waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
    }

    /** Clicks Parameters > Characteristics > Reach Characteristics; the table it shows, once it has a row. */
    private static JTable reachTable() throws Exception {
        JMenuItem reaches = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_ReachCharacteristics_L"));
        MainWindowFlowTest.waitFor(reaches::isEnabled);
        SwingUtilities.invokeAndWait(reaches::doClick);
        JTable[] table = new JTable[1];
        MainWindowFlowTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? find(w, JTable.class) : null;
                table[0] = t != null && t.getModel() instanceof ReachTableModel ? t : table[0];
            }
            return table[0] != null && table[0].getRowCount() > 0;
        });
        // the loading worker adds its rows on the event thread: let it end before they are read
        SwingUtilities.invokeAndWait(() -> { });
        return table[0];
    }

    /** The delineated basin of GisMenuFlowTest once GIS > Subbasin Characteristics has computed its statistics. */
    static Basin characterized(Path dir) throws Exception {
        return characterized(GisMenuFlowTest.delineated(dir));
    }

    static Basin characterized(Basin basin) throws Exception {
        JMenuItem subbasins = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_SubbasinCharacteristics_L"));
        MainWindowFlowTest.waitFor(subbasins::isEnabled);
        SwingUtilities.invokeLater(subbasins::doClick);
        MainWindowFlowTest.waitFor(() -> !basin.getFileManager().getFeatureIds("subbasin_statistics").isEmpty());
        return basin;
    }

    /**
     * Subbasin Characteristics of Subbasin-4, the five cells from row 1, column 9 down the diagonal
     * to its outlet cell (row 5, column 5): each of its 4 steps south-west drops 3 M over 30 * sqrt(2) M,
     * so its basin slope is 3 / 42.426 = 0.07071; the outlet cell drains out of it, and the stream
     * cell above the outlet (Subbasin-1's, a drop of 1 over 30) is not of it.
     */
    @Test
    void basinSlopeAveragesTheSubbasinsOwnCells(@TempDir Path dir) throws Exception {
        characterized(dir);
        assertEquals("0.07071", subbasinRow("Subbasin-4", 7).get(0));
    }

    /** The showing Subbasin Characteristics table's values in the columns given of the subbasin's row, once the table has rows. */
    private static List<Object> subbasinRow(String name, int... columns) throws Exception {
        JTable rows = subbasinTable();
        int r = row(rows, name);
        return IntStream.of(columns).mapToObj(c -> rows.getValueAt(r, c)).toList();
    }

    /** The showing Subbasin Characteristics table, once it has rows. */
    private static JTable subbasinTable() throws Exception {
        JTable[] table = new JTable[1];
        MainWindowFlowTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? find(w, JTable.class) : null;
                table[0] = t != null && t.getModel() instanceof SubbasinTableModel && t.getRowCount() > 0 ? t : table[0];
            }
            return table[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> { });
        return table[0];
    }

    /**
     * The valley with cells (1, 9) and (2, 9) 2 M lower, so that a six-cell tributary from the
     * north-east corner joins the stream at row 6, column 5: Subbasin-7 is that one cell between two junctions, its longest flow
     * path half a step south, 15 M, and its 10-85 length 0.75 * 15 = 11.25 M (the path's one
     * segment holds both marks; the trimmed path had one point and the table no row).
     */
    @Test
    void oneCellSubbasinHasItsTenEightyFiveLength(@TempDir Path dir) throws Exception {
        float[] dem = new float[100];
        for (int i = 0; i < 100; i++) {
            dem[i] = 100f + 2f * Math.abs(i % 10 - 5) + (9 - i / 10) - (i == 19 || i == 29 ? 2 : 0);
        }
        Basin basin = GisMenuFlowTest.opened(dir, "Valley", dem);
        MainWindowFlowTest.waitFor(item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction")::isEnabled);
        GisMenuFlowTest.run("IdStreamsAction", "IdStreams_QuestionTitle", "OK");
        GisMenuFlowTest.run("DelineateElementsAction", "GS_DelineateElements_L", "OK");
        MainWindowFlowTest.waitFor(() -> !basin.getElements(ElementType.SUBBASIN).isEmpty());
        characterized(basin);
        assertEquals(List.of("0.01500", "0.01125"), subbasinRow("Subbasin-7", 1, 5));
    }

    /**
     * Subbasin-4 renamed S-9 from its explorer popup keeps its outline in the basin's features
     * database under the new name, and Subbasin Characteristics shows S-9 with Subbasin-4's basin
     * slope 3 / 42.426 = 0.07071.
     */
    @Test
    void renamedSubbasinKeepsItsOutlineAndCharacteristics(@TempDir Path dir) throws Exception {
        Basin basin = characterized(dir);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        MainWindowFlowTest.answer("S-9");
        MainWindowFlowTest.popup(tree, "Subbasin-4", Messages.getString("PE1_Popup_Subbasin_Rename"));
        MainWindowFlowTest.waitFor(() -> basin.getElement("S-9") != null);
        assertTrue(BasinFiles.hasGeometry(basin, "S-9"));
        SwingUtilities.invokeLater(text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_SubbasinCharacteristics_L"))::doClick);
        MainWindowFlowTest.waitFor(() -> !slopes("S-9").isEmpty());
        assertEquals(List.of("0.07071"), slopes("S-9"));
        MainWindowFlowTest.waitForTasks();
    }

    /** The basin slopes the showing subbasin characteristics tables give the subbasin. */
    private static List<Object> slopes(String name) {
        List<Object> slopes = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            JTable t = w.isShowing() ? find(w, JTable.class) : null;
            if (t != null && t.getModel() instanceof SubbasinTableModel) {
                IntStream.range(0, t.getRowCount()).filter(i -> name.equals(t.getValueAt(i, 0))).forEach(i -> slopes.add(t.getValueAt(i, 7)));
            }
        }
        return slopes;
    }

    /** Subbasin characteristics once computed stay when a subbasin's transform is set afterwards. */
    @Test
    void subbasinStatisticsOutliveAParameterChange(@TempDir Path dir) throws Exception {
        Basin basin = characterized(dir);
        SubbasinElement s = (SubbasinElement) basin.getElements(ElementType.SUBBASIN).get(0);
        s.setTransformMethod(TransformMethod.SNYDER);
        assertTrue(!basin.getFileManager().getFeatureIds("subbasin_statistics").isEmpty());
    }

    /**
     * Subbasin characteristics computed, a Parameters table's calculator takes a GIS field with a
     * unit (Basin Relief in M) put in by its Insert button and fills each subbasin's row with it.
     */
    @Test
    void calculatorFillsAColumnFromAGisField(@TempDir Path dir) throws Exception {
        Basin basin = characterized(dir);
        for (BasinElement4 subbasin : basin.getElements(ElementType.SUBBASIN)) {
            ((SubbasinElement) subbasin).setSurfaceMethod(SurfaceMethod.SIMPLE);
        }
        JFrame frame = MainWindowFlowTest.openTable("B1", "SPM_SimpleSurface_L");
        JTable table = find(frame, JTable.class);
        SwingUtilities.invokeLater(MainWindowFlowTest.findButton(frame.getContentPane(), Messages.get("Global_Calculate"))::doClick);
        JDialog calculator = MainWindowFlowTest.dialog(Messages.get("Expression_Calculator_Title"));
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) MainWindowFlowTest.find(calculator.getContentPane(), JComboBox.class, 1)).setSelectedItem(Messages.get("BasinReliefM"));
            MainWindowFlowTest.findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Insert")).doClick();
            MainWindowFlowTest.findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Calculate")).doClick();
        });
        int last = table.getRowCount() - 1;
        MainWindowFlowTest.waitFor(() -> !String.valueOf(table.getValueAt(last, 1)).isEmpty());
        for (int row = 0; row <= last; row++) {
            double relief = basin.getAnalysis().getCache().getReach((String) table.getValueAt(row, 0))
                    .getStatByName(Messages.get("BasinRelief")).getValue();
            assertEquals(relief, Double.parseDouble(String.valueOf(table.getValueAt(row, 1))), 1e-6);
        }
    }

    /**
     * Subbasin-13 (relief 9 M) deleted from its popup, a new Subbasin-13 made on Subbasin-12's
     * outline, after Apply in the table opened before the delete: Parameters > Characteristics >
     * Subbasin, without a reopen, shows the new one the relief of that outline, Subbasin-12's 12 M
     * (it showed the deleted one's 9 M).
     */
    @Test
    void subbasinMadeOnADeletedOnesNameHasNoOldCharacteristics(@TempDir Path dir) throws Exception {
        Basin basin = characterized(dir);
        MainWindowFlowTest.answer(javax.swing.JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0),
                "Subbasin-13", "PE1_Popup_Subbasin_Delete");
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-13") == null);
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && find(w, JTable.class) != null && find(w, JTable.class).getModel() instanceof SubbasinTableModel) {
                SwingUtilities.invokeAndWait(() -> { click(w, Messages.getString("Global_Apply")); w.dispose(); });
            }
        }
        org.gdal.ogr.Feature outline = BasinFiles.getFeature(basin, basin.getElement("Subbasin-12"));
        outline.SetField("name", "Subbasin-13");
        BasinFiles.addFeature(basin, ElementType.SUBBASIN, outline);
        basin.createElement("Subbasin-13", ElementType.SUBBASIN);
        JMenuItem subbasins = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_SubbasinCharacteristics_L"));
        MainWindowFlowTest.waitFor(subbasins::isEnabled);
        SwingUtilities.invokeLater(subbasins::doClick);
        JTable[] table = new JTable[1];
        MainWindowFlowTest.waitLong(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? find(w, JTable.class) : null;
                table[0] = t != null && t.getModel() instanceof SubbasinTableModel && t.getRowCount() > 0 ? t : table[0];
            }
            return table[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(table[0]), JComboBox.class)
                .setSelectedItem(NoFilter.getFilterName()));
        int r = IntStream.range(0, 13).filter(i -> "Subbasin-13".equals(table[0].getValueAt(i, 0))).findFirst().orElseThrow();
        assertEquals("12.00000", table[0].getValueAt(r, 8));
    }

    /**
     * Subbasin Characteristics (No Filter) open across a popup Delete of Subbasin-3 (relief 12 M),
     * Subbasin-1's relief 50.5 applied there first. A new Subbasin-3 made on Subbasin-13's outline,
     * Apply there stores for it that outline's relief, its highest divide cell (row 6, column 9,
     * 100 + 2 * 4 + 3 = 111 M) above its outlet cell (row 9, column 6, 102 M): 9 M (it stored the
     * deleted one's 12). Recompute there then shows Subbasin-1's relief on the terrain, row 0's
     * corner cells (100 + 2 * 4 + 9 = 117 M) above its outlet cell (row 4, column 5, 105 M): 12 M
     * (it showed 50.5).
     */
    @Test
    void subbasinTableOpenAcrossADeleteStoresAndRecomputesTheBasinsOwn(@TempDir Path dir) throws Exception {
        Basin basin = characterized(dir);
        JTable rows = subbasinTable();
        Window frame = SwingUtilities.getWindowAncestor(rows);
        SwingUtilities.invokeAndWait(() -> {
            find(frame, JComboBox.class).setSelectedItem(NoFilter.getFilterName());
            rows.setValueAt("50.5", row(rows, "Subbasin-1"), 8);
            click(frame, Messages.getString("Global_Apply"));
        });
        MainWindowFlowTest.answer(javax.swing.JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0),
                "Subbasin-3", "PE1_Popup_Subbasin_Delete");
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-3") == null);
        org.gdal.ogr.Feature outline = BasinFiles.getFeature(basin, basin.getElement("Subbasin-13"));
        outline.SetField("name", "Subbasin-3");
        BasinFiles.addFeature(basin, ElementType.SUBBASIN, outline);
        basin.createElement("Subbasin-3", ElementType.SUBBASIN);
        SwingUtilities.invokeAndWait(() -> click(frame, Messages.getString("Global_Apply")));
        assertEquals(9, stored(basin, "subbasin_statistics", "subbasin_name", "Subbasin-3", "basin_relief"), 1e-6);
        SwingUtilities.invokeAndWait(() -> click(frame, Messages.getString("Global_Recompute")));
        MainWindowFlowTest.waitLong(() -> rows.getRowCount() == 13);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("12.00000", rows.getValueAt(row(rows, "Subbasin-1"), 8));
    }

    /** The index of the element's row in the table. */
    private static int row(JTable rows, String name) {
        return IntStream.range(0, rows.getRowCount()).filter(i -> name.equals(rows.getValueAt(i, 0))).findFirst().orElseThrow();
    }

    /** A delineated basin's project reopened: View > Map enables Parameters > Characteristics again. */
    @Test
    void characteristicsAreOfferedWhenTheMapOpensAfterAReopen(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.delineated(dir);
        reopenedMap("B1");
        JMenuItem subbasins = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_SubbasinCharacteristics_L"));
        MainWindowFlowTest.waitFor(subbasins::isEnabled);
        assertTrue(subbasins.isEnabled());
    }

    /**
     * A delineated basin's project saved and reopened keeps each subbasin's area: Subbasin-2 drains
     * 5 cells of 30 m by 30 m, 5 * 900 m² = 0.0045 km² (it came back as 0, the basin file kept 0.00).
     */
    @Test
    void delineatedAreasAreKeptAfterAReopen(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.delineated(dir);
        Project project = Hms.hmsEngine().project();
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(),
                JTree.class, 0)).contains("B1"));
        assertEquals(0.0045, Hms.hmsEngine().project().getBasin("B1").getElement("Subbasin-2").getArea().value(), 1e-9);
        MainWindowFlowTest.waitForTasks();
    }

    /** Identify Streams after a reopen offers the threshold last used, 0.0045 KM2 (5 cells of 900 m²), as given. */
    @Test
    void identifyStreamsOffersItsThresholdAfterAReopen(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.opened(dir);
        MainWindowFlowTest.waitLong(item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction")::isEnabled);
        GisMenuFlowTest.run("IdStreamsAction", "IdStreams_QuestionTitle", "OK");
        reopenedMap("B1");
        JMenuItem streams = item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction");
        MainWindowFlowTest.waitLong(streams::isEnabled);
        SwingUtilities.invokeLater(streams::doClick);
        MainWindowFlowTest.waitLong(() -> dialog("IdStreams_QuestionTitle") != null);
        assertEquals("0.0045", find(dialog("IdStreams_QuestionTitle"), JTextField.class).getText());
    }

    /**
     * Identify Streams on a characterized basin, Continue, then Cancel at the threshold identifies
     * nothing: GIS > Export still offers the longest flow path of the subbasin statistics.
     */
    @Test
    void cancelledIdentifyStreamsKeepsTheFlowPathsForExport(@TempDir Path dir) throws Exception {
        characterized(dir);
        SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction")::doClick);
        JDialog warning = MainWindowFlowTest.dialog("GS_IdStreams_Title");
        SwingUtilities.invokeAndWait(() -> click(warning, "GS_IdStreams_Continue"));
        JDialog threshold = MainWindowFlowTest.dialog("IdStreams_QuestionTitle");
        SwingUtilities.invokeAndWait(() -> click(threshold, UIManager.getString("OptionPane.cancelButtonText")));
        MainWindowFlowTest.waitForTasks();
        SwingUtilities.invokeLater(item(Hms.hmsFrame().getJMenuBar(), "ExportElementsAction")::doClick);
        JComboBox<?> types = find(MainWindowFlowTest.dialog(Messages.get("GisExportWiz_TitleStep1")), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> types.setSelectedItem(Messages.get("GisExportWiz_ElemType_LongestPath")));
        assertEquals(Messages.get("GisExportWiz_ElemType_LongestPath"), types.getSelectedItem());
    }

    /**
     * Parameters > Discretization > Structured on delineated subbasins given structured
     * discretizations: cells of 100 m typed in the table and applied are computed and saved in the
     * basin's features database, for every subbasin.
     */
    @Test
    void structuredCellsAreComputedWhenTheDiscretizationTableIsApplied(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        List<String> names = new ArrayList<>();
        for (BasinElement4 subbasin : basin.getElements(ElementType.SUBBASIN)) {
            ((Subbasin2) subbasin).setDiscretization(Discretization.create("B1",
                    DiscretizationType.STRUCTURED));
            names.add(subbasin.getName());
        }
        basin.fireBasinChanged();
        applyStructured();
        String features = BasinFiles.databasePath(basin).toString();
        Predicate<String> cut = name -> SubbasinFileQuery.builder()
                .withPath(features).withSubbasin(name).build().matches();
        MainWindowFlowTest.waitFor(() -> names.stream().allMatch(cut));
        assertTrue(names.stream().allMatch(cut), names.toString());
    }

    /**
     * Subbasin-1 (0.0225 KM2) and Subbasin-2 (0.0045 KM2), discretized Structured in 100 M cells
     * from the table, merged from the GIS menu, then the table applied again: the merged
     * subbasin's cells are cut from its new outline, 0.0225 + 0.0045 = 0.027 KM2 (it kept
     * Subbasin-1's 6 cells of 0.0225 KM2 under the merged name, and Apply found them there).
     */
    @Test
    void mergedStructuredSubbasinIsCutAgainFromItsNewOutline(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        for (BasinElement4 subbasin : basin.getElements(ElementType.SUBBASIN)) {
            ((Subbasin2) subbasin).setDiscretization(Discretization.create("B1", DiscretizationType.STRUCTURED));
        }
        basin.fireBasinChanged();
        applyStructured();
        String features = BasinFiles.databasePath(basin).toString();
        MainWindowFlowTest.waitFor(() -> SubbasinFileQuery.builder().withPath(features).withSubbasin("Subbasin-1").build().matches());
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        List<String> rows = MainWindowFlowTest.rows(tree);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRows(new int[] {
            rows.indexOf("Subbasin-1"), rows.indexOf("Subbasin-2") }));
        JMenuItem merge = item(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        MainWindowFlowTest.waitFor(merge::isEnabled);
        SwingUtilities.invokeAndWait(merge::doClick);
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-1") == null);
        String merged = basin.getElements(ElementType.SUBBASIN).stream().map(BasinElement4::getName)
                .filter(n -> !rows.contains(n)).findFirst().orElseThrow();
        MainWindowFlowTest.waitForTasks();
        applyStructured();
        MainWindowFlowTest.waitFor(() -> SubbasinFileQuery.builder().withPath(features).withSubbasin(merged).build().matches());
        double area = 0;
        for (GridCell cell : (List<GridCell>) GridSource.builder().setPath(features).setVariable("discretization")
                .setSubbasins(Set.of(merged)).build().read()) {
            area += cell.getArea();
        }
        assertEquals(0.027, area, 1e-4);
    }

    /** Parameters > Discretization > Structured: cells of 100 m typed in every row, applied. */
    private static void applyStructured() throws Exception {
        JMenuItem structured = text(Hms.hmsFrame().getJMenuBar(), Messages.getString("DPM_StructuredDiscretization_L"));
        MainWindowFlowTest.waitFor(structured::isEnabled);
        SwingUtilities.invokeAndWait(structured::doClick);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? find(w, JTable.class) : null;
                if (t != null && t.getModel() instanceof StructuredBasinTableModel model) {
                    for (int r = 0; r < model.getRowCount(); r++) {
                        model.setValueAt("100", r, 3);
                    }
                    click(w, Messages.getString("Global_Apply"));
                }
            }
        });
    }

    /** The menu item of that text. */
    private static JMenuItem text(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && text.equals(it.getText())) {
                return it;
            }
            JMenuItem found = text(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a label in the container shows the text. */
    private static boolean shows(Container c, String text) {
        for (Component k : c == null ? new Component[0] : c.getComponents()) {
            if (k instanceof JLabel label && text.equals(label.getText())
                    || k instanceof Container inner && shows(inner, text)) {
                return true;
            }
        }
        return false;
    }

    private static double area(Basin basin) {
        double area = 0;
        for (BasinElement4 subbasin : basin.getElements(ElementType.SUBBASIN)) {
            area += subbasin.getArea().value();
        }
        return area;
    }

    /** A coordinate system that can't be read fails the sink fill, whose progress dialog still closes. */
    @Test
    void unreadableCoordinateSystemClosesTheSinkFillProgress(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir);
        basin.getSpatialProperties().setCoordinateSystem("not a coordinate system");
        String title = Messages.getString("SinkFill_Process_Title") + " [B1]";
        List<String> opened = new CopyOnWriteArrayList<>();
        AWTEventListener listener = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog d) {
                opened.add(d.getTitle());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        try {
            SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
            MainWindowFlowTest.waitFor(() -> opened.contains(title) && dialog(title) == null);
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
        assertTrue(opened.contains(title), opened.toString());
        SwingUtilities.invokeAndWait(() -> assertNull(dialog(title)));
    }
}
