/*
 * Writes a two-cell mesh with bathymetry and a settings row through SubbasinReader, then reads the
 * file with a reader from GeometryReaderBuilder and compares cells, nodes, faces, volumes and the
 * first setting. The area is looked up by its written name, Area 1, and stored in the new model
 * under the description, Mesh 1. A settings row labelled for another area leaves the parameter set
 * null without stopping the mesh read. A file whose File Version names something else is refused
 * at build time.
 */
package hms.geometry.hdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hec.heclib.util.HecDouble;
import hec.surface.MeshBathymetry;
import hec.surface.MeshGeometry;

import hdf.object.Attribute;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.h5.H5Datatype;

import hms.geometry.GeometryModel;
import hms.geometry.ParameterSet;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A 2-D flow area of two square cells written by the geometry writer and read back by the reader
 * the program picks for the file (GeometryReaderBuilder).
 */
class GisGeometryHdfTest {

    /** Writes the two-cell area "Area 1" to mesh.hdf, its settings row labelled settingsLabel; returns the path. */
    private static String writeArea(Path dir, String settingsLabel) {
        MeshGeometry mesh = new MeshGeometry();
        // Cell 0 is the square from (0,0) to (100,100) and cell 1 the square from (100,0) to
        // (200,100). Their node indices list each square's corners counter-clockwise.
        mesh.setCellCoordinates(new double[][] {{50, 50}, {150, 50}});
        mesh.setCellAreas(new double[] {10000, 10000});
        mesh.setCellNodeIndices(new int[][] {{0, 1, 4, 3}, {1, 2, 5, 4}});
        // Info rows give start and count into the values array, so cell 0 uses rows 0-3 and cell 1
        // rows 4-7. Face 1, the shared edge at x = 100 with normal (1, 0), is listed for both
        // cells: +1 for cell 0 and -1 for cell 1.
        mesh.setCellFaceOrientationInfo(new int[][] {{0, 4}, {4, 4}});
        mesh.setCellFaceOrientationValues(new int[][] {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {1, -1}, {4, 1}, {5, 1}, {6, 1}});
        mesh.setNodeCoordinates(new double[][] {{0, 0}, {100, 0}, {200, 0}, {0, 100}, {100, 100}, {200, 100}});
        // Nodes 1 and 4 lie on the shared edge, so each lists both cells (count 2). Every other
        // node lists one, for eight values in all.
        mesh.setNodeCellInfo(new int[][] {{0, 1}, {1, 2}, {3, 1}, {4, 1}, {5, 2}, {7, 1}});
        mesh.setNodeCellValues(new int[] {0, 0, 1, 1, 0, 0, 1, 1});
        mesh.setNodeFaceOrientationInfo(new int[][] {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}});
        mesh.setNodeFaceOrientationValues(new int[][] {{0, 1}, {1, 1}, {4, 1}, {3, 1}, {2, 1}, {5, 1}});
        // There are seven faces: the four around cell 0, then the three edges only cell 1 has.
        // Face 6 alone has length 120, so the read-back at index 6 would catch a shifted array.
        mesh.setFaceNodeIndices(new int[][] {{0, 1}, {1, 4}, {4, 3}, {3, 0}, {1, 2}, {2, 5}, {5, 4}});
        mesh.setFaceNormalVector(new double[][] {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}});
        mesh.setFaceVectorLength(new double[] {100, 100, 100, 100, 100, 100, 120});
        GeometryModel written = new GeometryModel("Area 1");
        written.putMeshGeometry("Area 1", mesh);
        MeshBathymetry bathymetry = new MeshBathymetry();
        bathymetry.setCellVolumeElevationInfo(new int[][] {{0, 2}, {2, 2}});
        // Rows 0-1 belong to cell 0 and rows 2-3 to cell 1, per the start and count pairs. Row 3,
        // the last of cell 1, is the one checked after reading.
        bathymetry.setCellVolumeElevationValues(new double[][] {{10, 0}, {11, 10000}, {9, 0}, {11, 20000}});
        int[][] faceInfo = new int[7][];
        double[][] faceValues = new double[7][];
        // There is one row per face, with face i starting at row i.
        for (int face = 0; face < 7; face++) {
            faceInfo[face] = new int[] {face, 1};
            faceValues[face] = new double[] {10, 0, 0, 0.035};
        }
        bathymetry.setFaceAreaElevationInfo(faceInfo);
        bathymetry.setFaceAreaElevationValues(faceValues);
        written.putMeshBathymetry("Area 1", bathymetry);
        ParameterSet settings = new ParameterSet();
        settings.setLabel(settingsLabel);
        settings.setFirstValue(new HecDouble(0.06));
        // Besides the first value of 0.06, the second through eleventh values are all set to 1.0.
        for (HecDouble value : new HecDouble[] {settings.getSecondValue(), settings.getThirdValue(),
                settings.getFourthValue(), settings.getFifthValue(), settings.getSixthValue(), settings.getSeventhValue(),
                settings.getEighthValue(), settings.getNinthValue(), settings.getTenthValue(), settings.getEleventhValue()}) {
            value.set(1.0);
        }
        written.putParameterSet("Area 1", settings);

        String path = dir.resolve("mesh.hdf").toString();
        // The reader is built for path and subbasin Sub-1; its readCells call is the step that
        // puts the model into the file.
        SubbasinReader writer = SubbasinReader.createBuilder().withFileName(path).withSubbasinName("Sub-1")
                .withDescription("UTM 15N").withUnitSystem(1).build();
        writer.readCells(written);
        return path;
    }

    @Test
    void twoCellMeshWrittenAndReadBack(@TempDir Path dir) {
        String path = writeArea(dir, "Area 1");
        GeometryReader reader = new GeometryReaderBuilder().withFileName(path).withProjectName("Area 1")
                .withDescription("Mesh 1").build();
        GeometryModel read = new GeometryModel("Mesh 1");
        // Fills an empty model keyed Mesh 1. Everything read is fetched back under that
        // description, not under Area 1.
        reader.readCells(read);

        MeshGeometry back = read.getMeshGeometry("Mesh 1");
        assertEquals(2, back.getNumberInternalCells());
        assertArrayEquals(new double[] {150, 50}, back.getCellCoordinates()[1]);
        assertArrayEquals(new int[] {1, 2, 5, 4}, back.getCellNodeIndices()[1]);
        assertEquals(6, back.getNodeCoordinates().length);
        assertArrayEquals(new double[] {200, 100}, back.getNodeCoordinates()[5]);
        assertArrayEquals(new int[] {2, 5}, back.getFaceNodeIndices()[5]);
        assertEquals(120, back.getFaceVectorLength()[6], 1e-6);
        assertEquals(10000, back.getCellAreas()[0], 1e-6);
        assertArrayEquals(new double[] {11, 20000}, read.getMeshBathymetry("Mesh 1").getCellVolumeElevationValues()[3]);
        assertEquals(0.06, read.getParameterSet("Mesh 1").getFirstValue().value(), 1e-6);
    }

    @Test
    void meshWithoutSettingsRowIsStillRead(@TempDir Path dir) {
        // Labelled Other area, the settings row does not match the requested area, Area 1.
        String path = writeArea(dir, "Other area");
        GeometryModel read = new GeometryModel("Mesh 1");
        new GeometryReaderBuilder().withFileName(path).withProjectName("Area 1").withDescription("Mesh 1").build()
                .readCells(read);

        assertNull(read.getParameterSet("Mesh 1"));
        assertEquals(2, read.getMeshGeometry("Mesh 1").getNumberInternalCells());
        assertArrayEquals(new double[] {11, 20000}, read.getMeshBathymetry("Mesh 1").getCellVolumeElevationValues()[3]);
    }

    @Test
    void fileOfAnotherProductIsRefused(@TempDir Path dir) {
        String path = dir.resolve("other.hdf").toString();
        FileFormat file = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5).createFile(path, FileFormat.FILE_CREATE_OPEN);
        file.open();
        // A root string attribute File Version with a value the builder does not accept is enough:
        // build() itself throws, so the file is checked when the reader is created.
        Attribute version = new Attribute("File Version", new H5Datatype(Datatype.CLASS_STRING, 10, -1, -1), null);
        version.setValue(new String[] {"Other 1.0"});
        file.writeAttribute(file.get("/"), version, false);
        file.close();

        assertThrows(IllegalArgumentException.class, () -> new GeometryReaderBuilder().withFileName(path).build());
    }
}
