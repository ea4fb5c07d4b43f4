package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.util.HecDouble;
import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.BasinFiles;
import hms.core.spatial.ProjectionNames;
import hms.fileutil.TaskExecutor;
import hms.map.MapView;
import hms.model.ElementModel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Diversion;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.element.Run;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.ChildElement;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentGradeScale;
import hms.model.basin.RouteMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Basin map editing from the main window: a basin drawn with the component toolbar's tools on its map (View > Map). */
class BasinMapFlowTest {
    /** Tool buttons of the component toolbar. */
    private static final int SELECT = 0, SUBBASIN = 2, REACH = 3, RESERVOIR = 4, JUNCTION = 5, DIVERSION = 6, SOURCE = 7, SINK = 8, BREAK_POINT = 9;

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** The break-point tool adds a break point where clicked; a locked basin takes no element from the tools. */
    @Test
    void breakPointToolAddsABreakPoint(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Points");
        MapView view = openMap("Points");
        tool(BREAK_POINT);
        click(view, 120, 80, 1);
        waitFor(() -> !basin.getBreakPoints().getElements().isEmpty());
        assertEquals(1, basin.getBreakPoints().getElements().size());
        assertEquals(view.toCanvas(120, 80).getX(), basin.getBreakPoints().getElements().get(0).getX(), 1e-9);
        basin.getLockSettings().setElementsLocked(true);
        tool(JUNCTION);
        click(view, 60, 60, 1);
        MainWindowFlowTest.waitForTasks();
        assertEquals(0, basin.getElements().size());
        closeMap();
    }

