package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.BasinFiles;
import hms.core.spatial.ProjectionNames;
import hms.fileutil.TaskExecutor;
import hms.grid.io.DssGridBase;
import hms.gui.HdfImportDialog;
import hms.gui.basin.discretization.StructuredBasinTableModel;
import hms.gui.basintable.SubbasinTableModel;
import hms.gui.editor.ComputeSettingsPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.type.FileDiscretization;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.terrain.TerrainData;
import hms.variables.hdf.HdfResultsWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * Faults of the GIS and terrain flows as a new user meets them from the main window, on the
 * valley DEM of GisMenuFlowTest (10 by 10 cells of 30 m, 100 + 2 |column - 5| + (9 - row)).
 */
class GisTerrainFaultsFlowTest implements GisMenuFlowTest.Windows {

    /**
     * Components > Terrain Data Manager > New takes the elevation file picked and a name; the new
     * terrain's Compute Slopes gives the west-east slope of the hand computation, (104 - 108) / 60
     * at row 4, column 2; Compute Solar Shading of day 400 tells the message list why it failed.
     */
    @Test
    void terrainMadeInTheManagerComputesSlopesAndReportsABadDay(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.opened(dir);
        SwingUtilities.invokeAndWait(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "TerrainDataManagerAction")::doClick);
        MainWindowFlowTest.waitFor(() -> GisMenuFlowTest.dialog(Messages.getString("CM_TerrainDataManager_L")) != null);
        SwingUtilities.invokeLater(() -> GisMenuFlowTest.click(
                GisMenuFlowTest.dialog(Messages.getString("CM_TerrainDataManager_L")), Messages.getString("CM_Manager_New")));
        JFileChooser chooser = chooser();
        MainWindowFlowTest.answer("Hill");
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(dir.resolve("dem.tif").toFile());
            chooser.approveSelection();
        });
        MainWindowFlowTest.waitFor(() -> ModelRegistry.getDataAccess().getTerrain("Hill") != null
                && ModelRegistry.getDataAccess().getTerrain("Hill").hasTerrainFile());
        TerrainData hill = ModelRegistry.getDataAccess().getTerrain("Hill");
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(tree).contains("Hill"));
        MainWindowFlowTest.popup(tree, "Hill", Messages.getString("PE1_Popup_Terrain_Slopes"));
        // the slope files stand as soon as the job creates them; their values once it has written them
        float[] slope = {-9999f};
        MainWindowFlowTest.waitLong(() -> {
            if (hill.hasSlopeFiles()) {
                try (DssGridBase slopes = DssGridBase.open(hill.getWestEastSlopePath())) {
                    slope[0] = slopes.toFloatRaster().getBand(1)[4 * 10 + 2];
                } catch (Exception notYetWritten) {
                    return false;
                }
            }
            return slope[0] != -9999f;
        });
        assertEquals(-4.0 / 60, slope[0], 1e-5);

        JTextArea messages = (JTextArea) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        MainWindowFlowTest.answer("400");
        MainWindowFlowTest.popup(tree, "Hill", Messages.getString("PE1_Popup_Terrain_Shading"));
        MainWindowFlowTest.waitFor(() -> messages.getText().contains("366"));
        assertTrue(messages.getText().contains("Day of year must be from 1 to 366"), messages.getText());
    }
    /**
     * A Process Sinks that fails on a coordinate system the terrain can't read, and Identify
     * Streams cancelled at its threshold, hold none of the basin's events: with the terrain's
     * system again, Identify Streams and Delineate Elements show the subbasins in the explorer,
     * and Parameters > Characteristics > Subbasin opens their table at once (the characteristics
     * are kept in the basin's features database, no missing-file warning).
     */
    @Test
    void failedSinkFillAndCancelledThresholdLeaveTheBasinShowingItsElements(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir);
        String crs = basin.getSpatialProperties().getCoordinateSystem();
        basin.getSpatialProperties().setCoordinateSystem("not a coordinate system");
        SwingUtilities.invokeAndWait(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
        // the sink fill fails on the background thread: a task given after it runs once it has ended
        TaskExecutor.submitSingle(() -> null).get(60, TimeUnit.SECONDS);
        basin.getSpatialProperties().setCoordinateSystem(crs);
        GisMenuFlowTest.run("IdStreamsAction", "IdStreams_QuestionTitle", "Cancel");
        GisMenuFlowTest.run("IdStreamsAction", "IdStreams_QuestionTitle", "OK");
        GisMenuFlowTest.run("DelineateElementsAction", "GS_DelineateElements_L", "OK");
        MainWindowFlowTest.waitFor(() -> !basin.getElements(ElementType.SUBBASIN).isEmpty());
        String subbasin = basin.getElements(ElementType.SUBBASIN).get(0).getName();
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(tree).contains(subbasin));
        assertTrue(MainWindowFlowTest.rows(tree).contains(subbasin), MainWindowFlowTest.rows(tree).toString());

        JMenuItem characteristics = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(),
                Messages.getString("STPM_SubbasinCharacteristics_L"));
        MainWindowFlowTest.waitFor(characteristics::isEnabled);
        SwingUtilities.invokeLater(characteristics::doClick);
        JTable[] table = new JTable[1];
        MainWindowFlowTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? GisMenuFlowTest.find(w, JTable.class) : null;
                table[0] = t != null && t.getModel() instanceof SubbasinTableModel ? t : table[0];
            }
            return table[0] != null && table[0].getRowCount() == basin.getElements(ElementType.SUBBASIN).size();
        });
        Set<String> shown = new TreeSet<>();
        for (int r = 0; r < table[0].getRowCount(); r++) {
            shown.add(String.valueOf(table[0].getModel().getValueAt(r, 0)));
        }
        Set<String> subbasins = new TreeSet<>(basin.getElements(ElementType.SUBBASIN).stream()
                .map(e -> e.getName()).toList());
        assertEquals(subbasins, shown);
    }
    /**
     * File > Import > Basin Map (GIS > Import Elements) with the name field NAME, which the shapefile lacks: each polygon
     * becomes a subbasin of a name of its own with its area (300 m by 300 m, 0.09 km²; 600 m by
     * 300 m, 0.18 km²), and the explorer shows them.
     */
    @Test
    void importWithAFieldTheFileLacksNamesTheElements(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        importParts(dir, "ImportBasinMapAction", 32615, new Envelope(500000, 500300, 4000000, 4000300),
                new Envelope(500300, 500900, 4000000, 4000300));
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-2") != null && basin.getElement("Subbasin-2").getArea().value() > 0);
        assertEquals(0.09, basin.getElement("Subbasin-1").getArea().value(), 1e-9);
        assertEquals(0.18, basin.getElement("Subbasin-2").getArea().value(), 1e-9);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(tree).contains("Subbasin-2"));
        assertTrue(MainWindowFlowTest.rows(tree).containsAll(List.of("Subbasin-1", "Subbasin-2")));
    }

    /**
     * A UTM zone 15 square imported into a longitude/latitude basin (EPSG 4326) is reprojected:
     * its centroid at easting 500000 lies on the zone's central meridian, -183 + 6 * 15 = -93.
     */
    @Test
    void importIntoAGeographicBasinIsReprojected(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        basin.getSpatialProperties().setCoordinateSystem(ProjectionNames.toWkt(4326));
        importParts(dir, "ImportElementsAction", 32615, new Envelope(499850, 500150, 4000000, 4000300));
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-1") != null && basin.getElement("Subbasin-1").getModel().getX() < 0);
        assertEquals(-93, basin.getElement("Subbasin-1").getModel().getX(), 1e-6);
    }

    /**
     * GIS > Import Elements of a UTM zone 15 square into a basin with no coordinate system, then of a
     * longitude/latitude square about -93 (the zone's central meridian): the basin took the first
     * file's system, so the second square lies at easting 500000 (it stayed at -93).
     */
    @Test
    void importIntoABasinWithNoSystemTakesTheFilesSystem(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        importParts(dir, "ImportElementsAction", 32615, new Envelope(499850, 500150, 4000000, 4000300));
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-1") != null && basin.getElement("Subbasin-1").getModel().getX() > 0);
        MainWindowFlowTest.waitForTasks();
        importParts(dir, "ImportElementsAction", 4326, new Envelope(-93.001, -92.999, 36.1, 36.101));
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-2") != null && basin.getElement("Subbasin-2").getModel().getX() != 0);
        assertEquals(500000, basin.getElement("Subbasin-2").getModel().getX(), 1e-3);
    }

    /**
     * The menu action's import of elements (its dialog's OK, the name field NAME) from a UTM zone 15
     * shapefile of the rectangles, their ids 1, 2, ...
     */
    private static void importParts(Path dir, String action, int epsg, Envelope... parts) throws Exception {
        String shapefile = dir.resolve("parts" + epsg + ".shp").toString();
        List<AttributedGeometry> geometries = new ArrayList<>();
        for (Envelope part : parts) {
            geometries.add(AttributedGeometry.newBuilder().setGeometry(new GeometryFactory().toGeometry(part))
                    .addAttribute(StringKeyedValue.of("id", String.valueOf(geometries.size() + 1))).build());
        }
        GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("parts").setSrsWkt(ProjectionNames.toWkt(epsg))
                .setAttributedGeometries(geometries).build().write();
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), action)::doClick);
        String title = Messages.getString("GS_ImportElements_L");
        MainWindowFlowTest.waitFor(() -> GisMenuFlowTest.dialog(title) != null);
        SwingUtilities.invokeAndWait(() -> GisMenuFlowTest.click(GisMenuFlowTest.dialog(title),
                UIManager.getString("OptionPane.okButtonText")));
        JFileChooser chooser = chooser();
        MainWindowFlowTest.answer("NAME");
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(shapefile));
            chooser.approveSelection();
        });
    }

    /**
     * GIS > Georeference Elements of a delineated Subbasin-1 from a 2.5 by 4 KM outline: the prompt
     * that it already has one, answered Replace once, closes (it showed again, to be answered twice) and
     * Subbasin-1 takes the outline's 10 KM2 and its centroid's easting 500000 + 2500 / 2 = 501250.
     */
    @Test
    void georeferenceOverADelineatedSubbasinReplacesItsOutline(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        String shapefile = dir.resolve("outline.shp").toString();
        GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("outline").setSrsWkt(basin.getSpatialProperties().getWkt())
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder().setGeometry(new GeometryFactory()
                        .toGeometry(new Envelope(500000, 502500, 4000000, 4004000))).addAttribute(StringKeyedValue.of("name", "Subbasin-1")).build()))
                .build().write();
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "GeoreferenceElementsAction")::doClick);
        BasinMapFlowTest.respond(ElementType.SUBBASIN);
        JFileChooser chooser = chooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(shapefile));
            chooser.approveSelection();
        });
        BasinMapFlowTest.respond("name");
        String title = Messages.getString("GisFeatureWiz_ReplaceGeoref_Title");
        MainWindowFlowTest.waitFor(() -> GisMenuFlowTest.dialog(title) != null);
        // the pane's shown event, which clears its value, is handled before the click
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> GisMenuFlowTest.click(GisMenuFlowTest.dialog(title),
                Messages.getString("GisFeatureWiz_ReplaceGeoref_Replace")));
        MainWindowFlowTest.waitFor(() -> basin.getElement("Subbasin-1").getArea().value() > 1);
        assertEquals(10, basin.getElement("Subbasin-1").getArea().value(), 1e-9);
        assertEquals(501250, basin.getElement("Subbasin-1").getModel().getX(), 1e-6);
        MainWindowFlowTest.waitForTasks();
    }

    /** GIS > Import Elements opens the import of elements that File > Import > Basin Map runs (above). */
    @Test
    void gisImportElementsOpensTheImport(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.opened(dir, "");
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ImportElementsAction")::doClick);
        MainWindowFlowTest.waitFor(() -> GisMenuFlowTest.dialog(Messages.getString("GS_ImportElements_L")) != null);
    }

    /**
     * GIS > Import Elements of a reach drawn corner to corner across the delineated valley, then GIS >
     * Export Elements of the reaches: the reach's length is 270 * sqrt(2) = 381.84 m, as its
     * characteristics give it (it was exported blank).
     */
    @Test
    void importedReachIsExportedWithItsLength(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        String lines = dir.resolve("line.shp").toString(), reaches = dir.resolve("reaches.shp").toString();
        GdalFileWriter.newBuilder().setFilePath(lines).setLayerName("line").setSrsWkt(ProjectionNames.toWkt(32615))
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder().setGeometry(new GeometryFactory().createLineString(
                        new Coordinate[] {new Coordinate(500015, 4000285), new Coordinate(500285, 4000015)}))
                        .addAttribute(StringKeyedValue.of("NAME", "R-new")).build())).build().write();
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ImportElementsAction")::doClick);
        String title = Messages.getString("GS_ImportElements_L");
        MainWindowFlowTest.waitFor(() -> GisMenuFlowTest.dialog(title) != null);
        SwingUtilities.invokeAndWait(() -> {
            GisMenuFlowTest.find(GisMenuFlowTest.dialog(title), JComboBox.class).setSelectedItem(ElementType.REACH);
            GisMenuFlowTest.click(GisMenuFlowTest.dialog(title), UIManager.getString("OptionPane.okButtonText"));
        });
        JFileChooser chooser = chooser();
        MainWindowFlowTest.answer("NAME");
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(lines));
            chooser.approveSelection();
        });
        MainWindowFlowTest.waitFor(() -> basin.getElement("R-new") != null);
        MainWindowFlowTest.waitForTasks();
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ExportElementsAction")::doClick);
        JDialog steps = MainWindowFlowTest.dialog(Messages.get("GisExportWiz_TitleStep1"));
        SwingUtilities.invokeAndWait(() -> {
            GisMenuFlowTest.find(steps, JComboBox.class).setSelectedItem(Messages.get("GisExportWiz_ElemType_Reaches"));
            GisMenuFlowTest.click(steps, Messages.get("GisExportWizNext"));
            GisMenuFlowTest.find(steps, JTextField.class).setText(reaches);
            GisMenuFlowTest.click(steps, Messages.get("GisExportWizFinish"));
        });
        DataSource exported = ogr.Open(reaches);
        Layer layer = exported.GetLayer(0);
        double length = 0;
        for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
            length = f.GetFieldAsString("name").equals("R-new") ? f.GetFieldAsDouble("length") : length;
        }
        exported.delete();
        assertEquals(270 * Math.sqrt(2), length, 1e-6);
    }

    /**
     * Subbasin Characteristics computed, Subbasin-4 renamed S-9 from its explorer popup, then GIS >
     * Export Elements of the longest flow paths: of the 13 paths one is named S-9 and none
     * Subbasin-4 (the paths kept the old name).
     */
    @Test
    void renamedSubbasinsFlowPathIsExportedUnderItsNewName(@TempDir Path dir) throws Exception {
        GisTerrainFlowTest.characterized(dir);
        MainWindowFlowTest.answer("S-9");
        MainWindowFlowTest.popup((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0),
                "Subbasin-4", Messages.getString("PE1_Popup_Subbasin_Rename"));
        MainWindowFlowTest.waitFor(() -> Hms.hmsEngine().project().getBasin("B1").getElement("S-9") != null);
        List<String> names = paths(dir);
        assertEquals(13, names.size());
        assertTrue(names.contains("S-9") && !names.contains("Subbasin-4"), names.toString());
    }

    /**
     * Subbasin Characteristics computed, Subbasin-1 and Subbasin-2 merged, the characteristics
     * computed again (only the merged subbasin's), then the longest flow paths exported: each of
     * the 12 paths keeps its subbasin's name (the 11 kept paths lost theirs).
     */
    @Test
    void pathsKeptAfterAMergeAreExportedWithTheirNames(@TempDir Path dir) throws Exception {
        Basin basin = GisTerrainFlowTest.characterized(dir);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        List<String> rows = MainWindowFlowTest.rows(tree);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRows(new int[] {rows.indexOf("Subbasin-1"), rows.indexOf("Subbasin-2")}));
        JMenuItem merge = GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        MainWindowFlowTest.waitFor(merge::isEnabled);
        SwingUtilities.invokeAndWait(merge::doClick);
        MainWindowFlowTest.waitFor(() -> basin.getElements(ElementType.SUBBASIN).size() == 12);
        GisTerrainFlowTest.characterized(basin);
        MainWindowFlowTest.waitFor(() -> basin.getFileManager().getFeatureIds("subbasin_statistics").size() == 12);
        List<String> names = paths(dir);
        List<String> expected = basin.getElements(ElementType.SUBBASIN).stream().map(BasinElement4::getName).toList();
        assertEquals(new TreeSet<>(expected), new TreeSet<>(names));
    }

    /**
     * Subbasin-1 and Subbasin-2 merged from the explorer into Subbasin-14, then Subbasin-14 and
     * Subbasin-4, whose stream Reach-1 carried it: Reach-1 leaves the basin, and GIS > Export of
     * the reaches writes the other 4 (it wrote Reach-1 too).
     */
    @Test
    void reachMergedAwayIsNotExported(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        JMenuItem merge = GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        for (String[] pair : new String[][] {{"Subbasin-1", "Subbasin-2"}, {"Subbasin-14", "Subbasin-4"}}) {
            MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(tree).contains(pair[0]));
            List<String> rows = MainWindowFlowTest.rows(tree);
            SwingUtilities.invokeAndWait(() -> tree.setSelectionRows(new int[] {rows.indexOf(pair[0]), rows.indexOf(pair[1])}));
            MainWindowFlowTest.waitFor(merge::isEnabled);
            SwingUtilities.invokeAndWait(merge::doClick);
        }
        MainWindowFlowTest.waitFor(() -> basin.getElement("Reach-1") == null);
        MainWindowFlowTest.waitForTasks();
        assertEquals(List.of("Reach-2", "Reach-3", "Reach-4", "Reach-5"), exported(dir, "GisExportWiz_ElemType_Reaches", "name"));
    }

    /** GIS > Export Elements of the longest flow paths: their subbasin names. */
    private static List<String> paths(Path dir) throws Exception {
        return exported(dir, "GisExportWiz_ElemType_LongestPath", "subbasin");
    }

    /** GIS > Export Elements of the kind (its choice's key): the field of each feature written. */
    private static List<String> exported(Path dir, String kind, String field) throws Exception {
        String paths = dir.resolve("paths.shp").toString();
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ExportElementsAction")::doClick);
        JDialog steps = MainWindowFlowTest.dialog(Messages.get("GisExportWiz_TitleStep1"));
        SwingUtilities.invokeAndWait(() -> {
            GisMenuFlowTest.find(steps, JComboBox.class).setSelectedItem(Messages.get(kind));
            GisMenuFlowTest.click(steps, Messages.get("GisExportWizNext"));
            GisMenuFlowTest.find(steps, JTextField.class).setText(paths);
            GisMenuFlowTest.click(steps, Messages.get("GisExportWizFinish"));
        });
        DataSource exported = ogr.Open(paths);
        Layer layer = exported.GetLayer(0);
        List<String> names = new ArrayList<>();
        for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
            names.add(f.GetFieldAsString(field));
        }
        exported.delete();
        return names;
    }

    /**
     * File > Import > 2-D area opens the HDF wizard at its size (500 by 350); a typed path of a file
     * that is missing leaves Next disabled, one that exists enables it.
     */
    @Test
    void hdfWizardOpensAtItsSizeAndAMissingFileKeepsNextDisabled(@TempDir Path dir) throws Exception {
        GisMenuFlowTest.opened(dir);
        SwingUtilities.invokeLater(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ImportHdfAction")::doClick);
        HdfImportDialog[] wizard = new HdfImportDialog[1];
        MainWindowFlowTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                wizard[0] = w instanceof HdfImportDialog d && d.isShowing() ? d : wizard[0];
            }
            return wizard[0] != null;
        });
        assertEquals(new Dimension(500, 350), wizard[0].getSize());
        JButton next = MainWindowFlowTest.findButton(wizard[0], Messages.getString("ImportHdfWiz_Next"));
        JTextField path = GisMenuFlowTest.find(wizard[0].getContentPane(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> path.setText(dir.resolve("missing.hdf").toString()));
        assertTrue(!next.isEnabled());
        SwingUtilities.invokeAndWait(() -> path.setText(dir.resolve("dem.tif").toString()));
        assertTrue(next.isEnabled());
    }

    /**
     * In an SI project the component editor of a subbasin with the 2-D diffusion wave transform
     * labels the water surface and volume tolerances in metres.
     */
    @Test
    void twoDComputeSettingsLabelTolerancesInTheProjectsUnits(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.opened(dir, "");
        ((SubbasinElement) basin.createElement("Area-1", ElementType.SUBBASIN))
                .setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows((JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(),
                JTree.class, 0)).contains("Area-1"));
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Area-1"));
        JMenuItem editor = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
        MainWindowFlowTest.waitFor(editor::isEnabled);
        boolean preferred = Hms.hmsEngine().programSettings().isEditorDialogPreferred();
        Hms.hmsEngine().programSettings().setEditorDialogPreferred(false);
        SwingUtilities.invokeLater(editor::doClick);
        MainWindowFlowTest.waitFor(() -> GisMenuFlowTest.find(Hms.hmsFrame().getContentPane(),
                ComputeSettingsPanel.class) != null);
        List<String> labels = new ArrayList<>();
        labels(GisMenuFlowTest.find(Hms.hmsFrame().getContentPane(), ComputeSettingsPanel.class), labels);
        Hms.hmsEngine().programSettings().setEditorDialogPreferred(preferred);
        assertTrue(labels.contains(Messages.getString("TDW_WaterSurfaceTolerance") + " (M)"), labels.toString());
        assertTrue(labels.contains(Messages.getString("TDW_VolumeTolerance") + " (M)"), labels.toString());
    }

    private static void labels(Container c, List<String> labels) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel label) {
                labels.add(label.getText());
            } else if (k instanceof Container inner) {
                labels(inner, labels);
            }
        }
    }

    /**
     * A run whose subbasin has two grid cells (10 MM each half hour over 3 hours, initial and
     * constant loss on the subbasin) writes each cell's results: both cells' cumulative
     * precipitation is 60 MM at the end.
     */
    @Test
    void runWithCellsWritesTheResultsOfEachCell(@TempDir Path dir) throws Exception {
        Assertions.assertArrayEquals(new double[] {60.0, 60.0}, cellPrecipitation(dir, false), 1e-9);
    }

    /**
     * The same with a second subbasin S-2 that the grid cell file does not list: the run ends done,
     * S-2 left out of the spatial results and S-1's cells at 60 MM (it ended Failed with "Cannot
     * invoke ...getCellCount()").
     */
    @Test
    void runWithASubbasinTheCellFileLacksEndsDone(@TempDir Path dir) throws Exception {
        Assertions.assertArrayEquals(new double[] {60.0, 60.0}, cellPrecipitation(dir, true), 1e-9);
    }

    /** The cumulative precipitation of S-1's cells at the end of the run computed from the main window (with S-2 unlisted in the cell file). */
    private static double[] cellPrecipitation(Path dir, boolean unlisted) throws Exception {
        MainWindowFlowTest.start();
        Project project = Hms.hmsEngine().createProject("Cells", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Path cells = dir.resolve("cells.mod");
        Files.writeString(cells, String.join("\n", "Subbasin: S-1", "     GridCell: 1 1 1.0 0.5", "     GridCell: 2 1 3.0 0.5", "End:", ""));
        sub.setDiscretization(FileDiscretization.builder().setPath(cells.toString()).build());
        if (unlisted) {
            SubbasinElement other = (SubbasinElement) sub.getBasin().createElement("S-2", ElementType.SUBBASIN);
            other.setArea(new HecDouble(1.0));
            assertEquals(0, other.linkTo(sub.getBasin().getElement("Outlet"), true));
            other.setDiscretization(FileDiscretization.builder().setPath(cells.toString()).build());
        }
        Run run = project.getRunManager().getRun("Run 1");
        MainWindowFlowTest.computeSelected(run);
        // the spatial results are written after the run's outflow is there
        MainWindowFlowTest.waitForTasks();
        assertEquals(0, run.getResult());
        HdfResultsWriter reader = new HdfResultsWriter(
                run.getOutput(null).getSpatialResultsFile(false), true);
        try {
            Collection<SpatialVariable> variables = reader.readVariables();
            SpatialVariable precipitation = variables.stream()
                    .filter(v -> v.getType() == SpatialVariableType.CUM_PRECIP).findFirst().orElseThrow();
            precipitation.setTime(new HecTime("01Jan2020", "0300"));
            return reader.readValues(precipitation);
        } finally {
            reader.close();
        }
    }

    /**
     * Parameters > Discretization > Structured with a cell size of -5 applied: the failure of the
     * cell computation (GDAL makes no grid of cells of that size), as the program reports it,
     * shows in the message list once the computation has ended.
     */
    @Test
    void structuredCellsOfANegativeSizeTellTheMessageList(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        JTextArea messages = (JTextArea) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        List<String> reported = ErrorLog.during(() -> {
            SwingUtilities.invokeAndWait(() -> messages.setText(""));
            structured(basin, "SHG", "-5");
            SwingUtilities.invokeAndWait(() -> { });
            return null;
        });
        assertEquals(1, reported.size(), reported.toString());
        assertTrue(messages.getText().contains(reported.get(0)), messages.getText());
    }

    /**
     * Structured cells of 30 m (SHG) over the delineated subbasins of the UTM terrain: each
     * subbasin's cells, cut at its outline, add up to its area (its cells of 30 m by 30 m), in the
     * SHG's equal areas 0.08 % above the UTM's (scale 0.9996), not short by the cells along one
     * edge.
     */
    @Test
    void structuredCellAreasAddUpToTheSubbasinArea(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        structured(basin, "SHG", "30");
        Map<String, Double> sums = new HashMap<>();
        DataSource cells = ogr.Open(BasinFiles.databasePath(basin).toString());
        Layer layer = cells.GetLayer("discretization");
        for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
            sums.merge(f.GetFieldAsString("subbasin"), f.GetFieldAsDouble("area_sqkm"), Double::sum);
        }
        cells.delete();
        for (BasinElement4 subbasin : basin.getElements(ElementType.SUBBASIN)) {
            assertEquals(subbasin.getArea().value() / (0.9996 * 0.9996), sums.get(subbasin.getName()), 1e-5, subbasin.getName());
        }
    }

    /**
     * Parameters > Discretization > Structured in UTM 15 N: a letter, then nothing, typed as the
     * cell size leave it as it was (they threw NumberFormatException, as did every later edit and
     * Apply), and 100 typed afterwards applies: the subbasins, which cover the DEM's 300 m by 300 m
     * from (500000, 4000000), are cut into its 3 by 3 cells of 100 m.
     */
    @Test
    void structuredCellSizeTypedAfterALetterApplies(@TempDir Path dir) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        structured(basin, "UTM 15 N", "x", "", "100");
        Set<String> cells = new TreeSet<>();
        DataSource store = ogr.Open(BasinFiles.databasePath(basin).toString());
        Layer layer = store.GetLayer("discretization");
        for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
            cells.add(f.GetFieldAsInteger("index_i") + " " + f.GetFieldAsInteger("index_j"));
        }
        store.delete();
        assertEquals(9, cells.size(), cells.toString());
    }

    /**
     * Gives the subbasins structured discretizations in the zone, types each size in turn in their
     * table's cell-size cells (Enter ends each) and applies; returns once the cells are computed.
     */
    private static void structured(Basin basin, String zone, String... sizes) throws Exception {
        for (BasinElement4 subbasin : basin.getElements(ElementType.SUBBASIN)) {
            ((Subbasin2) subbasin).setDiscretization(Discretization.create("B1",
                    DiscretizationType.STRUCTURED));
        }
        basin.fireBasinChanged();
        JMenuItem structured = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(),
                Messages.getString("DPM_StructuredDiscretization_L"));
        MainWindowFlowTest.waitFor(structured::isEnabled);
        SwingUtilities.invokeAndWait(structured::doClick);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? GisMenuFlowTest.find(w, JTable.class) : null;
                if (t != null && t.getModel() instanceof StructuredBasinTableModel model) {
                    for (int r = 0; r < model.getRowCount(); r++) {
                        model.setValueAt(zone, r, 2);
                        for (String size : sizes) {
                            t.editCellAt(r, 3);
                            ((JTextField) t.getEditorComponent()).setText(size);
                            ((JTextField) t.getEditorComponent()).postActionEvent();
                        }
                    }
                    GisMenuFlowTest.click(w, Messages.getString("Global_Apply"));
                }
            }
        });
        // the cells are computed on the background thread: a task given after them runs once they end
        TaskExecutor.submitSingle(() -> null).get(60, TimeUnit.SECONDS);
    }

    /** The file chooser that shows next. */
    private static JFileChooser chooser() throws InterruptedException {
        JFileChooser[] chooser = new JFileChooser[1];
        MainWindowFlowTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                chooser[0] = w.isShowing() && w instanceof JDialog d
                        ? GisMenuFlowTest.find(d.getContentPane(), JFileChooser.class) : chooser[0];
            }
            return chooser[0] != null;
        });
        return chooser[0];
    }
}
