/*
 * Writes a two-cell SI area with its boundary line to an HDF file through SubbasinReader and lists
 * the file's areas with a GeometryReader. It then reads the chosen area into a model named for the
 * subbasin, stores it in a second, basin file, and reads it back from there. The area() and
 * write() helpers are public static and usable from other tests. A second case writes the cells
 * without the parameters step and checks that reading faces logs two errors naming the file.
 */
package hms.geometry.hdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.ErrorLog;
import hms.geometry.GeometryModel;
import hms.geometry.GridArrays;
import hms.geometry.ParameterSet;
import hms.model.basin.mesh.TwoDConnection;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The 2-D mesh import's file steps (as HdfImportDialog runs them): the areas of an HDF
 * geometry file in SI made here, its settings table holding Manning's n only, are listed with
 * their cell counts, the chosen area is read for a subbasin, stored in the basin's own HDF file
 * (old area removed, geometry written, boundary lines replaced), and read back from there under
 * the subbasin's name.
 */
public class WindowsHdfImportTest {

    @Test
    void areaIsListedReadAndStoredInTheBasinFile(@TempDir Path dir) {
        String source = write(dir.resolve("ras.hdf").toString());

        // With only a file given, this reader is used for listing: getAreaParameters maps each
        // area to a ParameterSet holding its name and cell count.
        GeometryReader lister = GeometryReader.createBuilder().file(source).build();
        // The map is raw, so its single value is cast to ParameterSet below.
        Map areas = lister.getAreaParameters();
        assertEquals(1, areas.size());
        ParameterSet listed = (ParameterSet) areas.values().iterator().next();
        assertEquals("Area 1", listed.getName());
        assertEquals(2, listed.getCellCount());
        // The projection given to the writer comes back as the file attribute Projection.
        assertEquals("UTM 15N", lister.getAttributes().get("Projection"));

        GeometryModel imported = new GeometryModel("Sub-1");
        // area picks the source area and subbasinName the key in the model, so the cells and faces
        // read next land under Sub-1.
        GeometryReader reader = GeometryReader.createBuilder().file(source).area("Area 1").subbasinName("Sub-1")
                .loadAll(false).build();
        reader.readCells(imported);
        reader.readFaces(imported);
        assertEquals(2, imported.getMeshGeometry("Sub-1").getNumberInternalCells());

        String basinFile = dir.resolve("Basin_1.hdf").toString();
        // The target is a new file named for the basin. The four calls after it each take the
        // imported model, and afterwards the file holds the area as Sub-1.
        SubbasinReader store = SubbasinReader.builder().file(basinFile).subbasinName("Sub-1").projection("UTM 15N")
                .geoSig(2).build();
        store.readProperties(imported);
        store.readSettings(imported);
        store.readAttributes(imported);
        store.readParameters(imported);

        GeometryModel back = new GeometryModel("Sub-1");
        // Reading the basin file names Sub-1 both as the area and as the key, matching how it was
        // stored.
        GeometryReader.createBuilder().file(basinFile).area("Sub-1").subbasinName("Sub-1").build().readCells(back);
        MeshGeometry mesh = back.getMeshGeometry("Sub-1");
        assertEquals(2, mesh.getNumberInternalCells());
        // Written and read in SI, the areas come back once converted.
        assertArrayEquals(new double[] {10000, 10000}, mesh.getCellAreas(), 1e-3);
        assertArrayEquals(new double[] {200, 100}, mesh.getNodeCoordinates()[5]);
        assertEquals(0.06, back.getParameterSet("Sub-1").getFirstValue().value(), 1e-6);
    }

    /** A geometry file of cells alone has no boundary-condition lines: reading it says so (ERROR 17953, 17954). */
    @Test
    void fileWithoutBoundaryLinesSaysSo(@TempDir Path dir) throws Exception {
        String source = dir.resolve("cells.hdf").toString();
        // Only readSettings runs here, without the readParameters call that write() adds, and this
        // file holds no boundary-condition lines.
        SubbasinReader.builder().file(source).subbasinName("Area 1").projection("UTM 15N").geoSig(2).build()
                .readSettings(area());
        // ErrorLog.during collects the messages logged while the block runs. The block returns
        // null because only the log is checked.
        List<String> errors = ErrorLog.during(() -> {
            GeometryReader.createBuilder().file(source).area("Area 1").subbasinName("Sub-1").build()
                    .readFaces(new GeometryModel("Sub-1"));
            return null;
        });
        // containsAll lets other messages appear as well. Each expected entry is the error number
        // followed by the source path, and the full list becomes the failure message.
        assertTrue(errors.containsAll(List.of("ERROR 17953: " + source, "ERROR 17954: " + source)), errors.toString());
    }

    /** Writes the area, its cells and its boundary-condition line, to an HDF geometry file; returns the file. */
    public static String write(String source) {
        GeometryModel area = area();
        SubbasinReader writer = SubbasinReader.builder().file(source).subbasinName("Area 1").projection("UTM 15N")
                .geoSig(2).build();
        // Settings come first, then parameters; the test without boundary lines makes only the
        // first of these calls.
        writer.readSettings(area);
        writer.readParameters(area);
        return source;
    }

    /** Two square cells of 100 by 100 (the mesh of GisGeometryHdfTest) with a normal-depth line to the outlet on the east side. */
    public static GeometryModel area() {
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
        // Face 5 joins node 2 at (200, 0) and node 5 at (200, 100), the east edge of cell 1, which
        // the boundary line below uses.
        mesh.setFaceNodeIndices(new int[][] {{0, 1}, {1, 4}, {4, 3}, {3, 0}, {1, 2}, {2, 5}, {5, 4}});
        mesh.setFaceNormalVector(new double[][] {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}});
        mesh.setFaceVectorLength(new double[] {100, 100, 100, 100, 100, 100, 120});
        GeometryModel model = new GeometryModel("Area 1");
        model.putMeshGeometry("Area 1", mesh);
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
        model.putMeshBathymetry("Area 1", bathymetry);
        ParameterSet settings = new ParameterSet();
        settings.setLabel("Area 1");
        settings.setFirstValue(new HecDouble(0.06));
        settings.setIndex(2);
        model.putParameterSet("Area 1", settings);
        model.setGridArrays(new GridArrays());
        MeshBoundary boundary = new MeshBoundary();
        boundary.setBCLineName("Outlet");
        boundary.setFlowAreaName("Area 1");
        boundary.setBoundaryType(MeshBoundaryType.NORMAL_DEPTH);
        boundary.setSlope(0.001f);
        // The line covers face 5 alone, whole (fraction 1), and that face's two end nodes, 2 and
        // 5.
        boundary.setFaceIndexes(new int[] {5});
        boundary.setNodeIndexes(new int[] {2, 5});
        boundary.setFaceFractions(new float[] {1f});
        // Both coordinate pairs passed are (200, 50), the midpoint of face 5.
        TwoDConnection line = new TwoDConnection(model, boundary, 2, 200, 50, 200, 50);
        // The drawn line runs up the east edge at x = 200 from node 2 to node 5, through that
        // midpoint.
        line.setLineGeometry(new GeometryFactory().createLineString(
                new Coordinate[] {new Coordinate(200, 0), new Coordinate(200, 50), new Coordinate(200, 100)}));
        // The boundary is registered under its line name, Outlet, with both the boundary data and
        // its drawn connection.
        model.addBoundary("Outlet", boundary, line);
        return model;
    }
}
