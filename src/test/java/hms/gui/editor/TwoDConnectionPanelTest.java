package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;

import hms.Messages;
import hms.ModelEvent;
import hms.geometry.GeometryModel;
import hms.gui.components.PathTextField;
import hms.gui.widget.SearchableComboBox;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The 2-D connection editor (JOBS 25): a boundary line of a subbasin's 2-D flow area is made a
 * normal depth boundary in its panel; Apply gives the connection and the mesh boundary the type
 * and friction slope, and the subbasin's discretization, which the basin file writes, holds them.
 */
class TwoDConnectionPanelTest {

    @Test
    void normalDepthBoundaryReachesConnectionMeshAndBasinFile(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // the project whose gages and tables the panel offers
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        ProjectManager manager = new ProjectManager(node);
        manager.createProject("Mesh", dir.toString(), "");
        Basin basin = new Basin("Mesh", "", dir.resolve("Mesh.basin").toString());
        SubbasinElement sub = (SubbasinElement) basin.createElement("Area-1", ElementType.SUBBASIN);
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        String hdf = dir.resolve("Mesh.hdf").toString();
        GeometryModel mesh = new GeometryModel("Area-1");
        mesh.setUnitSystem(hdf);
        mesh.setGeometryVersion("Area-1");
        mesh.setBasin(sub);
        MeshBoundary boundary = new MeshBoundary();
        boundary.setBCLineName("BC 1");
        boundary.setFlowAreaName("Area-1");
        boundary.setBoundaryType(MeshBoundaryType.UNDEFINED);
        TwoDConnection connection = new TwoDConnection(mesh, boundary, 2, 50, 0, 50, 0);
        connection.setLineGeometry(new GeometryFactory().createLineString(
                new Coordinate[] {new Coordinate(0, 0), new Coordinate(50, 0), new Coordinate(100, 0)}));
        mesh.addBoundary("BC 1", boundary, connection);
        Map connections = new HashMap();
        connections.put("BC 1", connection);
        sub.setDiscretization(UnstructuredDiscretization.builder().setPath(hdf).setConnectionCount(1)
                .setConnections(connections).build());

        TwoDConnectionPanel[] panel = new TwoDConnectionPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new TwoDConnectionPanel(mesh, connection, basin));
        String normalDepth = Messages.getString("TDW_ConnectionTypeMethod_NormalDepth");
        SwingUtilities.invokeAndWait(() -> {
            ((SearchableComboBox) field(panel[0], "connectionTypeCombo")).setSelectedItem(normalDepth);
            ((PathTextField) field(panel[0], "normalDepthField")).setText("0.002");
            ((PathTextField) field(panel[0], "baseflowRatioField")).setText("0.5");
        });
        assertTrue(panel[0].hasUnsavedChanges(ModelEvent.MODIFIED_QUERY));
        SwingUtilities.invokeAndWait(() -> assertTrue(panel[0].apply()));

        assertEquals(MeshBoundaryType.NORMAL_DEPTH, connection.getConnectionType());
        assertEquals(0.002, connection.getNormalDepthSlope().getValue().value(), 1e-9);
        assertEquals(MeshBoundaryType.NORMAL_DEPTH, boundary.getBoundaryType());
        assertEquals(0.002, boundary.getSlope(), 1e-9);
        assertEquals(0.5, boundary.getRatioOfSubbasinBaseflow(), 1e-9);
        StringWriter text = new StringWriter();
        sub.getDiscretization().write(new PrintWriter(text));
        assertTrue(text.toString().contains("Boundary Type: " + normalDepth), text.toString());
        assertTrue(text.toString().contains("Normal Depth Friction Slope: 0.002"), text.toString());
        SwingUtilities.invokeAndWait(() -> panel[0].release());
        manager.setProject(null);
        node.removeNode();
    }

    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = TwoDConnectionPanel.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