    /**
     * A reach drawn from a junction at which another reach ends flows from that junction; a select
     * click there selects the junction alone, a right-click shows its popup; GIS > Reconnect
     * Elements refuses a loop, says why and leaves the old downstream link.
     */
    @Test
    void reachDrawnFromAJunctionConnects(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Links");
        MapView view = openMap("Links");
        tool(JUNCTION);
        click(view, 200, 100, 1);
        click(view, 200, 200, 1);
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        drag(view, 200, 100, 200, 200);
        assertEquals("Junction-1", basin.getElement("Reach-1").getDownstreamLink().getTo().getName());
        assertEquals("Reach-2", basin.getElement("Junction-1").getDownstreamLink().getTo().getName());
        assertEquals("Junction-2", basin.getElement("Reach-2").getDownstreamLink().getTo().getName());
        tool(SELECT);
        click(view, 200, 100, 1);
        assertEquals(Set.of(basin.getElement("Junction-1")), ModelRegistry.getSelectedItems());
        click(view, 200, 100, 3);
        // the popup is lightweight in the frame's layered pane or, where it does not fit, a window of its own
        waitFor(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "ReconnectElementsAction")::doClick);
        respond("Reach-2");
        respond("Reach-1");
        assertEquals(MessageFormat.format(Messages.getString("GS_ReconnectElements_Loop"), "Reach-2", "Reach-1"),
                respond(JOptionPane.OK_OPTION));
        assertEquals("Junction-2", basin.getElement("Reach-2").getDownstreamLink().getTo().getName());
        closeMap();
    }

    /** A reach selected on the map, Edit > Cut then Edit > Paste: the reach comes back (the cut one left the selection). */
    @Test
    void cutReachIsPastedAgain(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Moves");
        MapView view = openMap("Moves");
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        tool(SELECT);
        click(view, 200, 100, 1);
        boolean confirm = Hms.hmsEngine().programSettings().isCutConfirmationEnabled();
        Hms.hmsEngine().programSettings().setCutConfirmationEnabled(false);
        try {
            JMenuItem cut = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "ED_Cut_L");
            waitFor(cut::isEnabled);
            SwingUtilities.invokeAndWait(cut::doClick);
            waitFor(() -> basin.getElements().isEmpty());
            // the cut's commands run on the background thread
            MainWindowFlowTest.waitForTasks();
            SwingUtilities.invokeAndWait(MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "ED_Paste_L")::doClick);
            waitFor(() -> basin.getElements().size() == 1);
        } finally {
            Hms.hmsEngine().programSettings().setCutConfirmationEnabled(confirm);
        }
        assertEquals(1, basin.getElements(ElementType.REACH).size());
        closeMap();
    }

    /**
     * Edit > Delete of an element selected on the map takes its node out of the explorer and
     * leaves the element upstream of it with no downstream element, in the saved file too, so the
     * project opens again with no error.
     */
    @Test
    void deletedElementLeavesNoLinkBehind(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Cuts");
        Project project = Hms.hmsEngine().project();
        MapView view = openMap("Cuts");
        tool(JUNCTION);
        click(view, 200, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(tree).contains("Junction-1"));
        delete(view, 200, 100);
        waitFor(() -> basin.getElement("Junction-1") == null);
        waitFor(() -> !MainWindowFlowTest.rows(tree).contains("Junction-1"));
        assertEquals(false, MainWindowFlowTest.rows(tree).contains("Junction-1"));
        assertNull(basin.getElement("Reach-1").getDownstreamLink());
        List<String> errors = reopenErrors(project);
        Basin reopened = Hms.hmsEngine().project().getBasinProxy("Cuts").acquire();
        assertNotNull(reopened.getElement("Reach-1"));
        assertNull(reopened.getElement("Reach-1").getDownstreamLink());
        assertEquals(List.of(), errors);
    }

    /** Edit > Delete of a subbasin with an outline in the basin's database takes the outline too: a subbasin drawn after it, named so again, has none. */
    @Test
    void deletedSubbasinLeavesNoOutline(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Outline");
        MapView view = openMap("Outline");
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        outline(basin, "Subbasin-1");
        delete(view, 100, 100);
        waitFor(() -> basin.getElement("Subbasin-1") == null);
        MainWindowFlowTest.waitForTasks();
        tool(SUBBASIN);
        click(view, 200, 100, 1);
        assertNotNull(basin.getElement("Subbasin-1"));
        assertFalse(BasinFiles.hasGeometry(basin, "Subbasin-1"));
        closeMap();
    }

    /** A unit square outline of the subbasin in the basin's database (a new subbasin2d layer). */
    static void outline(Basin basin, String name) throws Exception {
        Files.createDirectories(BasinFiles.databasePath(basin).getParent());
        DataSource source = ogr.GetDriverByName("SQLite").CreateDataSource(BasinFiles.databasePath(basin).toString());
        Layer layer = source.CreateLayer("subbasin2d", null, 3); // wkbPolygon
        layer.CreateField(new FieldDefn("name", ogr.OFTString));
        Feature feature = new Feature(layer.GetLayerDefn());
        feature.SetField("name", name);
        feature.SetGeometry(Geometry.CreateFromWkb(new org.locationtech.jts.io.WKBWriter().write(new GeometryFactory().toGeometry(new Envelope(0, 1, 0, 1)))));
        layer.CreateFeature(feature);
        source.delete();
    }

    /** A select click 3 pixels off the middle of a reach's line between two junctions, Edit > Delete: that reach goes, the junctions stay. */
    @Test
    void reachSelectedOnItsLineIsDeleted(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Line");
        MapView view = openMap("Line");
        tool(JUNCTION);
        click(view, 100, 100, 1);
        click(view, 300, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 300, 100);
        delete(view, 200, 103);
        waitFor(() -> basin.getElement("Reach-1") == null);
        MainWindowFlowTest.waitForTasks();
        assertEquals(2, basin.getElements(ElementType.JUNCTION).size());
        assertEquals(2, basin.getElements().size());
        closeMap();
    }

    /** GIS > Split on the reach a diversion diverts to: the new upper reach takes the divert link, with no error. */
    @Test
    void splitReachKeepsTheDivertLink(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Split");
        MapView view = openMap("Split");
        Diversion diversion = (Diversion) divertedToReach2(basin, view, DIVERSION);
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SplitElementAction")::doClick);
        List<String> errors = ErrorLog.during(() -> {
            click(view, 200, 200, 1);
            return null;
        });
        assertEquals(List.of(), errors);
        assertEquals("Reach-3", diversion.observedFlowGage().getName());
        assertEquals("Reach-1", diversion.getDownstreamLink().getTo().getName());
        assertEquals("Junction-1", basin.getElement("Reach-3").getDownstreamLink().getTo().getName());
        closeMap();
    }

    /** Edit > Delete of the reach a diversion diverts to takes the divert link too, so the project opens again with no error. */
    @Test
    void deletedDivertTargetLeavesNoDivertLink(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Diverted");
        Project project = Hms.hmsEngine().project();
        MapView view = openMap("Diverted");
        Diversion diversion = (Diversion) divertedToReach2(basin, view, DIVERSION);
        delete(view, 300, 200);
        waitFor(() -> basin.getElement("Reach-2") == null);
        // the divert link goes when the delete's task ends (after the element leaves the basin)
        MainWindowFlowTest.waitForTasks();
        assertNull(diversion.observedFlowGage());
        assertEquals(List.of(), reopenErrors(project));
    }

    /** GIS > Merge on two subbasins drawn on the map and selected there leaves one, with both areas. */
    @Test
    void mergedSubbasinsBecomeOne(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Merge");
        MapView view = openMap("Merge");
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        click(view, 200, 100, 1);
        basin.getElement("Subbasin-1").setArea("2.5");
        basin.getElement("Subbasin-2").setArea("4");
        tool(SELECT);
        click(view, 100, 100, 1);
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.CTRL_DOWN_MASK, 200, 100, 1, false, 1)));
        JMenuItem merge = actionItem(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        waitFor(merge::isEnabled);
        SwingUtilities.invokeAndWait(merge::doClick);
        waitFor(() -> basin.getElements().size() == 1);
        assertEquals(1, basin.getElements().size());
        assertEquals(6.5, basin.getElements().get(0).getArea().getHecValue().value(), 1e-9);
        closeMap();
    }

    /**
     * GIS > Merge on the reach a diversion diverts to and the reach below it, drawn or with features
     * (as delineated): the diversion still flows to Reach-1 and diverts to the kept Reach-3, with no error.
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void mergedDivertTargetKeepsTheDivertLink(boolean features, @TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "MergeDivert");
        MapView view = openMap("MergeDivert");
        Diversion diversion = (Diversion) divertedToReach2(basin, view, DIVERSION);
        BasinElement4 kept = mergeReach2IntoReach3(basin, view, features);
        assertEquals("Reach-1", diversion.getDownstreamLink().getTo().getName());
        assertEquals(kept, diversion.observedFlowGage());
        closeMap();
    }

    /**
     * GIS > Merge on the reach a reservoir's auxiliary outflow goes to and the reach below it, drawn
     * or with features: the reservoir still flows to Reach-1 and its auxiliary outflow goes to the
     * kept Reach-3, with no error.
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void mergedAuxiliaryTargetKeepsTheAuxiliaryOutflow(boolean features, @TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "MergeAuxiliary");
        MapView view = openMap("MergeAuxiliary");
        Reservoir reservoir = (Reservoir) divertedToReach2(basin, view, RESERVOIR);
        BasinElement4 kept = mergeReach2IntoReach3(basin, view, features);
        assertEquals("Reach-1", reservoir.getDownstreamLink().getTo().getName());
        assertEquals(kept, reservoir.getAuxiliaryTarget());
        closeMap();
    }

    /**
     * GIS > Merge on two reaches drawn on the map into one junction: neither flows through the other,
     * so both stay as they were, Reach-1 1000 m and Reach-2 500 m long (not one reach of 1500 m).
     */
    @Test
    void reachesIntoOneJunctionStayApart(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Tribs");
        MapView view = openMap("Tribs");
        tool(JUNCTION);
        click(view, 200, 200, 1);
        tool(REACH);
        drag(view, 100, 100, 200, 200);
        drag(view, 300, 100, 200, 200);
        for (String name : List.of("Reach-1", "Reach-2")) {
            Reach reach = (Reach) basin.getElement(name);
            reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
            reach.getRoute().getBasinChannel().setLength(new HecDouble(name.equals("Reach-1") ? 1000 : 500));
        }
        tool(SELECT);
        click(view, 150, 150, 1);
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.CTRL_DOWN_MASK, 250, 150, 1, false, 1)));
        JMenuItem merge = actionItem(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        waitFor(merge::isEnabled);
        SwingUtilities.invokeAndWait(merge::doClick);
        MainWindowFlowTest.waitForTasks();
        assertEquals(1000, ((Reach) basin.getElement("Reach-1")).getRoute().getBasinChannel().getLengthValue().doubleValue(), 1e-9);
        assertEquals(500, ((Reach) basin.getElement("Reach-2")).getRoute().getBasinChannel().getLengthValue().doubleValue(), 1e-9);
        closeMap();
    }

    /** GIS > Merge on two linked reaches drawn on the map leaves the downstream one, from the upstream one's start, with both lengths. */
    @Test
    void mergedReachesBecomeOne(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Reaches");
        MapView view = openMap("Reaches");
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        drag(view, 200, 100, 300, 100);
        for (String name : List.of("Reach-1", "Reach-2")) {
            Reach reach = (Reach) basin.getElement(name);
            reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
            reach.getRoute().getBasinChannel().setLength(new HecDouble(name.equals("Reach-1") ? 1000 : 500));
        }
        double startX = basin.getElement("Reach-1").getModel().getUpstreamX();
        tool(SELECT);
        click(view, 200, 100, 1);
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.CTRL_DOWN_MASK, 300, 100, 1, false, 1)));
        JMenuItem merge = actionItem(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        waitFor(merge::isEnabled);
        SwingUtilities.invokeAndWait(merge::doClick);
        waitFor(() -> basin.getElements().size() == 1);
        Reach merged = (Reach) basin.getElements().get(0);
        assertEquals("Reach-2", merged.getName());
        assertEquals(startX, merged.getModel().getUpstreamX(), 1e-9);
        assertEquals(1500, merged.getRoute().getBasinChannel().getLengthValue().doubleValue(), 1e-9);
        closeMap();
    }

    /**
     * On elements drawn on the map: GIS > Reverse swaps a selected reach's ends, View > Zoom to
     * Selected centers the map on a selected junction, GIS > Georeference Elements moves a subbasin
     * to the feature of its name in a shapefile.
     */
    @Test
    void drawnElementsAreReversedZoomedAndGeoreferenced(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Places");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        basin.getSpatialProperties().setCoordinateSystem(utm.ExportToWkt());
        MapView view = openMap("Places");
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        tool(JUNCTION);
        click(view, 150, 200, 1);
        tool(SUBBASIN);
        click(view, 250, 200, 1);
        ElementModel reach = basin.getElement("Reach-1").getModel();
        double downstreamX = reach.getX();
        tool(SELECT);
        click(view, 200, 100, 1);
        waitFor(() -> Arrays.stream(ModelRegistry.getSelectedElements()).anyMatch(e -> "Reach-1".equals(e.getName())));
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "ReverseReachAction")::doClick);
        // the reverse task, on the background thread, has ended (ends swapped, links and map told) when a task given after it runs
        TaskExecutor.submitSingle(() -> null).get(60, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(downstreamX, reach.getUpstreamX(), 1e-9);
        assertEquals(view.toCanvas(100, 100).getX(), reach.getX(), 1e-9);

        click(view, 150, 200, 1);
        waitFor(() -> Arrays.stream(ModelRegistry.getSelectedElements())
                .anyMatch(e -> "Junction-1".equals(e.getName())));
        ElementModel junction = basin.getElement("Junction-1").getModel();
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "ZoomToSelectedAction")::doClick);
        assertEquals(junction.getX(), view.toCanvas(view.getWidth() / 2, view.getHeight() / 2).getX(), 1e-6);

        String shapefile = dir.resolve("places.shp").toString();
        GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("places").setSrsWkt(utm.ExportToWkt())
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                        .setGeometry(new GeometryFactory().toGeometry(
                                new Envelope(500000, 500200, 4000000, 4000200)))
                        .addAttribute(StringKeyedValue.of("name", "Subbasin-1")).build()))
                .build().write();
        georeference(ElementType.SUBBASIN, shapefile);
        ElementModel subbasin = basin.getElement("Subbasin-1").getModel();
        MainWindowFlowTest.waitLong(() -> subbasin.getX() == 500100 && subbasin.getY() == 4000100);
        assertEquals(500100, subbasin.getX(), 1e-6);
        assertEquals(4000100, subbasin.getY(), 1e-6);
        closeMap();
    }

    /** GIS > Georeference Elements of the kind from the shapefile, its elements matched by the field "name". */
    static void georeference(ElementType kind, String shapefile) throws Exception {
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "GeoreferenceElementsAction")::doClick);
        respond(kind);
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> (chooser[0] = fileChooser()) != null);
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(new File(shapefile));
            chooser[0].approveSelection();
        });
        respond("name");
    }

    /**
     * GIS > Georeference Elements run twice on Reach-1 with the second run's replace question
     * closed by Escape (CLOSED_OPTION): the reach keeps the first line's ends, with no error, and
     * the basin's events are no longer held.
     */
    @Test
    void georeferenceReplaceClosedKeepsTheReach(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Lines");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        basin.getSpatialProperties().setCoordinateSystem(utm.ExportToWkt());
        MapView view = openMap("Lines");
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        List<String> errors = ErrorLog.during(() -> {
            for (int pass = 0; pass < 2; pass++) {
                String shapefile = dir.resolve("lines" + pass + ".shp").toString();
                GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("lines" + pass).setSrsWkt(utm.ExportToWkt())
                        .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                                .setGeometry(new GeometryFactory().createLineString(new Coordinate[] {
                                        new Coordinate(500000 + pass * 1000, 4000000), new Coordinate(500300, 4000400)}))
                                .addAttribute(StringKeyedValue.of("name", "Reach-1")).build()))
                        .build().write();
                georeference(ElementType.REACH, shapefile);
                if (pass == 1) {
                    respond(JOptionPane.CLOSED_OPTION);
                }
                TaskExecutor.submitSingle(() -> null).get(60, TimeUnit.SECONDS);
            }
            return null;
        });
        assertEquals(List.of(), errors);
        assertEquals(500000, basin.getElement("Reach-1").getModel().getUpstreamX(), 1e-6);
        assertFalse(basin.isUpdating());
        closeMap();
    }

    /** GIS > Export Elements of a junction drawn in a longitude/latitude basin (EPSG 4326) writes its point unswapped. */
    @Test
    void junctionOfAGeographicBasinIsExportedAtItsPlace(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Degrees");
        basin.getSpatialProperties().setCoordinateSystem(ProjectionNames.toWkt(4326));
        MapView view = openMap("Degrees");
        tool(JUNCTION);
        click(view, 150, 200, 1);
        waitFor(() -> basin.getElement("Junction-1") != null);
        ElementModel junction = basin.getElement("Junction-1").getModel();
        String shapefile = dir.resolve("junctions.shp").toString();
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "ExportElementsAction")::doClick);
        waitFor(() -> GisMenuFlowTest.dialog(Messages.get("GisExportWiz_TitleStep1")) != null);
        JDialog steps = GisMenuFlowTest.dialog(Messages.get("GisExportWiz_TitleStep1"));
        SwingUtilities.invokeAndWait(() -> {
            GisMenuFlowTest.click(steps, Messages.get("GisExportWizNext"));
            GisMenuFlowTest.find(steps, JTextField.class).setText(shapefile);
            GisMenuFlowTest.click(steps, Messages.get("GisExportWizFinish"));
        });
        DataSource source = ogr.Open(shapefile);
        Geometry point = source.GetLayer(0).GetNextFeature().GetGeometryRef();
        assertEquals(junction.getX(), point.GetX(), 1e-9);
        assertEquals(junction.getY(), point.GetY(), 1e-9);
        source.delete();
        closeMap();
    }

    /** The basin's coordinate system and a break point drawn on its map are kept when the project is saved and opened again. */
    @Test
    void coordinateSystemAndBreakPointsAreSaved(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Saved");
        Project project = Hms.hmsEngine().project();
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        basin.getSpatialProperties().setCoordinateSystem(utm.ExportToWkt());
        MapView view = openMap("Saved");
        tool(BREAK_POINT);
        click(view, 120, 80, 1);
        waitFor(() -> !basin.getBreakPoints().getElements().isEmpty());
        double x = basin.getBreakPoints().getElements().get(0).getX();
        closeMap();
        for (int i = 0; i < 2; i++) {
            ResultsReopenFlowTest.save();
            Project before = Hms.hmsEngine().project();
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            waitFor(() -> Hms.hmsEngine().project() != before);
            Basin reopened = Hms.hmsEngine().project().getBasinProxy("Saved").acquire();
            assertEquals(utm.ExportToWkt(), reopened.getSpatialProperties().getWkt());
            assertEquals(1, reopened.getBreakPoints().getElements().size());
            assertEquals(x, reopened.getBreakPoints().getElements().get(0).getX(), 1e-9);
            reopened.setModified(true);
        }
        try (Stream<Path> files = Files.walk(dir)) {
            String text = Files.readString(files.filter(f -> f.toString().endsWith("Saved.basin")).findFirst().orElseThrow());
            assertEquals(1, text.split("Coordinate System:", -1).length - 1, text);
        }
    }

    /**
     * Tools > Reports > Basin Model on a drawn basin routing sediment: the converter's XML nests a
     * subbasin's erosion, a reach's channel loss and sediment and a reservoir's sediment each in its
     * own element, keeps the basin's sediment properties, and the HTML shows the reservoir's sediment.
     */
    @Test
    void basinReportNestsEachMethodInItsElement(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Report");
        MapView view = openMap("Report");
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        tool(RESERVOIR);
        click(view, 300, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 300, 100);
        closeMap();
        basin.getModelSettings().getSedimentSettings().setSedimentEnabled(true);
        SubbasinElement sub = (SubbasinElement) basin.getElement("Subbasin-1");
        sub.setBaseflowMethod(BaseflowMethod.RECESSION);
        sub.setErosionMethod(ErosionMethod.MUSLE);
        Reach reach = (Reach) basin.getElement("Reach-1");
        reach.setLossType(ChannelLossGainComponent.CONSTANT);
        reach.setRouteSediment(true);
        ((Reservoir) basin.getElement("Reservoir-1")).setSedimentMethod(
                SedimentMethodType.BRUNE_VARIABLE_TRAP);
        Document xml = basinReport(dir);
        assertEquals("Subbasin", parent(xml, "Erosion"));
        assertEquals("Reach", parent(xml, "ChannelLoss"));
        assertEquals("Reach", parent(xml, "RouteSediment"));
        assertEquals("Reservoir", parent(xml, "SedimentMethod"));
        assertEquals("header", parent(xml, "SedimentProperties"));
        String text = Files.readString(dir.resolve("report.html"));
        Assertions.assertTrue(text.contains("SedimentMethod: Brune Variable Trap"), text);
    }

    /**
     * Tools > Reports > Basin Model on a reservoir with two culverts and a spillway: each outlet
     * and the spillway stand in its route, and each outlet's Conduit Outlet is a value of it, not a
     * block holding the culvert's values.
     */
    @Test
    void basinReportListsEachOutletInTheRoute(@TempDir Path dir) throws Exception {
        Reservoir pond = (Reservoir) newBasin(dir, "Outlets").createElement("Pond", ElementType.RESERVOIR);
        ControlledOutflowRoute route = (ControlledOutflowRoute) pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
        route.setOutletCount(StructureType.CULVERT, 2);
        route.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 1);
        openMap("Outlets");
        closeMap();
        Document xml = basinReport(dir);
        NodeList outlets = xml.getElementsByTagName("Outlet");
        assertEquals(List.of(2, "Route", "Route", "Outlet"), List.of(outlets.getLength(), outlets.item(1).getParentNode().getNodeName(),
                parent(xml, "Spillway"), parent(xml, "Shape")));
    }

    /**
     * Tools > Reports > Basin Model on a subbasin with a 2-D flow area: its connection's "2D
     * Connection Name" record, a keyword that starts with a digit, is in the report (an XML name
     * may not start with one).
     */
    @Test
    void basinReportHoldsATwoDConnection(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Mesh");
        String hdf = dir.resolve("Mesh.hdf").toString();
        TwoDConnectionFlowTest.writeArea(hdf);
        SubbasinElement sub = (SubbasinElement) basin.createElement("Area-1", ElementType.SUBBASIN);
        // the area's boundary line, as the HDF import gives it
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(hdf).setConnectionCount(1)
                .setConnections(new HashMap(Map.of("BC 1", new TwoDConnection("BC 1", 200, 50, 200, 50)))).build());
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        openMap("Mesh");
        closeMap();
        Document xml = basinReport(dir);
        assertEquals("BC 1", xml.getElementsByTagName("_2DConnectionName").item(0).getTextContent());
    }

    /**
     * Tools > Reports > Basin Model (what the item, shown in advanced mode, runs), saved as
     * report.html in the folder: the report's XML.
     */
    static Document basinReport(Path dir) throws Exception {
        SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showProjectDialog("BasinModelReport"));
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> (chooser[0] = fileChooser()) != null);
        String html = dir.resolve("report.html").toString();
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(new File(html));
            chooser[0].approveSelection();
        });
        waitFor(() -> Files.exists(Path.of(html)));
        if (!Desktop.isDesktopSupported()) {
            respond(JOptionPane.OK_OPTION);
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("report.xml").toFile());
    }

    /**
     * Tools > Reports > Basin Model on a basin with a custom grade scale: each grade keeps its
     * start and end diameters, and the sediment properties after the scale are in the report.
     */
    @Test
    void basinReportKeepsCustomGradesAndSedimentProperties(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Grades");
        openMap("Grades");
        closeMap();
        SedimentSettings sediment = basin.getSedimentSettings();
        sediment.setSedimentEnabled(true);
        sediment.setGradeScale(ModelVersion.CUSTOM);
        SedimentGradeScale scale = (SedimentGradeScale) sediment.getGradeScale();
        scale.addGrade(new ChildElement("Fine Silt", GrainType.SILT, 0.004, 0.008));
        scale.addGrade(new ChildElement("Coarse Silt", GrainType.SILT, 0.008, 0.016));
        basin.setModified(true);
        Document xml = basinReport(dir);
        assertEquals(2, xml.getElementsByTagName("EndDiameter").getLength());
        assertEquals("0.016", xml.getElementsByTagName("EndDiameter").item(1).getTextContent());
        assertEquals("header", parent(xml, "SedimentProperties"));
    }

    /**
     * Sources, a junction and a sink drawn with the tools and linked by reaches drawn between
     * them compute as drawn: the sink takes 10 + 4 = 14 cfs from the two constant sources; a reach
     * drawn from the sink onto a subbasin joins neither (a sink flows nowhere, a subbasin takes no
     * inflow); saved and opened again, the junction keeps its place and each element its
     * downstream element.
     */
    @Test
    void drawnNetworkComputesAndIsKept(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Upper");
        Project project = Hms.hmsEngine().project();
        MapView view = openMap("Upper");
        tool(SOURCE);
        click(view, 100, 100, 1);
        click(view, 200, 200, 1);
        tool(JUNCTION);
        click(view, 200, 100, 1);
        tool(SINK);
        click(view, 300, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        drag(view, 200, 200, 200, 100);
        drag(view, 200, 100, 300, 100);
        tool(SUBBASIN);
        click(view, 400, 100, 1);
        tool(REACH);
        drag(view, 300, 100, 400, 100);
        closeMap();
        assertNull(basin.getElement("Sink-1").getDownstreamLink());
        assertNull(basin.getElement("Reach-4").getDownstreamLink());
        Map<String, String> links = Map.of("Source-1", "Reach-1", "Reach-1", "Junction-1", "Source-2", "Reach-2",
                "Reach-2", "Junction-1", "Junction-1", "Reach-3", "Reach-3", "Sink-1");
        links.forEach((from, to) -> assertEquals(to, basin.getElement(from).getDownstreamLink().getTo().getName(), from));
        double x = basin.getElement("Junction-1").getModel().getX();
        // a drawn reach starts with the route the basin reader last read (another test's); none here
        for (String reach : List.of("Reach-1", "Reach-2", "Reach-3", "Reach-4")) {
            ((Reach) basin.getElement(reach)).setRouteMethod(RouteMethod.ROUTE_NONE);
        }
        ((Source) basin.getElement("Source-1")).setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
        ((Source) basin.getElement("Source-1")).setConstantFlow(10.0);
        ((Source) basin.getElement("Source-2")).setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
        ((Source) basin.getElement("Source-2")).setConstantFlow(4.0);
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        Run run = ModifiedPulsEditorFlowTest.dayRun(project);
        MainWindowFlowTest.computeSelected(run);
        assertEquals(14.0, basin.getElement("Sink-1").getOutflow().getValue(12), 1e-9);
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        Basin reopened = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        links.forEach((from, to) -> assertEquals(to, reopened.getElement(from).getDownstreamLink().getTo().getName(), from));
        assertEquals(x, reopened.getElement("Junction-1").getModel().getX(), 1e-9);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A source, reach and sink drawn in one basin, Edit > Select All, Edit > Copy, then Edit > Paste on
     * another basin's map: the pasted elements are linked among themselves and compute as drawn, the
     * sink taking the source's 10 cfs.
     */
    @Test
    void copiedNetworkIsPastedIntoAnotherBasinAndComputes(@TempDir Path dir) throws Exception {
        Basin from = newBasin(dir, "Lower");
        Project project = Hms.hmsEngine().project();
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        MapView view = openMap("Lower");
        tool(SOURCE);
        click(view, 100, 100, 1);
        tool(SINK);
        click(view, 300, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 300, 100);
        ((Reach) from.getElement("Reach-1")).setRouteMethod(RouteMethod.ROUTE_NONE);
        ((Source) from.getElement("Source-1")).setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
        ((Source) from.getElement("Source-1")).setConstantFlow(10.0);
        for (String key : List.of("ED_All_L", "ED_Copy_L")) {
            JMenuItem item = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), key);
            waitFor(item::isEnabled);
            SwingUtilities.invokeAndWait(item::doClick);
        }
        MainWindowFlowTest.waitForTasks();
        closeMap();
        openMap("Upper");
        JMenuItem paste = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "ED_Paste_L");
        waitFor(paste::isEnabled);
        SwingUtilities.invokeAndWait(paste::doClick);
        waitFor(() -> basin.getElements().size() == 3);
        MainWindowFlowTest.waitForTasks();
        closeMap();
        BasinElement4 sink = basin.getElements(ElementType.SINK).get(0);
        BasinElement4 reach = basin.getElements(ElementType.REACH).get(0);
        assertEquals(reach, basin.getElements(ElementType.SOURCE).get(0).getDownstreamLink().getTo());
        assertEquals(sink, reach.getDownstreamLink().getTo());
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        MainWindowFlowTest.computeSelected(ModifiedPulsEditorFlowTest.dayRun(project));
        assertEquals(10.0, sink.getOutflow().getValue(12), 1e-9);
    }

    /** With one basin's map open, View > Map on another basin shows that basin's map. */
    @Test
    void viewMapShowsTheSelectedBasin(@TempDir Path dir) throws Exception {
        newBasin(dir, "East");
        Hms.hmsEngine().project().createNewBasin("West", "", false);
        openMap("East");
        openMap("West");
        waitFor(() -> "West".equals(Hms.hmsFrame().getActiveMapFrame().getBasinProxy().getName()));
        assertEquals("West", Hms.hmsFrame().getActiveMapFrame().getBasinProxy().getName());
        closeMap();
    }

    /** The name of the parent of the first element of that name. */
    private static String parent(Document xml, String name) {
        return xml.getElementsByTagName(name).item(0).getParentNode().getNodeName();
    }

    /** The file chooser of a showing dialog, or null. */
    static JFileChooser fileChooser() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog d
                    && MainWindowFlowTest.find(d.getContentPane(), JFileChooser.class, 0) instanceof JFileChooser c) {
                return c;
            }
        }
        return null;
    }

    /** Answers the next option pane that shows; its message. */
    static Object respond(Object answer) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()
                        && MainWindowFlowTest.find(d.getContentPane(), JOptionPane.class, 0) instanceof JOptionPane p) {
                    pane[0] = p;
                }
            }
            return pane[0] != null;
        });
        assertNotNull(pane[0], "a dialog shows");
        if (answer instanceof ElementType) {
            SwingUtilities.invokeLater(() -> {
                pane[0].setInputValue(answer);
                pane[0].setValue(JOptionPane.OK_OPTION);
            });
        } else {
            MainWindowFlowTest.answer(answer);
        }
        waitFor(() -> !pane[0].isShowing());
        return pane[0].getMessage();
    }

    private static Basin newBasin(Path dir, String name) throws Exception {
        Project project = Hms.hmsEngine().createProject(name + "Project", dir.toString(), "");
        return project.createNewBasin(name, "", false).acquire();
    }

    /**
     * A diversion (or reservoir) drawn at the head of Reach-1, diverting (its auxiliary outflow going)
     * to Reach-2 drawn below.
     */
    private static BasinElement4 divertedToReach2(Basin basin, MapView view, int kind) throws Exception {
        tool(kind);
        click(view, 100, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 300, 100);
        drag(view, 100, 200, 300, 200);
        BasinElement4 head = basin.getElements().get(0);
        BasinElement4 reach = basin.getElement("Reach-2");
        assertEquals(0, head instanceof Diversion diversion ? diversion.connectTo(reach, false)
                : ((Reservoir) head).addAuxiliaryFlow(reach, false));
        return head;
    }

    /**
     * Reach-3 drawn below Reach-2 (both given features in the basin's database, lines between their
     * ends, when asked), both selected on the map, GIS > Merge, with no error; the kept reach.
     */
    private static BasinElement4 mergeReach2IntoReach3(Basin basin, MapView view, boolean features) throws Exception {
        drag(view, 300, 200, 400, 200);
        BasinElement4 kept = basin.getElement("Reach-3");
        assertEquals(kept, basin.getElement("Reach-2").getDownstreamLink().getTo());
        if (features) {
            Files.createDirectories(BasinFiles.databasePath(basin).getParent());
            DataSource source = ogr.GetDriverByName("SQLite").CreateDataSource(BasinFiles.databasePath(basin).toString());
            Layer layer = source.CreateLayer("reach2d", null, 2); // wkbLineString
            layer.CreateField(new FieldDefn("name", ogr.OFTString));
            layer.CreateField(new FieldDefn("length", ogr.OFTReal));
            for (String name : List.of("Reach-2", "Reach-3")) {
                ElementModel m = basin.getElement(name).getModel();
                Feature feature = new Feature(layer.GetLayerDefn());
                feature.SetField("name", name);
                feature.SetField("length", 100.0);
                Geometry line = new Geometry(2);
                line.AddPoint(m.getUpstreamX(), m.getUpstreamY());
                line.AddPoint(m.getX(), m.getY());
                feature.SetGeometry(line);
                layer.CreateFeature(feature);
            }
            source.delete();
        }
        tool(SELECT);
        click(view, 200, 200, 1);
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.CTRL_DOWN_MASK, 350, 200, 1, false, 1)));
        JMenuItem merge = actionItem(Hms.hmsFrame().getJMenuBar(), "MergeElementsAction");
        waitFor(merge::isEnabled);
        assertEquals(List.of(), ErrorLog.during(() -> {
            SwingUtilities.invokeAndWait(merge::doClick);
            waitFor(() -> basin.getElement("Reach-2") == null);
            MainWindowFlowTest.waitForTasks();
            return null;
        }));
        return kept;
    }

    /** Selects the element at the point of the map and clicks Edit > Delete. */
    private static void delete(MapView view, int x, int y) throws Exception {
        tool(SELECT);
        click(view, x, y, 1);
        JMenuItem delete = actionItem(Hms.hmsFrame().getJMenuBar(), "DeleteElementsAction");
        waitFor(delete::isEnabled);
        SwingUtilities.invokeAndWait(delete::doClick);
    }

    /** Closes the map, saves (File > Save) and opens the project again; the errors logged meanwhile. */
    private static List<String> reopenErrors(Project project) throws Exception {
        closeMap();
        ResultsReopenFlowTest.save();
        return ErrorLog.during(() -> {
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            waitFor(() -> Hms.hmsEngine().project() != project);
            MainWindowFlowTest.waitForTasks();
            return null;
        });
    }

    /** Selects the basin in the explorer and opens its map (View > Map). */
    static MapView openMap(String basin) throws Exception {
        MainWindowFlowTest.waitForRows(basin);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), basin));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        waitFor(() -> Hms.hmsFrame().getActiveMapPanel() != null && Hms.hmsFrame().getActiveMapPanel().isShowing());
        MapView view = Hms.hmsFrame().getActiveMapPanel();
        assertNotNull(view);
        return view;
    }

    static void closeMap() throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class,
                Hms.hmsFrame().getActiveMapPanel())).dispose());
    }

    /** Clicks the button of the component toolbar. */
    static void tool(int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JToolBar bar;
            for (int i = 0; (bar = (JToolBar) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JToolBar.class, i)) != null; i++) {
                if ("MainFrame_ComponentToolbarTitle".equals(bar.getName())) {
                    ((AbstractButton) bar.getComponent(button)).doClick();
                    return;
                }
            }
            throw new AssertionError("no component toolbar");
        });
    }

    /** Clicks the map at the pixel with the mouse button (3 for a right-click). */
    static void click(MapView view, int x, int y, int button) throws Exception {
        int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                view.dispatchEvent(new MouseEvent(view, id, 0, mask, x, y, 1, button == 3 && id != MouseEvent.MOUSE_CLICKED, button));
            }
        });
    }

    /** Drags on the map from one pixel to another, as the reach tool is used. */
    static void drag(MapView view, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, 1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, 1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, 1));
        });
    }
}
