package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MainWindowFlowTest.waitForRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.copy.CopyTask;
import hms.geometry.GeometryModel;
import hms.geometry.GridArrays;
import hms.geometry.ParameterSet;
import hms.geometry.hdf.SubbasinReader;
import hms.gui.components.PathTextField;
import hms.gui.editor.TwoDConnectionPanel;
import hms.gui.explorer.ExplorerPane;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.element.ElementType;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A 2-D connection: the explorer lists the boundary line of a subbasin's 2-D flow area
 * under the subbasin; selected, it shows its editor below the trees, and the normal depth slope
 * and baseflow ratio typed there are applied when another node is selected, written to the area's
 * HDF file and read back when the project is opened again, as is the downstream element chosen
 * (saved in the basin file); a subbasin switched to the area lists
 * its connection at once.
 */
class TwoDConnectionFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void normalDepthSlopeAndDownstreamEditedInTheExplorerAreSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Area", dir.toString(), "");
        String hdf = dir.resolve("Mesh.hdf").toString();
        writeArea(hdf);
        Basin basin = project.createNewBasin("Mesh", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Area-1", ElementType.SUBBASIN);
        basin.createElement("J-1", ElementType.JUNCTION);
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(hdf).setConnectionCount(0)
                .setConnections(new HashMap()).build());
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        // the import gives the subbasin the mesh's connections
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(hdf).setConnectionCount(1)
                .setConnections(((TwoDModel) sub.getTransformComponent()).getMesh().getBasinElements()).build());
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        assertNotSame(project, Hms.hmsEngine().project());

        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        Container area = (Container) pane.getBottomComponent();
        waitFor(() -> {
            boolean[] found = {false};
            try {
                SwingUtilities.invokeAndWait(() -> found[0] = select(pane, "BC 1"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0] && area.getComponentCount() > 0;
        });
        TwoDConnectionPanel panel = (TwoDConnectionPanel) ((JScrollPane) area.getComponent(0)).getViewport().getView();
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) find(panel, JComboBox.class, 0)).setSelectedItem("J-1");
            ((PathTextField) find(panel, PathTextField.class, 1)).setText("0.004");
            ((PathTextField) find(panel, PathTextField.class, 2)).setText("0.5");
        });
        SwingUtilities.invokeAndWait(() -> assertTrue(select(pane, "Area-1")));
        // the connection editor left applies its edits on the event thread
        SwingUtilities.invokeAndWait(() -> { });
        // the connection now flows to the junction chosen as its downstream element
        Basin open = Hms.hmsEngine().project().getBasinProxy("Mesh").acquire();
        TwoDConnection edited = (TwoDConnection) ((TwoDModel) ((SubbasinElement) open.getElement("Area-1"))
                .getTransformComponent()).getMesh().getBasinElements().get("BC 1");
        assertEquals("J-1", edited.getDownstreamLink().getTo().getName());
        Hms.hmsEngine().project().getBasinProxy("Mesh").release();
        ResultsReopenFlowTest.save();

        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Mesh");
        Basin reopened = model.acquire();
        try {
            TwoDModel twoD = (TwoDModel) ((SubbasinElement) reopened.getElement("Area-1")).getTransformComponent();
            TwoDConnection connection = (TwoDConnection) twoD.getMesh().getBasinElements().get("BC 1");
            assertNotNull(connection);
            assertEquals(MeshBoundaryType.NORMAL_DEPTH, connection.getConnectionType());
            assertEquals(0.004, connection.getNormalDepthSlope().getValue().value(), 1e-6);
            assertEquals(0.5, connection.getBaseflowRatio().getValue().value(), 1e-6);
            assertEquals("J-1", connection.getDownstreamLink().getTo().getName());
        } finally {
            model.release();
        }
    }

    /** BC 1 flowing to J-1, J-1 deleted from its popup and the project saved: it opens again without ERROR 10110/11061 and BC 1 flows nowhere. */
    @Test
    void deletedJunctionLeavesNoDownstreamOnTheConnection(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Drop", dir.toString(), "");
        meshBasin(project, dir);
        Basin basin = project.getBasinProxy("Mesh").acquire();
        basin.createElement("J-1", ElementType.JUNCTION);
        SubbasinElement sub = (SubbasinElement) basin.getElement("Area-1");
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(dir.resolve("Mesh.hdf").toString()).setConnectionCount(1)
                .setConnections(((TwoDModel) sub.getTransformComponent()).getMesh().getBasinElements()).build());
        TwoDConnection line = (TwoDConnection) ((TwoDModel) sub.getTransformComponent()).getMesh().getBasinElements().get("BC 1");
        line.connect(basin.getElement("J-1"), true);
        line.addLinkName("J-1");
        deletedJunctionLeavesNoLinkInTheFile(dir);
        List<String> errors = ErrorLog.during(() -> {
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            Hms.hmsEngine().project().getBasinProxy("Mesh").acquire();
            Hms.hmsEngine().project().getBasinProxy("Mesh").release();
            return null;
        });
        assertTrue(errors.stream().noneMatch(e -> e.startsWith("ERROR 10110") || e.startsWith("ERROR 11061")), errors.toString());
    }

    /**
     * The line named after subbasin Sub-2 (flowing to J-2), as the HDF import names it, flowing to
     * J-1: File > Open keeps J-1 without ERROR 40006/11061 and Sub-2 on J-2; J-1 then deleted
     * from its popup leaves no name in the file.
     */
    @Test
    void lineNamedAfterASubbasinKeepsItsDownstreamUntilItIsDeleted(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Named", dir.toString(), "");
        namedLine(project, dir);
        List<String> errors = ErrorLog.during(() -> {
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            Basin basin = Hms.hmsEngine().project().getBasinProxy("Mesh").acquire();
            assertEquals("J-1", line(basin).getDownstreamLink().getTo().getName());
            assertEquals("J-2", ((SubbasinElement) basin.getElement("Sub-2")).getDownstreamLink().getTo().getName());
            return null;
        });
        assertTrue(errors.stream().noneMatch(e -> e.startsWith("ERROR 40006") || e.startsWith("ERROR 11061")), errors.toString());
        deletedJunctionLeavesNoLinkInTheFile(dir);
    }

    /** J-1 deleted from its explorer popup, then File > Save: the basin file names no downstream flow link. */
    private static void deletedJunctionLeavesNoLinkInTheFile(Path dir) throws Exception {
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitForRows("J-1");
        hms.gui.DialogAnswers answers = hms.gui.DialogAnswers.start(javax.swing.JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup(components, "J-1", "PE1_Popup_Junction_Delete");
        assertTrue(answers.finish());
        waitFor(() -> !rows(components).contains("J-1"));
        ResultsReopenFlowTest.save();
        assertFalse(Files.readString(dir.resolve("Mesh.basin")).contains("Downstream Flow Link"));
    }

    /** The editor of a line named after a subbasin, shown with J-1 as its downstream, shows J-1 and, left unchanged, keeps it. */
    @Test
    void connectionEditorShowsAndKeepsItsDownstream(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Shown", dir.toString(), "");
        Basin basin = namedLine(project, dir);
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        Container area = (Container) pane.getBottomComponent();
        waitForRows("J-2");
        SwingUtilities.invokeAndWait(() -> assertTrue(select(pane, "Sub-2")));
        waitFor(() -> area.getComponentCount() > 0);
        TwoDConnectionPanel panel = (TwoDConnectionPanel) ((JScrollPane) area.getComponent(0)).getViewport().getView();
        SwingUtilities.invokeAndWait(() -> assertEquals("J-1", ((JComboBox) find(panel, JComboBox.class, 0)).getSelectedItem()));
        SwingUtilities.invokeAndWait(() -> assertTrue(select(pane, "Area-1")));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("J-1", line(basin).getDownstreamLink().getTo().getName());
    }

    /** The editor of a line with no boundary type shows None, and its edits applied leave the line with none. */
    @Test
    void connectionEditorKeepsALineWithoutBoundaryType(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Untyped", dir.toString(), "");
        Basin basin = namedLine(project, dir);
        line(basin).setConnectionType(Messages.getString("TDW_ConnectionTypeMethod_None"));
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        Container area = (Container) pane.getBottomComponent();
        waitForRows("J-2");
        SwingUtilities.invokeAndWait(() -> assertTrue(select(pane, "Sub-2")));
        waitFor(() -> area.getComponentCount() > 0);
        TwoDConnectionPanel panel = (TwoDConnectionPanel) ((JScrollPane) area.getComponent(0)).getViewport().getView();
        SwingUtilities.invokeAndWait(panel::applyEdits);
        assertEquals(MeshBoundaryType.UNDEFINED, line(basin).getConnectionType());
    }

    /** Basin Mesh (saved) whose 2-D subbasin Area-1 has its line Sub-2 flowing to J-1; subbasin Sub-2 flows to J-2. */
    private static Basin namedLine(Project project, Path dir) throws Exception {
        meshBasin(project, dir, "Sub-2");
        Basin basin = project.getBasinProxy("Mesh").acquire();
        basin.createElement("J-1", ElementType.JUNCTION);
        basin.createElement("J-2", ElementType.JUNCTION);
        basin.createElement("Sub-2", ElementType.SUBBASIN);
        assertEquals(0, basin.connect("Sub-2", "J-2", true));
        SubbasinElement sub = (SubbasinElement) basin.getElement("Area-1");
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(dir.resolve("Mesh.hdf").toString()).setConnectionCount(1)
                .setConnections(((TwoDModel) sub.getTransformComponent()).getMesh().getBasinElements()).build());
        line(basin).connect(basin.getElement("J-1"), true);
        ResultsReopenFlowTest.save();
        return basin;
    }

    private static TwoDConnection line(Basin basin) {
        return (TwoDConnection) ((TwoDModel) ((SubbasinElement) basin.getElement("Area-1")).getTransformComponent())
                .getMesh().getBasinElements().get("Sub-2");
    }

    /** A listed subbasin given the area's mesh and the 2-D transform, as the HDF import does, lists the area's connection at once. */
    @Test
    void subbasinSwitchedToTheAreaListsItsConnection(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Switch", dir.toString(), "");
        String hdf = dir.resolve("Mesh.hdf").toString();
        writeArea(hdf);
        SubbasinElement sub = (SubbasinElement) project.createNewBasin("Mesh", "", false).acquire()
                .createElement("Area-1", ElementType.SUBBASIN);
        waitForRows("Area-1");
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(hdf).setConnectionCount(0)
                .setConnections(new HashMap()).build());
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        waitForRows("BC 1");
        assertTrue(rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)).contains("BC 1"));
    }

    /** Basin Mesh of the project, its 2-D subbasin Area-1 on the mesh file Mesh.hdf (its line BC 1, or the one named), saved. */
    private static void meshBasin(Project project, Path dir) throws Exception {
        meshBasin(project, dir, "BC 1");
    }

    private static void meshBasin(Project project, Path dir, String line) throws Exception {
        writeArea(dir.resolve("Mesh.hdf").toString(), line);
        SubbasinElement sub = (SubbasinElement) project.createNewBasin("Mesh", "", false).acquire()
                .createElement("Area-1", ElementType.SUBBASIN);
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(dir.resolve("Mesh.hdf").toString())
                .setConnectionCount(0).setConnections(new HashMap()).build());
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        ResultsReopenFlowTest.save();
    }

    /**
     * A basin with a 2-D subbasin copied (the explorer's Copy, CopyTask): the copy's boundary line
     * saved with a slope of 0.004, as its connection editor saves it, leaves the source basin's line
     * at the 0.001 it was written with, once the project is opened again.
     */
    @Test
    void copiedBasinKeepsItsOwnMesh(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Copy", dir.toString(), "");
        meshBasin(project, dir);
        assertEquals(0, new CopyTask(ObjectType.BASIN, "Mesh", "Copy", "").execute());
        GeometryModel copy = ((TwoDModel) ((SubbasinElement) project.getBasinProxy("Copy").acquire().getElement("Area-1"))
                .getTransformComponent()).getMesh();
        ((MeshBoundary) copy.getBoundaryMap().values().iterator().next()).setSlope(new HecDouble(0.004));
        SubbasinReader saved = SubbasinReader.createBuilder().unitSystem(copy.getUnitSystem()).geometryVersion("Area-1").build();
        saved.updateBoundaries(copy);
        saved.updateConnections(copy);
        project.getBasinProxy("Copy").release();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Mesh");
        GeometryModel source = ((TwoDModel) ((SubbasinElement) model.acquire().getElement("Area-1")).getTransformComponent()).getMesh();
        model.release();
        assertEquals(0.001, ((MeshBoundary) source.getBoundaryMap().values().iterator().next()).getSlope(), 1e-6);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A basin with a 2-D subbasin renamed (the explorer's Rename) takes its mesh file along: Mesh.hdf
     * becomes Moved.hdf, which its File line names; with that file gone, the basin still copies (the
     * explorer's Copy) and the copy renames.
     */
    @Test
    void renamedBasinMovesItsMeshAndOneWithoutItCopies(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Move", dir.toString(), "");
        meshBasin(project, dir);
        assertEquals("Moved", project.renameBasin("Mesh", "Moved"));
        assertFalse(Files.exists(dir.resolve("Mesh.hdf")));
        assertTrue(Files.readAllLines(dir.resolve("Moved.basin")).stream().anyMatch(l -> l.trim().equals("File: Moved.hdf")));
        Files.delete(dir.resolve("Moved.hdf"));
        new CopyTask(ObjectType.BASIN, "Moved", "Copy", "").execute();
        assertEquals("Renamed", project.renameBasin("Copy", "Renamed"));
    }

    /**
     * A basin whose mesh file is gone, its 2-D subbasin saved with its connection BC 1 (as the HDF
     * import leaves it), opened again (File > Open), selected and copied from its popup: nothing
     * thrown on the event thread, the copy made, and ERROR 19500 for Mesh.hdf once, when the open
     * reads the one connection line (the basin then stays open; the copy's Copy.hdf is reported at
     * each of its own two opens, by the copy and by the explorer after it).
     */
    @Test
    void basinWithoutItsMeshOpensAndCopiesWithOneError(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gone", dir.toString(), "");
        meshBasin(project, dir);
        SubbasinElement sub = (SubbasinElement) project.getBasinProxy("Mesh").acquire().getElement("Area-1");
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(dir.resolve("Mesh.hdf").toString()).setConnectionCount(1)
                .setConnections(((TwoDModel) sub.getTransformComponent()).getMesh().getBasinElements()).build());
        ResultsReopenFlowTest.save();
        Files.delete(dir.resolve("Mesh.hdf"));
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        List<String> errors;
        try {
            errors = ErrorLog.during(() -> {
                Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
                waitForRows("Mesh");
                SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Mesh"));
                MainWindowFlowTest.answer("Copy");
                MainWindowFlowTest.popup((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0), "Mesh", "PE1_Popup_Basin_CreateCopy");
                waitFor(() -> Hms.hmsEngine().project().getBasinProxy("Copy") != null);
                MainWindowFlowTest.waitForTasks();
                return null;
            });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), thrown);
        assertEquals(1, errors.stream().filter(("ERROR 19500: " + dir.resolve("Mesh.hdf"))::equals).count(), errors.toString());
        assertNotNull(Hms.hmsEngine().project().getBasinProxy("Copy"));
    }

    /** A 2-D flow area of two square cells with a normal depth boundary line (BC 1, or the one named) on its east side. */
    static void writeArea(String path) {
        writeArea(path, "BC 1");
    }

    static void writeArea(String path, String name) {
        MeshGeometry mesh = new MeshGeometry();
        mesh.setCellCoordinates(new double[][] {{50, 50}, {150, 50}});
        mesh.setCellAreas(new double[] {10000, 10000});
        mesh.setCellNodeIndices(new int[][] {{0, 1, 4, 3}, {1, 2, 5, 4}});
        mesh.setCellFaceOrientationInfo(new int[][] {{0, 4}, {4, 4}});
        mesh.setCellFaceOrientationValues(new int[][] {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {1, -1}, {4, 1}, {5, 1}, {6, 1}});
        mesh.setNodeCoordinates(new double[][] {{0, 0}, {100, 0}, {200, 0}, {0, 100}, {100, 100}, {200, 100}});
        mesh.setNodeCellInfo(new int[][] {{0, 1}, {1, 2}, {3, 1}, {4, 1}, {5, 2}, {7, 1}});
        mesh.setNodeCellValues(new int[] {0, 0, 1, 1, 0, 0, 1, 1});
        mesh.setNodeFaceOrientationInfo(new int[][] {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}});
        mesh.setNodeFaceOrientationValues(new int[][] {{0, 1}, {1, 1}, {4, 1}, {3, 1}, {2, 1}, {5, 1}});
        mesh.setFaceNodeIndices(new int[][] {{0, 1}, {1, 4}, {4, 3}, {3, 0}, {1, 2}, {2, 5}, {5, 4}});
        mesh.setFaceNormalVector(new double[][] {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}});
        mesh.setFaceVectorLength(new double[] {100, 100, 100, 100, 100, 100, 120});
        GeometryModel area = new GeometryModel("Area-1");
        area.putMeshGeometry("Area-1", mesh);
        MeshBathymetry bathymetry = new MeshBathymetry();
        bathymetry.setCellVolumeElevationInfo(new int[][] {{0, 2}, {2, 2}});
        bathymetry.setCellVolumeElevationValues(new double[][] {{10, 0}, {11, 10000}, {9, 0}, {11, 20000}});
        int[][] faceInfo = new int[7][];
        double[][] faceValues = new double[7][];
        for (int face = 0; face < 7; face++) {
            faceInfo[face] = new int[] {face, 1};
            faceValues[face] = new double[] {10, 0, 0, 0.035};
        }
        bathymetry.setFaceAreaElevationInfo(faceInfo);
        bathymetry.setFaceAreaElevationValues(faceValues);
        area.putMeshBathymetry("Area-1", bathymetry);
        ParameterSet settings = new ParameterSet();
        settings.setLabel("Area-1");
        settings.setFirstValue(new HecDouble(0.06));
        for (HecDouble value : new HecDouble[] {settings.getSecondValue(), settings.getThirdValue(),
                settings.getFourthValue(), settings.getFifthValue(), settings.getSixthValue(), settings.getSeventhValue(),
                settings.getEighthValue(), settings.getNinthValue(), settings.getTenthValue(), settings.getEleventhValue()}) {
            value.set(1.0);
        }
        area.putParameterSet("Area-1", settings);
        area.setGridArrays(new GridArrays());
        MeshBoundary boundary = new MeshBoundary();
        boundary.setBCLineName(name);
        boundary.setFlowAreaName("Area-1");
        boundary.setBoundaryType(MeshBoundaryType.NORMAL_DEPTH);
        boundary.setSlope(0.001f);
        boundary.setFaceIndexes(new int[] {5});
        boundary.setNodeIndexes(new int[] {2, 5});
        boundary.setFaceFractions(new float[] {1f});
        TwoDConnection line = new TwoDConnection(area, boundary, 2, 200, 50, 200, 50);
        line.setLineGeometry(new GeometryFactory().createLineString(
                new Coordinate[] {new Coordinate(200, 0), new Coordinate(200, 50), new Coordinate(200, 100)}));
        area.addBoundary(name, boundary, line);
        SubbasinReader writer = SubbasinReader.createBuilder().withFileName(path).withSubbasinName("Area-1")
                .withDescription("UTM 15N").withUnitSystem(1).build();
        writer.readCells(area);
        writer.readNodes(area);
    }
}
