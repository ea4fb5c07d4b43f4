package hms.discretization.source;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5ScalarDS;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An unstructured (HDF5) discretization read back as the discretization check reads it: a
 * subbasin's cells are in the file when it holds one travel length per cell that has at least two
 * face points. The file is laid out as the geometry writer lays out a 2-D flow area.
 */
class GisHdf5DiscretizationTest {

    private static final H5Datatype INT = new H5Datatype(Datatype.CLASS_INTEGER, 4, Datatype.NATIVE, Datatype.NATIVE);
    private static final H5Datatype DOUBLE = new H5Datatype(Datatype.CLASS_FLOAT, 8, Datatype.NATIVE, Datatype.NATIVE);

    private static void area(FileFormat file, Group areas, String name, double[] travelLengths) {
        Group area = file.createGroup(name, areas);
        // Three cells over four face points; the last cell has a single face point (-1 unused).
        int[] indexes = {0, 1, 2, -1, 1, 3, 2, -1, 3, -1, -1, -1};
        H5ScalarDS.create("Cells FacePoint Indexes", area, INT, new long[] {3, 4}, null, null, 0, indexes);
        double[] points = {0, 0, 100, 0, 0, 100, 100, 100};
        H5ScalarDS.create("FacePoints Coordinate", area, DOUBLE, new long[] {4, 2}, null, null, 0, points);
        H5ScalarDS.create("Cells Travel Length", area, DOUBLE, new long[] {travelLengths.length}, null, null, 0,
                travelLengths);
    }

    private static boolean hasCells(String path, String subbasin) {
        return SubbasinFileQuery.builder().withPath(path).withSubbasin(subbasin).build().matches();
    }

    @Test
    void subbasinMatchesWhenEveryCellWithFacePointsHasATravelLength(@TempDir Path dir) {
        String path = dir.resolve("discretization.hdf").toString();
        FileFormat file = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5).createFile(path, FileFormat.FILE_CREATE_DELETE);
        file.open();
        Group geometry = file.createGroup("Geometry", (Group) file.get("/"));
        Group areas = file.createGroup("2D Flow Areas", geometry);
        area(file, areas, "Sub-1", new double[] {0.4, 0.9});
        area(file, areas, "Sub-2", new double[] {0.4, 0.9, 1.3});
        file.close();

        assertTrue(hasCells(path, "Sub-1"));
        // A travel length for the cell with one face point: the cell counts disagree.
        assertFalse(hasCells(path, "Sub-2"));
        assertFalse(hasCells(path, "Sub-3"));
    }
}
